package unnamed;

/**
 * Settings for RemoteQueryClient.Service.execute.
 */
public final class QueryConstants {
    public static final int DEFAULT_SETTING = 0;
}
