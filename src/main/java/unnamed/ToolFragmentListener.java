package unnamed;

/**
 * Marks a tool screen that the home activity hosts as a tool fragment.
 */
public interface ToolFragmentListener {
}
