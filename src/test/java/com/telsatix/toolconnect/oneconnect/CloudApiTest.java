/*
 * Exercises the app's cloud calls through AuthService and AccountRepository against a
 * SimulatedCloud that each test starts and stops, with its URL passed in through a system
 * property. Tests sign up, take a client built with the account's credential provider and go
 * through things (create, list, rename, shadow update, lost and recovered, delete), community
 * sightings and service centers, checking each change by listing again. await turns callback calls
 * into blocking returns and failure turns them into the ApiClientException whose code and message
 * are checked. session instead pumps the main looper, since AccountRepository answers there.
 */
package com.telsatix.toolconnect.oneconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;
import com.quarirex.oneconnect.android.aws.api.model.AWSCredentials;
import com.quarirex.oneconnect.android.aws.api.model.CommunityBatchUpdateRequest;
import com.quarirex.oneconnect.android.aws.api.model.CommunityThingPayload;
import com.quarirex.oneconnect.android.aws.api.model.CommunityThingResponse;
import com.quarirex.oneconnect.android.aws.api.model.CommunityThingResponseData;
import com.quarirex.oneconnect.android.aws.api.model.CreateThingResponse;
import com.quarirex.oneconnect.android.aws.api.model.CredentialsResponse;
import com.quarirex.oneconnect.android.aws.api.model.LoginRequest;
import com.quarirex.oneconnect.android.aws.api.model.ServiceCentersResponseDataItem;
import com.quarirex.oneconnect.android.aws.api.model.StatusResponse;
import com.quarirex.oneconnect.android.aws.api.model.Thing;
import com.quarirex.oneconnect.android.aws.api.model.ThingsResponse;
import com.telsatix.ble.device.Device;
import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.oneconnect.vo.ThingDrillIot;
import com.telsatix.toolconnect.oneconnect.vo.ThingIot;
import com.telsatix.toolconnect.oneconnect.vo.ThingRotaryIot;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.SimulatedCloud;
import unnamed.AccountRepository;
import unnamed.AuthService;
import unnamed.Callback;
import unnamed.CommunityUpdateClient;
import unnamed.DrillDevice;
import unnamed.JsonMapperFactory;
import unnamed.ToolConnectClientWrapper;

/**
 * The cloud jobs of the app (account, things, community) through AccountRepository, AuthService
 * and the client that ToolConnectClientWrapper builds, against the cloud stand-in; then the error
 * answers OneConnectApiManager acts on.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    /**
     * Every device built here carries this one address; only the thing name varies between tests.
     */
    private static final String MAC = "AA:BB:CC:00:06:01";
    /** OneConnectApiManager.ACCESS_FORBIDDEN_MESSAGE: a 403 with it is refused access, one without it an expired session. */
    private static final String FORBIDDEN = "Forbidden";

    /**
     * One cloud per test, so accounts and things never carry over between tests.
     */
    private SimulatedCloud cloud;
    private Application app;
    private ToolConnectClientWrapper wrapper;
    private AuthService auth;
    private AccountRepository account;

    @Before
    public void setUp() throws Exception {
        // Started first, because its URL is needed for the property on the next line.
        cloud = SimulatedCloud.start();
        // Set before the wrapper and the auth client are built, so the clients built here send
        // their calls to this cloud.
        System.setProperty(ToolConnectClientWrapper.ENDPOINT_PROPERTY, cloud.url());
        app = RuntimeEnvironment.getApplication();
        wrapper = new ToolConnectClientWrapper(app);
        // This client is built before any sign-in; calls that need an account are given a
        // signed-in client explicitly.
        auth = new AuthService(wrapper.build());
        account = new AccountRepository(app, auth);
    }

    @After
    public void tearDown() {
        // Cleared so later tests do not pick up the URL of a cloud that is stopped.
        System.clearProperty(ToolConnectClientWrapper.ENDPOINT_PROPERTY);
        // Stops any work still queued on auth's executor before the cloud goes away.
        auth.executor.shutdownNow();
        cloud.stop();
    }

    /** Runs an AccountRepository call and returns {success, message} once its callback ran on the main thread. */
    private Object[] session(Consumer<AccountRepository.SessionCallback> call) throws Exception {
        // result[0] stays null until the callback runs, and the loop below waits on it.
        Object[] result = new Object[2];
        call.accept((success, message, error) -> {
            result[0] = success;
            result[1] = message;
        });
        // Pumps the main looper for up to 10 seconds, sleeping 5 ms between passes so background
        // threads can answer; on timeout result[0] is still null and the caller's
        // assertEquals(true, ...) fails instead of hanging.
        for (long end = System.currentTimeMillis() + 10_000; result[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result;
    }

    private static <T> T await(Class<T> answer, Consumer<Callback<T>> call) throws Exception {
        try {
            // Unwraps the ExecutionException, so tests see the call's own exception, such as an
            // ApiClientException with its status code.
            return AppDriver.await(call);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Returns the ApiClientException of a failing call; any other exception propagates, and a
     * success fails the test.
     */
    private static <T> ApiClientException failure(Class<T> answer, Consumer<Callback<T>> call) throws Exception {
        try {
            await(answer, call);
        } catch (ApiClientException e) {
            return e;
        }
        fail("the call succeeded");
        return null;
    }

    /** Signs up an account; the wrapper then builds clients with its session. */
    private DevvtoolconnectserverlessClient signUp(String email) throws Exception {
        // The sign-up must succeed, and a second sign-up with the same email does not, so each
        // test can use this only once per email.
        assertEquals(true, session(cb -> account.signUp("Ann", "Lee", "5550100", email, "Secret123", "phone-1", "en_US", cb))[0]);
        // Clients built from here on carry the new account's credentials.
        wrapper.setCredentialProvider(account.getCredentialProvider());
        return wrapper.build();
    }

    /** The session answer of a sign-in, with the account id and the refresh token. */
    private CredentialsResponse signIn(String email) throws Exception {
        // Signs in through AuthService directly; the answer holds the identity id used as the
        // account id and the refresh token.
        LoginRequest login = new LoginRequest();
        login.setEmail(email);
        login.setPassword("Secret123");
        return await(CredentialsResponse.class, cb -> auth.signIn(login, cb));
    }

    private String accountId(String email) throws Exception {
        // Every call signs in again to read the id.
        return signIn(email).getData().getIdentityId();
    }

    private static Device device(String thingName) {
        Device device = new Device();
        device.setThingName(thingName);
        device.setMacAddress(MAC);
        device.setName("Battery 1");
        device.setSerialNumber("SN-1");
        device.setModelNumber("DCB205");
        device.setFirmwareVersion("1.2");
        return device;
    }

    private String template(String asset) throws Exception {
        // Reads the whole asset as UTF-8; try-with-resources closes the stream.
        try (InputStream in = app.getAssets().open(asset)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A battery shadow as OneConnectApiManager builds it from its template. */
    private String shadow(String thingName, int temperature) throws Exception {
        // Starts from the asset template, then sets name, address, product type (as a string) and
        // the temperature field.
        ThingIot thing = JsonMapperFactory.create().readValue(template("iot/tc_battery.json"), ThingIot.class);
        thing.setThingName(thingName);
        thing.setMac(MAC);
        thing.setProductType("16654337");
        thing.getStatus().temperature = temperature;
        ObjectMapper mapper = JsonMapperFactory.create();
        // Field visibility ANY makes Jackson write every field, including those without a getter.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        return mapper.writeValueAsString(thing);
    }

    private List<Thing> things(DevvtoolconnectserverlessClient client, String accountId) throws Exception {
        // Returns the list inside the answer, not the answer itself.
        return await(ThingsResponse.class, cb -> auth.getThings(client, accountId, cb)).getData();
    }

    /**
     * Signs up the fixed account, then creates one thing with a shadow at temperature 21 and
     * returns the signed-in client.
     */
    private DevvtoolconnectserverlessClient withThing(String thingName) throws Exception {
        DevvtoolconnectserverlessClient client = signUp("ann@example.com");
        String shadow = shadow(thingName, 21);
        String accountId = accountId("ann@example.com");
        await(CreateThingResponse.class, cb -> auth.createThing(client, device(thingName), shadow, accountId, cb));
        return client;
    }

    @Test
    public void signUpSignOutAndSignInAgain() throws Exception {
        DevvtoolconnectserverlessClient client = signUp("ann@example.com");
        assertTrue(account.isLoggedIn());
        // A new account lists no things.
        assertTrue(things(client, accountId("ann@example.com")).isEmpty());
        // The same email is refused even with another password and an empty phone.
        Object[] again = session(cb -> account.signUp("Ann", "Lee", "", "ann@example.com", "Other123", "phone-1", "en_US", cb));
        assertEquals(false, again[0]);

        assertEquals(true, session(account::signOut)[0]);
        assertFalse(account.isLoggedIn());
        // A wrong password fails and leaves the account signed out.
        assertEquals(false, session(cb -> account.signIn("ann@example.com", "Wrong123", cb))[0]);
        assertFalse(account.isLoggedIn());
        assertEquals(true, session(cb -> account.signIn("ann@example.com", "Secret123", cb))[0]);
        assertTrue(account.isLoggedIn());
    }

    @Test
    public void aCreatedThingIsListedWithItsShadow() throws Exception {
        DevvtoolconnectserverlessClient client = withThing("T-1");
        List<Thing> things = things(client, accountId("ann@example.com"));
        assertEquals(1, things.size());
        Thing thing = things.get(0);
        assertEquals("T-1", thing.getThingName());
        assertEquals(MAC, thing.getMac());
        assertEquals("16654337", thing.getProductType());
        // A new thing starts explicitly not lost (FALSE, not null).
        assertEquals(Boolean.FALSE, thing.getIsLost());
        // The shadow comes back as JSON text; read back, the 21 sent in withThing is 21.0.
        ThingIot shadow = JsonMapperFactory.getObjectMapper().readValue(thing.getShadow(), ThingIot.class);
        assertEquals(21.0, shadow.getStatus().getTemperature(), 0);
    }

    @Test
    public void serviceCentersAreReadWithTheirAddressAndPlace() throws Exception {
        DevvtoolconnectserverlessClient client = signUp("ann@example.com");
        // Seeds the center directly on the cloud, without a client call.
        cloud.addServiceCenter("North", "1 Main St", "555-0100", 47.5, -122.25);
        List<ServiceCentersResponseDataItem> centers = client.serviceCenterGet().getData();
        assertEquals(1, centers.size());
        ServiceCentersResponseDataItem center = centers.get(0);
        // Joining the three fields shows all of them in one failure message.
        assertEquals("North\n1 Main St\n555-0100", center.getName() + "\n" + center.getAddress() + "\n" + center.getPhone());
        assertEquals(47.5, center.getLatitude(), 0);
        assertEquals(-122.25, center.getLongitude(), 0);
    }

    @Test
    public void renameIsSentAsPatch() throws Exception {
        DevvtoolconnectserverlessClient client = withThing("T-1");
        Device renamed = device("T-1");
        renamed.setName("Site battery");
        assertEquals(200, (int) await(StatusResponse.class, cb -> auth.updateThingDisplayName(client, renamed, cb)).getStatus());
        // The new name is read back as the display name.
        assertEquals("Site battery", things(client, accountId("ann@example.com")).get(0).getDisplayName());
    }

    @Test
    public void shadowUpdateReplacesTheReportedState() throws Exception {
        DevvtoolconnectserverlessClient client = withThing("T-1");
        String shadow = shadow("T-1", 35);
        await(StatusResponse.class, cb -> auth.updateThing(client, device("T-1"), shadow, cb));
        // Exact string equality shows the cloud keeps the shadow text as sent, with temperature 35
        // replacing 21.
        assertEquals(shadow, things(client, accountId("ann@example.com")).get(0).getShadow());
    }

    @Test
    public void sbsVersionsArePatchedWithoutCallback() throws Exception {
        DevvtoolconnectserverlessClient client = withThing("T-1");
        DrillDevice drill = new DrillDevice();
        drill.setThingName("T-1");
        drill.setSbsFirmwareVersion("4.1");
        drill.setSbsHardwareVersion("B");
        // With a null callback nothing reports completion, so the loop below polls the listing
        // instead.
        auth.updateSbsInfo(client, drill, null);
        String accountId = accountId("ann@example.com");
        // Polls for up to 10 seconds, sleeping 10 ms after each pass.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Thing thing = things(client, accountId).get(0);
            if ("4.1".equals(thing.getSbsFirmwareVersion())) {
                assertEquals("B", thing.getSbsHardwareVersion());
                // The main firmware version from device() stays 1.2; only the SBS fields change.
                assertEquals("1.2", thing.getFirmwareVersion());
                return;
            }
        }
        fail("the SBS versions did not arrive");
    }

    @Test
    public void lostThenRecovered() throws Exception {
        DevvtoolconnectserverlessClient client = withThing("T-1");
        String accountId = accountId("ann@example.com");
        // Lost state is set and cleared by thing name alone.
        await(StatusResponse.class, cb -> auth.markToolLost(client, "T-1", cb));
        assertEquals(Boolean.TRUE, things(client, accountId).get(0).getIsLost());
        await(StatusResponse.class, cb -> auth.recoverTool(client, "T-1", cb));
        assertEquals(Boolean.FALSE, things(client, accountId).get(0).getIsLost());
    }

    @Test
    public void deletedThingIsGone() throws Exception {
        DevvtoolconnectserverlessClient client = withThing("T-1");
        await(StatusResponse.class, cb -> auth.deleteThing(client, device("T-1"), cb));
        assertTrue(things(client, accountId("ann@example.com")).isEmpty());
        // A second delete of the same thing answers 404.
        assertEquals(404, failure(StatusResponse.class, cb -> auth.deleteThing(client, device("T-1"), cb)).getStatusCode());
    }

    @Test
    public void communitySightingIsPostedThenLookedUp() throws Exception {
        DevvtoolconnectserverlessClient client = signUp("ann@example.com");
        CommunityThingPayload seen = new CommunityThingPayload();
        seen.setMac(MAC);
        seen.setAdvData("0201060AFF");
        // BigDecimal equality also compares scale, so the cloud must return 40.5 exactly, not
        // 40.50.
        seen.setLat(new BigDecimal("40.5"));
        seen.setLon(new BigDecimal("-74.25"));
        CommunityBatchUpdateRequest batch = new CommunityBatchUpdateRequest();
        batch.setReportingDevice("phone-1");
        batch.setThings(Collections.singletonList(seen));
        // CommunityUpdateClient answers directly, with no callback.
        assertEquals(200, (int) new CommunityUpdateClient(client).postBatchUpdate(batch).getStatus());

        CommunityThingResponseData found = await(CommunityThingResponse.class, cb -> auth.getCommunityThing(client, MAC, cb)).getData();
        assertEquals("0201060AFF", found.getAdvData());
        assertEquals(new BigDecimal("40.5"), found.getLat());
        assertEquals("phone-1", found.getReportingDevice());
        // An address never reported answers 404.
        assertEquals(404, failure(CommunityThingResponse.class, cb -> auth.getCommunityThing(client, "AA:BB:CC:00:06:99", cb)).getStatusCode());
    }

    @Test
    public void anExpiredSessionAnswers403UntilRefreshed() throws Exception {
        DevvtoolconnectserverlessClient client = signUp("ann@example.com");
        CredentialsResponse signedIn = signIn("ann@example.com");
        // Makes the session the client holds no longer valid.
        cloud.expireSessions();

        ApiClientException expired = failure(ThingsResponse.class, cb -> auth.getThings(client, signedIn.getData().getIdentityId(), cb));
        assertEquals(403, expired.getStatusCode());
        // Without the FORBIDDEN text a 403 counts as an expired session, not as refused access.
        assertFalse(expired.getMessage().contains(FORBIDDEN));

        // The refresh token is sent with the Bearer prefix; the renewed keys build a provider
        // whose client can list again.
        AWSCredentials renewed = await(CredentialsResponse.class, cb -> auth.refreshCredentials("Bearer " + signedIn.getData().getRefreshToken(), cb)).getData().getCredentials();
        wrapper.setCredentialProvider(new AWSCustomCredentialProvider(renewed.getAccessKeyId(), renewed.getSecretKey(), renewed.getSessionToken()));
        assertTrue(things(wrapper.build(), signedIn.getData().getIdentityId()).isEmpty());
    }

    @Test
    public void anotherAccountsThingIsForbidden() throws Exception {
        withThing("T-1");
        String ann = accountId("ann@example.com");
        // Signing up a second account switches the wrapper to that account's credentials.
        DevvtoolconnectserverlessClient bob = signUp("bob@example.com");
        // Deleting the first account's thing is a 403 carrying FORBIDDEN, so it counts as refused
        // access.
        ApiClientException delete = failure(StatusResponse.class, cb -> auth.deleteThing(bob, device("T-1"), cb));
        assertEquals(403, delete.getStatusCode());
        assertTrue(delete.getMessage().contains(FORBIDDEN));
        assertTrue(failure(ThingsResponse.class, cb -> auth.getThings(bob, ann, cb)).getMessage().contains(FORBIDDEN));
    }

    @Test
    public void shadowOfAnUnknownThingIs404UntilItIsCreated() throws Exception {
        DevvtoolconnectserverlessClient client = signUp("ann@example.com");
        String shadow = shadow("T-2", 21);
        // A shadow update before the thing exists answers 404; once the thing is created, even
        // with a null shadow, the same update answers 200.
        assertEquals(404, failure(StatusResponse.class, cb -> auth.updateThing(client, device("T-2"), shadow, cb)).getStatusCode());
        String accountId = accountId("ann@example.com");
        await(CreateThingResponse.class, cb -> auth.createThing(client, device("T-2"), null, accountId, cb));
        assertEquals(200, (int) await(StatusResponse.class, cb -> auth.updateThing(client, device("T-2"), shadow, cb)).getStatus());
    }

    @Test
    public void shadowTemplatesReadIntoEachShadowClass() throws Exception {
        // as OneConnectApiManager.initializeThingObject reads them: rotary lasers use the battery template
        ObjectMapper mapper = JsonMapperFactory.create();
        // A lone value may fill a list field, and an empty string reads as a null object.
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        ThingRotaryIot rotary = mapper.readValue(template("iot/tc_battery.json"), ThingRotaryIot.class);
        ThingDrillIot drill = mapper.readValue(template("iot/tc_drill.json"), ThingDrillIot.class);
        // The lend name comes from the template's default.
        assertEquals("Unknown", rotary.getLend().getName());
        assertTrue(drill.getStatus().enabled);
        // An empty alerts map is written as an empty object.
        assertTrue(shadow("T-1", 21).contains("\"alerts\":{}"));
    }
}
