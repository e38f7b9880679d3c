package com.telsatix.toolconnect.htas.activities;

import static com.telsatix.toolconnect.htas.activities.LdmMeasurementJobTest.idle;
import static com.telsatix.toolconnect.htas.activities.LdmMeasurementJobTest.name;
import static com.telsatix.toolconnect.htas.activities.LdmMeasurementJobTest.option;
import static com.telsatix.toolconnect.htas.activities.LdmMeasurementJobTest.saveDocument;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.htas.models.PictureReferenceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedLdm;
import unnamed.ProjectDatabaseHelper;

/**
 * A photo markup from the meter's projects: a picture taken with the app's camera, a measurement
 * the meter takes and a note on it, saved with a name, then renamed, exported and deleted on its
 * detail screen. Robolectric runs no page: the test does what the editor page does through its
 * Android bridge (its buttons' calls, its finishSave's hand-over).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMarkupJobTest extends AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The activity the screen started for a result, run to its result and handed back. */
    private static Intent result(Activity screen, Class<? extends Activity> started, Consumer<Activity> user) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // opened here, not by next()
        assertEquals(started.getName(), request.intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(started, request.intent).setup().get();
        user.accept(opened);
        waitFor(opened::isFinishing);
        shadowOf(screen).receiveResult(request.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        return shadowOf(opened).getResultIntent();
    }

    @Test
    public void aPictureMarkedUpWithTheMetersMeasurementIsSavedRenamedExportedAndDeleted() throws Exception {
        SimulatedLdm meter = SimulatedAir.add(new SimulatedLdm("AA:BB:CC:01:00:32", 16647937));
        LDMHomeActivity projects = LdmMeasurementJobTest.meterProjects("markup1@example.com", meter);
        projects.findViewById(R.id.home_photo_markups).performClick();
        idle();
        projects.findViewById(R.id.project_new).performClick();
        PhotoMarkupUpldActivity source = next(PhotoMarkupUpldActivity.class);
        source.findViewById(R.id.photo_source_camera).performClick();
        // the user takes the picture
        result(source, PhotoMarkupUpldCameraBActivity.class, camera -> camera.findViewById(R.id.take_picture).performClick());
        CreatePhotoMarkupActivity screen = next(CreatePhotoMarkupActivity.class);
        WebView page = screen.webView;
        assertEquals("file:///android_asset/editor_js_compiled/pictureReference.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100); // the page has loaded
        idle();
        CreatePhotoMarkupActivity.JsBridge bridge = (CreatePhotoMarkupActivity.JsBridge) shadowOf(page).getJavascriptInterface("Android");

        // the page's "Measure with LDM": the meter's next distance reaches the page
        bridge.bleConnect("{}");
        String distance = "bleValueChange(\"" + meter.address + "\", 'distance', \"2.345\"";
        for (int i = 0; i < 2000 && !String.valueOf(shadowOf(page).getLastLoadedUrl()).contains(distance); i++) {
            if (i % 50 == 0) {
                SimulatedAir.advertise();
                meter.measure(2345);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains(distance));

        // the page's Save asks for a name; once named, the page's finishSave hands the drawing over
        bridge.savePrompt();
        name(screen, "saveDialog", "Hall wall");
        assertEquals("javascript:finishSave()", shadowOf(page).getLastLoadedUrl());
        String drawing = "{\"objects\":[{\"type\":\"picref_measure\",\"name\":\"Measurement 1\",\"details\":{\"name\":\"Measurement 1\","
                + "\"sides\":[{\"measurement\":\"2.345\"}]}},{\"type\":\"picref_text\",\"name\":\"Note 2\",\"text\":\"Door here\"}]}";
        bridge.save("{\"data\":" + JSONObject.quote(drawing) + ",\"width\":\"40\",\"height\":\"30\"}", png(Color.RED));
        waitFor(() -> screen.pictureReference.getId() > 0 && screen.saveTask == null);
        int id = screen.pictureReference.getId();
        // the user leaves the editor: the page, saved, needs no save, and the markup's screen opens
        screen.onBackPressed();
        idle();
        assertEquals("javascript:checkNeedsSave();", shadowOf(page).getLastLoadedUrl());
        bridge.checkNeedsSave(false);
        PhotomarkupDetailActivity detail = next(PhotomarkupDetailActivity.class);
        ProjectDatabaseHelper store = new ProjectDatabaseHelper(app);
        PictureReferenceInfo stored = store.getPictureReference(id);
        assertEquals("Hall wall", stored.getName());
        assertEquals(drawing, stored.getThumbnail());
        assertTrue(new File(app.getFilesDir(), stored.getImageName() + "_original").length() > 0);

        // renamed
        option(detail, R.id.btn_more, detail.optionsTag, 0);
        name(detail, detail.renameFileTag, "Hall wall east");
        waitFor(() -> "Hall wall east".equals(store.getPictureReference(id).getName()));

        // exported where the user saves it
        option(detail, R.id.btn_more, detail.optionsTag, 1);
        name(detail, detail.saveTag, "Hall wall east");
        assertTrue(saveDocument(detail, "image/jpeg", "export.jpg").length() > 0);

        // deleted
        option(detail, R.id.btn_more, detail.optionsTag, 2);
        ((AlertDialog) ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(detail.deleteFileTag)).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> store.getPictureReference(id) == null);
        assertNull(store.getPictureReference(id));
    }
}
