/*
 * Offers two picture sources, starts the chosen one for a result, and turns that result into a
 * file path for CreatePhotoMarkupActivity. The path, the source and a landscape orientation go to
 * it as extras. A camera result already carries a path, while a gallery pick is a content URI that
 * is copied into app storage first. If nothing usable comes back the screen stays open, with a
 * toast when the picture could not be read. The nested dialogs explain a permission and then
 * request it for the hosting activity.
 */
package com.telsatix.toolconnect.htas.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.telsatix.toolconnect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.Logger;

/**
 * Where the picture of a new photo markup comes from: the in-app camera or the gallery. The picture
 * opens in the editor, and this screen closes with RESULT_OK; leaving it without one gives
 * RESULT_CANCELED.
 */
public class PhotoMarkupUpldActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult which source answered.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_markup_upld);
        findViewById(R.id.photo_source_camera).setOnClickListener(this);
        findViewById(R.id.photo_source_gallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any view other than the camera button opens the system image picker.
        if (view.getId() == R.id.photo_source_camera) {
            startActivityForResult(new Intent(this, PhotoMarkupUpldCameraBActivity.class), REQUEST_CAMERA);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled source or an empty result just returns: the user can choose again, and no
        // result is set for the caller yet.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String path;
        String source;
        // Any request code other than REQUEST_CAMERA is treated as a gallery pick.
        if (requestCode == REQUEST_CAMERA) {
            path = data.getStringExtra("IMAGE_FILE");
            source = "camera";
        } else {
            path = copyPicked(data.getData());
            source = "gallery";
        }
        // Null covers both a camera result without the extra and a failed gallery copy.
        if (path == null) {
            Toast.makeText(this, R.string.photo_import_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent editor = new Intent(this, CreatePhotoMarkupActivity.class);
        editor.putExtra("IMAGE_FILE", path);
        editor.putExtra("IMAGE_SOURCE", source);
        editor.putExtra("IMAGE_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        startActivity(editor);
        // RESULT_OK is set before finish so the caller receives it; the editor runs as a separate
        // activity, not as a result of this one.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The picked picture copied into the files dir, for the editor reads a file; null when it
     * cannot be read.
     */
    public final String copyPicked(Uri uri) {
        if (uri == null) {
            return null;
        }
        // The current time in milliseconds in the name keeps successive picks from overwriting one
        // another.
        File copy = new File(getFilesDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return copy.getPath();
        } catch (IOException | NullPointerException e) {
            // A resolver that yields no stream makes in.read throw NullPointerException, so both a
            // missing source and an unreadable one end here with null.
            Logger.error("BlePhotoMarkupUpldActivity", "Unable to read the picked picture", e);
            return null;
        }
    }

    /**
     * Says why a permission is needed before asking for it; declined, it shows what is missing.
     */
    public static class PermissionDialog extends DialogFragment implements DialogInterface.OnClickListener {

        public static PermissionDialog newInstance(int messageRes, String[] permissions, int requestCode, int deniedRes) {
            return withArguments(new PermissionDialog(), messageRes, permissions, requestCode, deniedRes);
        }

        /**
         * Generic so that a subclass's factory gets back its own type, filled with the same four
         * arguments.
         */
        public static <T extends PermissionDialog> T withArguments(T dialog, int messageRes, String[] permissions,
                                                                   int requestCode, int deniedRes) {
            // The values go into the fragment's arguments rather than fields, so they survive the
            // dialog being recreated, for example after rotation.
            Bundle args = new Bundle();
            args.putInt("message", messageRes);
            args.putStringArray("permissions", permissions);
            args.putInt("request", requestCode);
            args.putInt("denied", deniedRes);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setMessage(requireArguments().getInt("message"))
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Activity activity = requireActivity();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The request is made for the hosting activity, so the grant result arrives in
                // that activity's permission callback under the stored request code.
                ActivityCompat.requestPermissions(activity, requireArguments().getStringArray("permissions"),
                        requireArguments().getInt("request"));
            } else {
                // Only the cancel button reaches this branch; dismissing with Back does not call
                // this listener, so no toast appears then.
                Toast.makeText(activity, requireArguments().getInt("denied"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The camera screen's name for the same question.
     */
    public static class PermissionConfirmationDialog extends PermissionDialog {
        /**
         * Hides the parent's factory so that the arguments are set on a
         * PermissionConfirmationDialog instance.
         */
        public static PermissionConfirmationDialog newInstance(int messageRes, String[] permissions, int requestCode, int deniedRes) {
            return withArguments(new PermissionConfirmationDialog(), messageRes, permissions, requestCode, deniedRes);
        }
    }
}
