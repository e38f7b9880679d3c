package unnamed;

/**
 * Outcome of a request to the BLE service that answers with a value.
 */
public interface ServiceCallback<T> {
    void onSuccess(T result);

    void onFailure();
}
