package unnamed;

/**
 * The user's profile as the anchor app reports it (JSON, read with Gson); the SDK hands it on as
 * it is.
 */
public class ProfileResponse {
}
