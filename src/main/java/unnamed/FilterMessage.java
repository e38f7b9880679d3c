package unnamed;

/**
 * A message that a SetFilterRegistry's filters look at.
 */
public interface FilterMessage {
}
