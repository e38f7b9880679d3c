package com.telsatix.toolconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;
import com.quarirex.oneconnect.android.aws.api.model.CreateThingResponse;
import com.quarirex.oneconnect.android.aws.api.model.CredentialsResponse;
import com.quarirex.oneconnect.android.aws.api.model.RegisterRequest;
import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.toolconnect.authentication.AuthenticationActivity;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.localization.Country;
import com.telsatix.toolconnect.localization.CountryPickerActivity;
import com.telsatix.toolconnect.localization.TermsOfUseActivity;
import com.telsatix.toolconnect.oneconnect.AWSCustomCredentialProvider;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;

import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedTool;
import stubs.cloud.SimulatedCloud;
import unnamed.AccountRepository;
import unnamed.AuthService;
import unnamed.Callback;
import unnamed.JsonMapperFactory;
import unnamed.ToolConnectClientWrapper;
import unnamed.ToolConnectComponent;
import unnamed.ToolListFragment;

/**
 * What a user and the cloud do around the app's screens, for the screen tests and the start (which
 * extend it): the cloud stand-in running and the app pointed at it before the app starts (the app
 * builds its client when it starts), simulated tools in range, an account with things on the cloud
 * made through the app's own client, and the screen each step opens.
 */
public abstract class AppDriver {
    public static final String PASSWORD = "Secret123";

    protected static SimulatedCloud cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = SimulatedCloud.start();
        System.setProperty(ToolConnectClientWrapper.ENDPOINT_PROPERTY, cloud.url());
    }

    @AfterClass
    public static void stopCloud() {
        System.clearProperty(ToolConnectClientWrapper.ENDPOINT_PROPERTY);
        cloud.stop();
    }

    @Before
    public void startAir() {
        SimulatedAir.install();
    }

    @After
    public void stopAir() {
        SimulatedAir.shutdown();
    }

    /** The thing name the cloud holds a tool under. */
    public static String thingName(SimulatedTool tool) {
        return "T" + tool.address.replace(":", "");
    }

    /** Signs the app in to the account, through the session store the sign-in screen uses. */
    public static void signIn(String email) throws Exception {
        AccountRepository session = ((ToolConnectComponent) ToolConnectApplication.getComponent(RuntimeEnvironment.getApplication())).sessionProvider.get();
        AtomicReference<Boolean> signedIn = new AtomicReference<>();
        session.signIn(email, PASSWORD, (success, message, error) -> signedIn.set(success));
        waitFor(() -> signedIn.get() != null);
        assertTrue(signedIn.get());
    }

    /**
     * Signs an account up on the cloud (the app must point at it already) and adds a thing for each
     * tool, its shadow from the app's template; answers the account id.
     */
    public static String account(String email, SimulatedTool... tools) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ToolConnectClientWrapper wrapper = new ToolConnectClientWrapper(app);
        AuthService auth = new AuthService(wrapper.build());
        RegisterRequest request = new RegisterRequest();
        request.setFirstName("Ann");
        request.setLastName("Lee");
        request.setEmail(email);
        request.setPassword(PASSWORD);
        CredentialsResponse session = await(cb -> auth.register(request, cb));
        String accountId = session.getData().getIdentityId();
        wrapper.setCredentialProvider(new AWSCustomCredentialProvider(null, null, session.getData().getCredentials().getSessionToken()));
        DevvtoolconnectserverlessClient client = wrapper.build();
        int number = 0;
        for (SimulatedTool tool : tools) {
            Device device = new Device();
            device.setThingName(thingName(tool));
            device.setMacAddress(tool.address);
            device.setName("Tool " + ++number);
            device.setSerialNumber("SN-" + number);
            String model = tool.text(SimulatedTool.uuid16(0x2A24));
            device.setModelNumber(model == null ? "M-" + number : model);
            device.setFirmwareVersion("1.0");
            // a tool commissioned by another phone: the cloud holds the password it was given
            device.setPassword(tool.password == null ? null : new String(tool.password, java.nio.charset.StandardCharsets.US_ASCII));
            String template = BLEParameters.isDrillImpact(tool.pti) ? OneConnectApiManager.OBJECT_DRILL_MODEL_FILE_LOCATION
                    : OneConnectApiManager.OBJECT_MODEL_FILE_LOCATION;
            ObjectNode shadow;
            try (InputStream in = app.getAssets().open(template)) {
                shadow = (ObjectNode) JsonMapperFactory.create().readTree(in);
            }
            shadow.put("thingName", device.getThingName()).put("mac", tool.address).put("productType", Integer.toString(tool.pti));
            AppDriver.<CreateThingResponse>await(cb -> auth.createThing(client, device, shadow.toString(), accountId, cb));
        }
        auth.executor.shutdown();
        return accountId;
    }

    /** Answers what the call reports to its callback; fails after 10 s. */
    public static <T> T await(Consumer<Callback<T>> call) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        call.accept(new Callback<T>() {
            @Override
            public void onComplete(T result) {
                future.complete(result);
            }

            @Override
            public void onError(Exception error) {
                future.completeExceptionally(error);
            }
        });
        return future.get(10, TimeUnit.SECONDS);
    }

    /** Lets the app's time pass (its timers run, its threads answer) until the condition holds; fails after 30 s of it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int step = 0; step < 300 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Signs in to an account holding the tools; the start then opens the home screen. */
    public static HomeActivity home(String email, SimulatedTool... tools) throws Exception {
        account(email, tools);
        signIn(email);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(HomeActivity.class);
    }

    /**
     * A fresh install started as a user does with an account holding the tools: the country picker
     * (the country given, Next), the terms of use (Continue), the sign-in; answers the home screen.
     */
    public static HomeActivity firstStart(String email, Country country, SimulatedTool... tools) throws Exception {
        account(email, tools);
        Robolectric.buildActivity(SplashActivity.class).setup();
        CountryPickerActivity picker = next(CountryPickerActivity.class);
        ListView countries = picker.countryPicker;
        int row = picker.countryPicker.getItems().indexOf(picker.getString(country.getNameResId()));
        countries.performItemClick(countries.getAdapter().getView(row, null, countries), row, row);
        picker.findViewById(R.id.country_next).performClick();
        button(next(TermsOfUseActivity.class), R.string.terms_accept).performClick();
        AuthenticationActivity signIn = next(AuthenticationActivity.class);
        signIn.emailField.setText(email);
        signIn.passwordField.setText(PASSWORD);
        signIn.signInButton.performClick();
        return next(HomeActivity.class);
    }

    /** Taps the only tool of the list, once the cloud filled it, and answers the tool's screen. */
    public static Fragment openTheTool(HomeActivity home) throws Exception {
        ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 1);
        list.listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Taps the tool's row, once the cloud put it in the list, and answers the tool's screen. */
    public static Fragment openTool(HomeActivity home, SimulatedTool tool) throws Exception {
        ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        int[] row = {-1};
        waitFor(() -> {
            for (int i = 0; list.listView.getAdapter() != null && i < list.listView.getAdapter().getCount(); i++) {
                if (tool.address.equals(((Device) list.listView.getAdapter().getItem(i)).getMacAddress())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        list.listView.performItemClick(null, row[0], row[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** The screen the app opens next, set up as the platform does. */
    public static <T extends Activity> T next(Class<T> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The user drags the slider to the step and lets it go. */
    public static void drag(DiscreteSeekBar slider, int step) {
        slider.progressChangeListener.onStartTrackingTouch(slider);
        slider.setProgress(step);
        slider.progressChangeListener.onProgressChanged(slider, step, true);
        slider.progressChangeListener.onStopTrackingTouch(slider);
    }

    /** The button of the screen that shows the text. */
    public static Button button(Activity activity, int text) {
        return button(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
