package unnamed;

/**
 * Told when the location permission dialog that map mode raised has closed, whatever the answer:
 * the map cannot show until the permission is there.
 */
public interface MapViewListener extends LocationPermissionDialog.LocationPermissionListener {
    void onMapDialogClosed(LocationPermissionDialog dialog);

    @Override
    default void onLocationDialogDismissed(LocationPermissionDialog dialog) {
        onMapDialogClosed(dialog);
    }
}
