package unnamed;

/**
 * Owns a connection that can be closed (OwnerClickListener).
 */
public interface ConnectionHost {
    /**
     * The current connection, null when there is none.
     */
    Object getConnection();

    void disconnect();
}
