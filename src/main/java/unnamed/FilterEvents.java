package unnamed;

/**
 * The listeners a SetFilterRegistry runs on start, stop, update and error.
 */
public final class FilterEvents {
    public interface StartListener<MessageT extends FilterMessage> {
    }

    public interface StopListener<MessageT extends FilterMessage> {
    }

    public interface UpdateListener<MessageT extends FilterMessage> {
    }

    public interface ErrorListener<MessageT extends FilterMessage> {
    }
}
