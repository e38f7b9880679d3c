package unnamed;

/**
 * One filter of a SetFilterRegistry.
 *
 * @param <MessageT> The type of the filtered messages.
 */
public interface MessageFilter<MessageT extends FilterMessage> {
}
