package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.FileProvider;

import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.htas.models.AllProjectModel;
import com.telsatix.toolconnect.htas.models.MeasurementInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Map;

/**
 * The measurement screen's names for the BleUtil helpers, and its photo files.
 */
public class HtasUtils {

    public static String getBleStatus(Context context) {
        return BleUtil.getBleStatus(context);
    }

    public static boolean isBleAccessRestricted(Context context) {
        return BleUtil.isLocationServicesDisabled(context);
    }

    public static void logEvent(String event, Map<String, String> params) {
        BleUtil.logFlurryEvent(event, params);
    }

    public static String formatTitle(String title) {
        return BleUtil.toTitleCase(title);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        return BleUtil.tintDrawable(drawable, color);
    }

    public static DisplayOptions getDisplayOptions() {
        return BleUtil.createDisplayOptions();
    }

    /**
     * Opens a viewer on a picture of the files dir, through the app's FileProvider.
     */
    public static void viewPicture(Activity activity, File picture) {
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(activity, "com.example.provider", picture), "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(view);
        } catch (ActivityNotFoundException e) {
            AppLog.e("HtasUtils", "No viewer for " + picture.getName(), e);
        }
    }

    /**
     * Copies the picture at path into the files dir under the given name.
     */
    public static File copyImage(String path, String name) throws IOException {
        File copy = new File(ToolConnectApplication.getAppContext().getFilesDir(), name);
        try (FileInputStream is = new FileInputStream(path);
             FileOutputStream os = new FileOutputStream(copy);
             FileChannel in = is.getChannel();
             FileChannel out = os.getChannel()) {
            in.transferTo(0, in.size(), out);
        }
        return copy;
    }

    /**
     * Deletes the photo of the measurement group, its file and its "_original" beside it, and
     * clears it on the stored group (request 4).
     */
    public static void deletePhoto(DataSender sender, AllProjectModel project) {
        if (project.imageName != null && !project.imageName.isEmpty()) {
            File filesDir = ToolConnectApplication.getAppContext().getFilesDir();
            new File(filesDir, project.imageName).delete();
            new File(filesDir, project.imageName + "_original").delete();
        }
        MeasurementInfo info = new MeasurementInfo();
        info.setId(Integer.parseInt(project.id));
        info.setGroupKey(project.groupKey);
        info.setImageName(null);
        sender.send(4, info);
    }
}
