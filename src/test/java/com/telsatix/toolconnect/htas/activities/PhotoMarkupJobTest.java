package com.telsatix.toolconnect.htas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.telsatix.toolconnect.htas.models.PictureReferenceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ProjectDatabaseHelper;
import unnamed.SaveDialogFragment;

/** The photo markup screen saves what its editor page hands over through the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class PhotoMarkupJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void aMarkupSavedByTheEditorIsStoredWithItsPicture() throws Exception {
        File photo = new File(app.getCacheDir(), "site.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, CreatePhotoMarkupActivity.class)
                .putExtra("IMAGE_FILE", photo.getPath()).putExtra("IMAGE_SOURCE", "camera");
        CreatePhotoMarkupActivity screen = Robolectric.buildActivity(CreatePhotoMarkupActivity.class, intent).create().start().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = screen.webView;
        assertEquals("file:///android_asset/editor_js_compiled/pictureReference.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100); // the page has loaded (Robolectric runs no page)
        shadowOf(Looper.getMainLooper()).idle();

        // the page's Save button asks for a name; once named, the screen has the page finish the save
        CreatePhotoMarkupActivity.JsBridge bridge = (CreatePhotoMarkupActivity.JsBridge) shadowOf(page).getJavascriptInterface("Android");
        bridge.savePrompt();
        shadowOf(Looper.getMainLooper()).idle();
        SaveDialogFragment naming = (SaveDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("saveDialog");
        naming.input.setText("Hall wall");
        ((AlertDialog) naming.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:finishSave()", shadowOf(page).getLastLoadedUrl());

        // what the page's finishSave() hands over
        String drawing = "{\"objects\":[{\"type\":\"measurement\",\"value\":\"2.345\"}]}";
        bridge.save("{\"data\":" + org.json.JSONObject.quote(drawing) + ",\"width\":\"40\",\"height\":\"30\"}", png(Color.RED));
        for (int i = 0; i < 400 && (screen.pictureReference.getId() <= 0); i++) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            Thread.sleep(10);
        }
        assertTrue(screen.pictureReference.getId() > 0);

        PictureReferenceInfo stored = new ProjectDatabaseHelper(app).getPictureReference(screen.pictureReference.getId());
        assertNotNull(stored);
        assertEquals("Hall wall", stored.getName());
        assertEquals(drawing, stored.getThumbnail());
        assertEquals(40, (int) stored.getWidth());
        assertEquals(30, (int) stored.getHeight());
        assertTrue(new File(app.getFilesDir(), stored.getImageName() + "_original").length() > 0);
    }
}
