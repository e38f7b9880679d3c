package unnamed;

import java.util.Set;

/**
 * Holds a set of message filters and the listeners notified about them.
 *
 * @param <MessageT> The type of the filtered messages.
 */
public interface SetFilterRegistry<MessageT extends FilterMessage> {
    /**
     * Replaces the filters.
     *
     * @param filterSet the new filters.
     */
    void setFilters(Set<? extends MessageFilter<MessageT>> filterSet);

    /** Starts the filter. */
    void start();

    /** Stops the filter. */
    void stop();

    /**
     * Adds a listener for starting the filter.
     *
     * @param listener Listener to run when starting the filter.
     */
    void addOnStartListener(FilterEvents.StartListener<MessageT> listener);

    /**
     * Adds a listener for stopping the filter.
     *
     * @param listener Listener to run when stopping the filter.
     */
    void addOnStopListener(FilterEvents.StopListener<MessageT> listener);

    /**
     * Adds a listener for updates.
     *
     * @param listener Listener to run on an update.
     */
    void addOnUpdateListener(FilterEvents.UpdateListener<MessageT> listener);

    /**
     * Adds a listener for errors.
     *
     * @param listener Listener to run on an error.
     */
    void addOnErrorListener(FilterEvents.ErrorListener<MessageT> listener);
}
