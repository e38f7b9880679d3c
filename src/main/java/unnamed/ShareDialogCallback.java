/*
 * Exports a measurement group as CSV once its file name is entered: each measurement becomes one
 * line holding its name, a comma and its value formatted for the user's unit system. The text is
 * written in UTF-8 to the cache as name plus ".csv", overwriting any file of that name. If writing
 * fails, the error is logged and nothing else happens. Otherwise the file is kept in the
 * activity's downloadFile before a create-document picker opens under request 201, so the
 * activity's result for that request can find it.
 */
package unnamed;

import android.content.Intent;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Exports the measurement group as a CSV file of the given name: it is written to the cache, then
 * the user picks where it goes (request 201).
 */
public class ShareDialogCallback implements NameDialog.Listener {
    public final MeasurementDetailActivity activity;

    public ShareDialogCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNameEntered(String name, AllProjectModel model) {
        String unitSystem = new UnitPreferences(activity).getUnitSystem();
        StringBuilder csv = new StringBuilder();
        for (MeasurementDetail detail : model.measurements) {
            csv.append(detail.getName()).append(',').append(BleUtil.formatMeasurement(detail, unitSystem)).append('\n');
        }
        File file = new File(activity.getCacheDir(), name + ".csv");
        // Try-with-resources closes the stream even when the write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(csv.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            AppLog.e("BleMeasurementDetailActivity", "Unable to write the export", e);
            return;
        }
        // Set before the picker starts, so the file is already there when the result comes back.
        activity.downloadFile = file;
        Intent create = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("text/csv")
                .putExtra(Intent.EXTRA_TITLE, file.getName());
        activity.startActivityForResult(create, 201);
    }
}
