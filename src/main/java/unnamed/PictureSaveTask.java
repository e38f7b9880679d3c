package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.telsatix.toolconnect.htas.activities.PhotoMarkupUpldCameraBActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the camera's picture to its file and closes the camera screen with it (IMAGE_FILE,
 * IMAGE_SOURCE "camera"); a failed write lets the camera take another.
 */
public class PictureSaveTask implements Runnable {
    public final PhotoMarkupUpldCameraBActivity activity;
    public final byte[] data;
    public final File file;

    public PictureSaveTask(PhotoMarkupUpldCameraBActivity activity, byte[] data, File file) {
        this.activity = activity;
        this.data = data;
        this.file = file;
    }

    @Override
    public void run() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Logger.error("BlePhotoMarkupUpldCameraActivity", "Unable to save the picture", e);
            activity.capturing.set(false);
            return;
        }
        Intent result = new Intent();
        result.putExtra("IMAGE_FILE", file.getPath());
        result.putExtra("IMAGE_SOURCE", "camera");
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
