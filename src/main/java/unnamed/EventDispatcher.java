/*
 * Handles timestamped packets with a boolean result and dispatches commands.
 */
package unnamed;

public interface EventDispatcher {
    boolean handleEvent(long timestamp, Packet packet);

    void dispatch(Command command);
}
