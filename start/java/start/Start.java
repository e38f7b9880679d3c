/*
 * The start (README): the app from its launcher under Robolectric, in ToolConnectApplication (as
 * the tests run it, with BluetoothLeService bound), against the cloud stand-in on 127.0.0.1 and
 * simulated tools in range. It walks a fresh install as a user would: country picker, terms of
 * use, sign-in with an account the cloud holds three things for, home with the tool list. Each
 * screen that shows is printed (activity, fragments, visible texts) and saved as a PNG in
 * target/screens/. Not a test: main runs it through JUnitCore.
 */
package start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.SplashActivity;
import com.telsatix.toolconnect.authentication.AuthenticationActivity;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.localization.Country;
import com.telsatix.toolconnect.localization.CountryPickerActivity;
import com.telsatix.toolconnect.localization.TermsOfUseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedLight;
import stubs.ble.SimulatedPowerTool;
import stubs.ble.SimulatedTool;
import unnamed.ToolConnectClientWrapper;
import unnamed.ToolListFragment;

/**
 * Native graphics mode makes drawing the decor view fill the bitmap with rendered pixels, which
 * the saved PNG screens depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppDriver {
    /**
     * Counts the screens shown so far; show pre-increments it, so the first PNG is numbered 01.
     */
    private int screens;

    /**
     * Runs this class through JUnitCore outside any test runner, prints the stack trace of each
     * failure and exits with 0 only when the run succeeded, otherwise 1.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("cloud stand-in at " + System.getProperty(ToolConnectClientWrapper.ENDPOINT_PROPERTY));
        // SimulatedAir.add returns the tool it puts in range, so the array holds the same three
        // tools; its length, 3, is what the home screen must list.
        SimulatedTool[] tools = {SimulatedAir.add(SimulatedPowerTool.battery("AA:BB:CC:00:00:01", 0x000001)),
                SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:03:01", 0xFE0301)),
                SimulatedAir.add(new SimulatedLight("AA:BB:CC:01:00:01", 0x010001))};
        // Uses the same e-mail that is typed into the sign-in form below.
        account("ann@example.com", tools);
        // The package manager's launch intent makes SplashActivity start as it would from the home
        // screen; setup() then takes it through create, start and resume before it is shown as
        // screen 01.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        show(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());

        CountryPickerActivity picker = show(next(CountryPickerActivity.class));
        ListView countries = picker.countryPicker;
        // The row is found by the country's name as the app's resources spell it, so the lookup
        // follows the same strings the picker lists.
        int row = picker.countryPicker.getItems().indexOf(picker.getString(Country.UNITED_STATES.getNameResId()));
        // performItemClick needs a row view, so one is built from the adapter for that position;
        // the row index serves as both position and id.
        countries.performItemClick(countries.getAdapter().getView(row, null, countries), row, row);
        picker.findViewById(R.id.country_next).performClick();

        TermsOfUseActivity terms = show(next(TermsOfUseActivity.class));
        button(terms, R.string.terms_accept).performClick();

        AuthenticationActivity signIn = show(next(AuthenticationActivity.class));
        signIn.emailField.setText("ann@example.com");
        signIn.passwordField.setText(PASSWORD);
        signIn.signInButton.performClick();

        // Home is not printed yet: the tool list fills only after the app has loaded the tools.
        HomeActivity home = next(HomeActivity.class);
        ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        TextView count = home.findViewById(R.id.toolbox_count);
        // Both the list and the toolbox counter must agree; with three tools the counter must
        // start with "3 ", and the space keeps a text such as "30" from matching.
        waitFor(() -> ((Adapter) list.adapter).getCount() == tools.length && count.getText().toString().startsWith(tools.length + " "));
        show(home);
        System.out.println("BluetoothLeService bound: " + home.serviceConnector.isServiceRunning());
    }

    /** Prints the screen (activity, fragments shown, visible texts) and saves it as target/screens/NN-Activity.png. */
    private <T extends Activity> T show(T activity) throws Exception {
        // Runs pending main-thread work first, so layout and posted updates are done before the
        // views are read and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<String> fragments = new ArrayList<>();
        // Only a FragmentActivity has a support fragment manager; for other activities the
        // fragment list stays empty.
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    fragments.add(fragment.getClass().getSimpleName());
                }
            }
        }
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        // For example, the third screen of an AuthenticationActivity is named
        // "03-AuthenticationActivity".
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        System.out.println("screen " + name + ": " + activity.getClass().getName() + "\n  fragments: " + fragments + "\n  texts: " + texts);
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the process's working directory; mkdirs creates the folder on
        // first use and leaves an existing one as it is.
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect; the assertion fails the
            // run if encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("  png: " + png.getPath());
        return activity;
    }

    /**
     * Walks the view tree depth first in child order; a view that is not shown, itself or through
     * an ancestor, is skipped together with its whole subtree.
     */
    private static void texts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces, so each text stays on the screen's single printed line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        // Only HTML handed to the WebView through loadData is captured, read from the shadow and
        // stripped of markup by Html.fromHtml; a page loaded any other way adds nothing.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null) {
            String page = Html.fromHtml(shadowOf((WebView) view).getLastLoadData().data, Html.FROM_HTML_MODE_COMPACT).toString();
            texts.add(page.replace('\n', ' ').trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
