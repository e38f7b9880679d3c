package unnamed;

/**
 * The stores HomeActivity keeps at hand; RepositoryHelper is the one the graph injects.
 */
public interface ConfigRepository {
}
