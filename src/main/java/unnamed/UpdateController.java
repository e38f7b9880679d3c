package unnamed;

/**
 * Applies a ServiceRequest after flushing its queue and refreshing (UpdateTask).
 */
public interface UpdateController {
    void prepare();

    Queue getQueue();

    void refresh();

    void apply(ServiceRequest request);

    interface Queue {
        void flush();
    }
}
