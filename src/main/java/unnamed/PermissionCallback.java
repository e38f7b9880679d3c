/*
 * A PermissionListener that keeps the CreatePhotoMarkupActivity it was built for and adds no
 * behaviour of its own.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

public class PermissionCallback implements PermissionListener {
    public final CreatePhotoMarkupActivity activity;

    public PermissionCallback(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }
}
