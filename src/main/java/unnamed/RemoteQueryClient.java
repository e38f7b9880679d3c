package unnamed;

/**
 * Reads a result from its storage by the settings' key (BlockingResultTask), or runs its
 * request's query on its service (SyncResultTask).
 */
public interface RemoteQueryClient {
    Storage getStorage();

    Settings getSettings();

    Service getService();

    Request getRequest();

    interface Storage {
        Object read(String key);
    }

    interface Settings {
        String getKey();
    }

    interface Service {
        Object execute(String query, int setting);
    }

    interface Request {
        String getQuery();
    }
}
