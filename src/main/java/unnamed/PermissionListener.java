package unnamed;

/**
 * Held by the photo-markup editor for the answers to its permission requests.
 */
public interface PermissionListener {
}
