package unnamed;

/**
 * Supplies instances of {@code T}.
 */
public interface Producer<T> {

    /**
     * Retrieves an instance of the appropriate type.
     *
     * @return an instance of the appropriate type.
     */
    T get();
}
