/*
 * Keeps a cloud record, called a thing, for each paired Bluetooth tool, and wraps the
 * AuthenticationApi calls that create, update, delete, list, mark lost, recover and rename those
 * records. loadSessionData reads the stored credentials, builds a credential provider and an API
 * client, and every request goes through that client. When the stored expiry has passed, or a
 * request fails with 403, refresh fetches new credentials, stores them, rebuilds the client and
 * the request runs again. The state shared across calls is the set of synced MACs, which is
 * mirrored to preferences, a MAC-to-thing-name map held only in memory, and two flags. The flags
 * make updates wait while a create or delete runs. Every outcome reaches the caller through
 * IOTResponse, GetIOTResponse or GetCommunityMapResponse.
 */
package com.telsatix.toolconnect.oneconnect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.support.TCConstants;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.oneconnect.vo.Connection;
import com.telsatix.toolconnect.oneconnect.vo.Lend;
import com.telsatix.toolconnect.oneconnect.vo.LocationIot;
import com.telsatix.toolconnect.oneconnect.vo.ThingDrillIot;
import com.telsatix.toolconnect.oneconnect.vo.ThingIot;
import com.telsatix.toolconnect.oneconnect.vo.ThingRotaryIot;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;
import com.quarirex.oneconnect.android.aws.api.model.AWSCredentials;
import com.quarirex.oneconnect.android.aws.api.model.CommunityThingResponse;
import com.quarirex.oneconnect.android.aws.api.model.CommunityThingResponseData;
import com.quarirex.oneconnect.android.aws.api.model.CreateThingResponse;
import com.quarirex.oneconnect.android.aws.api.model.CredentialsResponse;
import com.quarirex.oneconnect.android.aws.api.model.StatusResponse;
import com.quarirex.oneconnect.android.aws.api.model.Thing;
import com.quarirex.oneconnect.android.aws.api.model.ThingsResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import unnamed.AuthenticationApi;
import unnamed.Callback;
import unnamed.DateHelper;
import unnamed.DeviceRepository;
import unnamed.DrillDevice;
import unnamed.JsonMapperFactory;
import unnamed.LocationProvider;
import unnamed.Monitoring;
import unnamed.RotaryDevice;
import unnamed.ServiceClient;
import unnamed.ToolConnectClientWrapper;
import unnamed.ToolDevice;

public class OneConnectApiManager {

    /**
     * HTTP status compared with ApiClientException.getStatusCode() in getCommunityMap and
     * sendThingToIOT; a 404 there means the server has no thing for the request.
     */
    public static final int THING_NOT_FOUND = 404;
    public static final int ACCESS_FORBIDDEN = 403;
    public final String TAG = "OneConnectApiManager";
    /**
     * Asset holding the JSON template that initializeThingObject parses for battery, connector,
     * rotary, light, HT light and BLEM devices, and for any device it does not recognise.
     */
    public static final String OBJECT_MODEL_FILE_LOCATION = "iot/tc_battery.json";
    /**
     * Asset holding the JSON template that initializeThingObject parses for drill, impact, tag and
     * six-kilogram hammer devices.
     */
    public static final String OBJECT_DRILL_MODEL_FILE_LOCATION = "iot/tc_drill.json";
    /**
     * Name of the private SharedPreferences file that holds the session values and the synced tool
     * set; the KEY_ constants that follow are entry names inside that file.
     */
    public final static String KEY_AWS_CREDENTIALS_STORE = "com.telsatix.toolconnect.eadb2cbc" + "-95ae-4c57-" + "90bb-6f03ffbcbceb";
    public static final String KEY_AWS_ACCESS_KEY = "com.telsatix.toolconnect.c65c9345" + "-6620-4087-a992-" + "5164af9bdd8a";
    public final static String KEY_AWS_SECRET_KEY = "com.telsatix.toolconnect.096f2a96-" + "98fd-40ad-b394-49e25a63ce89";
    public static final String KEY_AWS_SESSION_TOKEN = "com.telsatix.toolconnect.2e0532a1" + "-e753-4263-a93b-8" + "11ccda0c0df";
    public static final String KEY_TOOL_CONNECT_USERNAME = "com.telsatix.toolconnect.7639e9d1-" + "ab82-4b40-91b5-2c69f879aca8";
    /**
     * Entry that storeSessionData writes from the credentials' expiration and that loadSessionData
     * reads into sessionExpirationTime, which feeds every DateHelper.isSessionExpired check.
     */
    public static final String KEY_AWS_REFRESH_CREDENTIALS_TIMEOUT = "com.telsatix.toolconnect.1540e176-0b71-11e8-ba89-0ed5f89f718b";
    public static final String KEY_AWS_SESSION_EXPIRATION = "com.telsatix.toolconnect.91a2322a-e118-435e-baa4-4311d05f22c6";
    public static final String KEY_AWS_IS_AUTHENTICATED = "com.telsatix.toolconnect.1e7db30d-ebaa-4aea-a288-f79612a24584";
    public static final String KEY_AWS_SESSION_REFRESH_TOKEN = "com.telsatix.toolconnect.3599b414-0b62-4285-aaa1-eb6a6ed1ec73";
    public static final String KEY_AWS_USER_IDENTITY = "com.telsatix.toolconnect.7431285e-8129-11e6-ae22-56b6b6499611";
    /**
     * Entry holding the string set of MAC addresses known to have a cloud thing;
     * loadSyncedToolList reads it, and setSyncedToolList and removedSyncedToolList write it.
     */
    public static final String KEY_SYNC_TOOL_LIST = "com.telsatix.toolconnect.268f80d4-8e7d-11e7-bb31-be2e44b06b34";

    /**
     * In deleteThing and sendThingToIOT, a 403 whose message contains this text is treated as a
     * final refusal rather than expired credentials, so no refresh is tried for it.
     */
    public static final String ACCESS_FORBIDDEN_MESSAGE = "Forbidden";
    /**
     * Negative or zero codes passed as the int argument of IOTResponse. This one is used for
     * refresh failures and also when createThing or sendThingToIOT refuse to start because another
     * operation is in progress.
     */
    public static final int AUTHTOKEN_UNPAIR_CONNECTION_ERROR = -1;
    /**
     * Used by deleteThing both for a successful delete, together with status true, and for plain
     * failures, together with status false, so callers must read the boolean.
     */
    public static final int GENERAL_UNPAIR_CONNECTION_ERROR = 0;
    /**
     * Reported by deleteThing when the server returns an error after the 15-second timer has
     * already answered the caller.
     */
    public static final int WEAK_WIFI_1_UNPAIR_CONNECTION_ERROR = -3;
    /**
     * Reported by deleteThing when a success arrives after the timer already answered, and for a
     * 403 carrying the Forbidden message.
     */
    public static final int WEAK_WIFI_2_UNPAIR_CONNECTION_ERROR = -4;


    /**
     * Built in loadSessionData from toolConnectClientWrapper and passed to every AuthenticationApi
     * request; it is null until loadSessionData runs and is rebuilt after each refresh.
     */
    public DevvtoolconnectserverlessClient oneConnectClient;
    /**
     * Watchdog for deleteThing that answers the caller with false and code 1 if neither API
     * callback has done so within 15 seconds.
     */
    public CountDownTimer countDownTimer;
    public String userName;
    /**
     * The three templates are parsed from asset JSON by initializeThingObject and reused for every
     * device of their kind. The matching create method overwrites them and createObjectModel
     * serialises them, so each JSON string reflects the last device written into that template.
     */
    public ThingIot thing;
    public ThingRotaryIot thingRotary;
    public ThingDrillIot thingDrill;
    public AWSCustomCredentialProvider provider;
    /**
     * Refresh token loaded from preferences and sent as a Bearer header by refresh.
     */
    public String awsRefreshToken;
    /**
     * Counts refresh calls. Only the failure branch resets it, so a count of 1 left by a
     * successful refresh makes the next refresh fail at once. Trace: the first call raises the
     * count to 1 and runs; the second raises it to 2, reports false with 500 and resets to 0; the
     * third runs again.
     */
    public int refreshAttemptCount = 0;
    /**
     * Records whether the caller of the current deleteThing has already been answered; the API
     * callbacks and countDownTimer both read and set it so that only the first of them reports the
     * main outcome.
     */
    public boolean isResponse = false;
    /**
     * Set by deleteThing and cleared by its callbacks or by resetUnpairFlag; while it is true,
     * createThing and sendThingToIOT answer false with AUTHTOKEN_UNPAIR_CONNECTION_ERROR without
     * doing anything.
     */
    public boolean isUnpairInProgress = false;
    /**
     * Set by createThing before its request and cleared on each of its outcomes; while it is true,
     * sendThingToIOT refuses with AUTHTOKEN_UNPAIR_CONNECTION_ERROR.
     */
    public boolean isCreateInProgress = false;
    /**
     * MAC addresses that are known to have a cloud thing. createIfNotFound and getNonSyncedTool
     * read this in-memory copy, while changes are written to preferences and then reloaded.
     */
    public Set<String> syncedToolList = new HashSet<>();
    /**
     * Holds only what this process learned from successful creates, and is emptied only per MAC by
     * a successful delete. deleteThing and sendThingToIOT fall back to it when a device carries no
     * thing name.
     */
    public Map<String, String> macToThingMap = new HashMap<>();
    public AuthenticationApi authenticationApi;
    public final SharedPreferences preferences;
    /**
     * Loaded from preferences; while false, sendLostTool, recoverLostTool and sendThingToIOT
     * return without calling their callback.
     */
    public boolean isAuthenticated = false;
    /**
     * Expiration string checked through DateHelper.isSessionExpired before most requests; null
     * until loadSessionData has read a stored value.
     */
    public String sessionExpirationTime = null;
    /**
     * A null value makes createThing, getCommunityMap and getThingList call loadSessionData first,
     * which also builds oneConnectClient; clearUserIdentity sets it back to null.
     */
    public String awsUserIdentity = null;
    /**
     * Application-wide preferences, read here only for the user's region code.
     */
    public final SharedPreferences injectedPreferences;

    @Inject
    public DeviceRepository deviceStore;

    @Inject
    public LocationProvider gps;

    @Inject
    public ToolConnectClientWrapper toolConnectClientWrapper;

    public final Context context;

    /**
     * Unlike the other constructor, this one does not call loadSessionData, so oneConnectClient
     * stays null until a call that finds awsUserIdentity null loads the session.
     */
    public OneConnectApiManager(Context context, AuthenticationApi authenticationApi, ServiceClient serviceClient) {
        AndroidLog.d(TAG, "OneConnectApiManager: constructor");
        this.authenticationApi = authenticationApi;
        this.context = context;


        preferences = context.getSharedPreferences(KEY_AWS_CREDENTIALS_STORE, Context.MODE_PRIVATE);
        injectedPreferences = context.getSharedPreferences("ToolConnect_Preferences", Context.MODE_PRIVATE);
        // Registers this instance with the given ServiceClient, then restores the synced MAC set
        // from preferences.
        serviceClient.register(this);

        loadSyncedToolList();
    }

    /**
     * Registers with the application's ServiceClient, then loads the session and the synced set.
     * loadSessionData dereferences the injected toolConnectClientWrapper, so that field must
     * already be set when the call on the next lines runs.
     */
    public OneConnectApiManager(final Context context, final AuthenticationApi authenticationApi) {
        AndroidLog.d(TAG, "OneConnectApiManager: constructor");
        this.authenticationApi = authenticationApi;
        this.context = context;



        preferences = context.getSharedPreferences(KEY_AWS_CREDENTIALS_STORE, Context.MODE_PRIVATE);
        injectedPreferences = context.getSharedPreferences("ToolConnect_Preferences", Context.MODE_PRIVATE);
        ToolConnectApplication.getServiceClient(context).register(this);

        loadSessionData();


        loadSyncedToolList();

    }

    public void update() {
    }

    /**
     * Serialises the template that matches the device's product type after filling it from the
     * device, and returns the JSON string. It returns null when the product type matches no branch
     * or when anything throws.
     */
    private String createObjectModel(ToolDevice device) {
        final ObjectMapper mapper = JsonMapperFactory.create();
        // Field visibility ANY makes Jackson write the template's fields directly, whatever their
        // access, rather than relying on getters.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // initializeThingObject fills only the template that matches this device. This test
        // therefore stays true until all three kinds have been seen, and until then each call
        // re-reads the asset and resets that kind's template.
        if (thing == null || thingDrill == null || thingRotary == null) {
            initializeThingObject(device);
        }
        try {
            // The branches test the product type, while initializeThingObject chose the template
            // from the device type and model strings. If the two disagree, the chosen template may
            // still be null, and the exception from its setter ends in the catch below and a null
            // result.
            if (BLEParameters.isRotaryLaser(device.getProductType())) {
                createRotaryShadowModel((RotaryDevice) device);
                return mapper.writeValueAsString(thingRotary);

            } else if (BLEParameters.isBattery(device.getProductType()) || BLEParameters.isConnectorPTI(device.getProductType()) || BLEParameters.isLight(device.getProductType()) || BLEParameters.isHTLight(device.getProductType()) || BLEParameters.isLcBlem(device.getProductType())) {
                createShadowModel((ToolDevice) device);
                return mapper.writeValueAsString(thing);
            } else if (BLEParameters.isDrillImpact(device.getProductType()) || BLEParameters.isTag(device.getProductType()) || BLEParameters.isHammerSixKg(device.getProductType())) {
                createShadowDrillModel((ToolDevice) device);
                return mapper.writeValueAsString(thingDrill);
            }
        } catch (JsonGenerationException jge) {
            jge.printStackTrace();
        } catch (JsonMappingException jme) {
            jme.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies MAC, product type as a decimal string, GPS position, detector details, device id,
     * connection data and lend data into the shared rotary template. The status fields are left to
     * DeviceProvider.getShadowStatus, which runs last.
     */
    private void createRotaryShadowModel(RotaryDevice device) {

        thingRotary.setMac(device.getMacAddress());
        thingRotary.setProductType(Integer.toString(device.getProductType()));
        LocationIot locationIot = new LocationIot();
        locationIot.setLatitude(device.getLatitude());
        locationIot.setLongitude(device.getLongitude());
        thingRotary.setLocation(locationIot);
        thingRotary.setDetectorAddress(device.getDetectorAddress());
        thingRotary.setDetectorPti(device.getDetectorPti());
        thingRotary.setDeviceId(device.getDeviceId());
        thingRotary.setDetectorName(device.getDetectorName());

        Connection connection = new Connection();
        connection.setBeaconUuid(device.getBeaconUuid());
        connection.setClientDeviceOS("ANDROID");
        // The first-pair date and the last-seen value go through two different DeviceProvider
        // converters before they are stored in the connection block.
        connection.setFirstPairDate(DeviceProvider.convertFPDToUnix(device.getFirstPairDate()));
        connection.setLastSeen(DeviceProvider.convertToUnix(device.getLastSeen()));
        thingRotary.setConnection(connection);
        Lend lend = new Lend();
        lend.setAlert(device.isAlert());
        lend.setName(device.getLendName());
        // The lend end date is a long in the device model and is written as its decimal string,
        // while the start date is passed through unchanged.
        lend.setEndDate(Long.toString(device.getEndDate()));
        lend.setStartDate(device.getStartDate());
        thingRotary.setLend(lend);


        DeviceProvider.getShadowStatus(device, thingRotary);

    }

    /**
     * Fills the shared drill template the same way as the battery one, and also sets the display
     * name from device.getName(), which the other two templates do not receive.
     */
    private void createShadowDrillModel(ToolDevice device) {

        thingDrill.setMac(device.getMacAddress());
        thingDrill.setProductType(Integer.toString(device.getProductType()));
        thingDrill.setDisplayName(device.getName());
        LocationIot locationIot = new LocationIot();
        locationIot.setLatitude(device.getLatitude());
        locationIot.setLongitude(device.getLongitude());
        thingDrill.setLocation(locationIot);
        Connection connection = new Connection();
        connection.setBeaconUuid(device.getBeaconUuid());
        connection.setClientDeviceOS("ANDROID");
        connection.setFirstPairDate(DeviceProvider.convertFPDToUnix(device.getFirstPairDate()));
        connection.setLastSeen(DeviceProvider.convertToUnix(device.getLastSeen()));
        thingDrill.setConnection(connection);
        Lend lend = new Lend();
        lend.setAlert(device.isAlert());
        lend.setName(device.getLendName());
        lend.setEndDate(Long.toString(device.getEndDate()));
        lend.setStartDate(device.getStartDate());
        thingDrill.setLend(lend);
        DeviceProvider.getShadowStatus(device, thingDrill);

    }

    /**
     * Fills the shared battery template with MAC, product type, location, connection and lend
     * data, then lets DeviceProvider.getShadowStatus add the status fields.
     */
    private void createShadowModel(ToolDevice device) {
        thing.setMac(device.getMacAddress());
        thing.setProductType(Integer.toString(device.getProductType()));
        LocationIot locationIot = new LocationIot();
        locationIot.setLatitude(device.getLatitude());
        locationIot.setLongitude(device.getLongitude());
        thing.setLocation(locationIot);
        Connection connection = new Connection();
        connection.setBeaconUuid(device.getBeaconUuid());
        connection.setClientDeviceOS("ANDROID");
        connection.setFirstPairDate(DeviceProvider.convertFPDToUnix(device.getFirstPairDate()));
        connection.setLastSeen(DeviceProvider.convertToUnix(device.getLastSeen()));
        thing.setConnection(connection);
        Lend lend = new Lend();
        lend.setAlert(device.isAlert());
        lend.setName(device.getLendName());
        lend.setEndDate(Long.toString(device.getEndDate()));
        lend.setStartDate(device.getStartDate());
        thing.setLend(lend);
        DeviceProvider.getShadowStatus(device, thing);

    }

    /**
     * Clears the whole injected device repository rather than one device.
     */
    private void deleteAllThingFromLocal() {
        deviceStore.removeAllDevice();
    }

    /**
     * Requests every thing for awsUserIdentity and loads each into the local repository. Each MAC
     * is added to the synced set and passed to the caller. On a 403 it refreshes once and restarts
     * the whole getThingList path, DNS check included.
     */
    private void executeGetList(final GetIOTResponse iotResponse) {
        authenticationApi.getThings(oneConnectClient, awsUserIdentity, new Callback<ThingsResponse>() {
            @Override
            public void onComplete(final ThingsResponse result) {
                long ctime = System.currentTimeMillis();
                // The static DeviceProvider insert and update lists are emptied at the start of
                // each sync, before any thing from this result is loaded.
                DeviceProvider.cloudInsertDeviceList.clear();
                DeviceProvider.cloudUpdateDeviceList.clear();
                AndroidLog.e("**THING**", "Thing found -> CALL END");
                ArrayList<String> macList = new ArrayList<>();
                // An empty list only logs: the local repository is left untouched, despite the log
                // text, and the caller still receives true with an empty MAC list.
                if (result.getData().size() > 0) {
                    for (Thing thing : result.getData()) {
                        updateDeviceStore(thing);
                        macList.add(thing.getMac());
                        setSyncedToolList(thing.getMac());
                    }
                    // When DeviceProvider.batch is set, DeviceProvider.addDeviceToDB is called
                    // once, after every thing has gone through updateDeviceStore.
                    if (DeviceProvider.batch) {
                        DeviceProvider.addDeviceToDB(deviceStore);
                    }

                } else {
                    AndroidLog.e("**THING**", "Thing found -> Empty");
                    AndroidLog.e("**THING**", "All Local devices Deleted..");
                }
                // The list reaches the caller on the main thread, as the failures of getThingList do.
                new Handler(Looper.getMainLooper()).post(() -> iotResponse.onIotPlatformResponse(true, macList));
                AndroidLog.d("BATCH***", " Total Time >>> " + ((System.currentTimeMillis() - ctime)));
            }


            @Override
            public void onError(final Exception e) {
                AndroidLog.e("**THING**", "Thing found -> Empty " + e.getMessage());
                if (e instanceof ApiClientException) {
                    if (((ApiClientException) e).getStatusCode() == 403) {
                        // The retry calls getThingList rather than executeGetList, so it checks
                        // the host and the session expiry again. A failed refresh reports false to
                        // the caller directly, without posting to the main thread.
                        refresh(new IOTResponse() {
                            @Override
                            public void onIotPlatformResponse(boolean status, int code) {
                                if (status) {
                                    getThingList(iotResponse);
                                } else {
                                    AndroidLog.e("**THING**", "GET THING ERROR** " + e.getMessage());
                                    iotResponse.onIotPlatformResponse(false, null);
                                }

                            }
                        });
                    } else {
                        // Any other HTTP failure, including 404, reports false with a null list on
                        // the main thread, with no retry.
                        new Handler(Looper.getMainLooper()).post(() -> iotResponse.onIotPlatformResponse(false, null));
                    }
                } else {
                    AndroidLog.e("**THING**", "GET THING ERROR** " + e.getMessage());
                    new Handler(Looper.getMainLooper()).post(() -> iotResponse.onIotPlatformResponse(false, null));

                }
            }
        });

    }

    /**
     * Returns the text of a bundled asset with its lines joined and the line breaks dropped, which
     * leaves JSON content unchanged. A null or empty path gives "", and a read error gives
     * whatever was read before it, possibly "".
     */
    private String getMockResponse(final String fileLocation) {

        if (TextUtils.isEmpty(fileLocation)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        try {

            InputStream inputStream = context.getAssets().open(fileLocation);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String currentLine;
            while ((currentLine = bufferedReader.readLine()) != null) {

                builder.append(currentLine);

            }

            bufferedReader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.toString();

    }

    /**
     * Chooses the asset from the device's PTI and the target class from its device-type and
     * model-number strings, then parses the asset into that one template and blanks its thing
     * name. The other two templates are left as they were.
     */
    private void initializeThingObject(Device device) {
        String initialModel;


        if (BLEParameters.isBattery(device.getPti()) || BLEParameters.isConnectorPTI(device.getPti()) || BLEParameters.isRotaryLaser(device.getPti()) || BLEParameters.isLight(device.getPti()) || BLEParameters.isHTLight(device.getPti()) || BLEParameters.isLcBlem(device.getPti())) {
            initialModel = getMockResponse(OBJECT_MODEL_FILE_LOCATION);
        } else if (BLEParameters.isDrillImpact(device.getPti()) || BLEParameters.isTag(device.getPti()) || BLEParameters.isHammerSixKg(device.getPti())) {
            initialModel = getMockResponse(OBJECT_DRILL_MODEL_FILE_LOCATION);
        } else {
            // Any PTI that matches neither group falls back to the battery template asset.
            initialModel = getMockResponse(OBJECT_MODEL_FILE_LOCATION);
        }


        final ObjectMapper mapper = JsonMapperFactory.create();
        // The mapper accepts a single value where the template declares an array, and reads an
        // empty string as null for object-typed properties.
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        try {
            // Substring tests: a device type containing "ROT" gets the rotary class. A model
            // number containing "DCB", or a device type containing "DCL", "CONNECTOR" or "BLEM",
            // or an HT-light PTI, gets ThingIot; everything else gets the drill class.
            if (device.getDeviceType().contains("ROT")) {
                thingRotary = mapper.readValue(initialModel, ThingRotaryIot.class);
                thingRotary.setThingName("");
            } else if (device.getModelNumber().contains("DCB") || device.getDeviceType().contains("DCL") || BLEParameters.isHTLight(device.getPti()) || device.getDeviceType().contains("CONNECTOR") || device.getDeviceType().contains("BLEM")) {
                thing = mapper.readValue(initialModel, ThingIot.class);
                thing.setThingName("");
            } else {
                thingDrill = mapper.readValue(initialModel, ThingDrillIot.class);
                thingDrill.setThingName("");
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the template being built keeps its previous
            // value, which is null the first time.
            AndroidLog.e("Mapper", e.getMessage());
        }

    }

    /**
     * Rebuilds all session state from preferences. It reads the credentials, the expiry, the user
     * name, the authenticated flag, the refresh token and the identity, creates a new credential
     * provider, configures the wrapper with client info and region, and builds clients for
     * authenticationApi and oneConnectClient.
     */
    public void loadSessionData() {
        // Load the stored AWS session data
        final String key = preferences.getString(KEY_AWS_ACCESS_KEY, null);
        final String secretKey = preferences.getString(KEY_AWS_SECRET_KEY, null);
        final String sessionToken = preferences.getString(KEY_AWS_SESSION_TOKEN, null);
        sessionExpirationTime = preferences.getString(KEY_AWS_REFRESH_CREDENTIALS_TIMEOUT, null);
        userName = preferences.getString(KEY_TOOL_CONNECT_USERNAME, "");
        isAuthenticated = preferences.getBoolean(KEY_AWS_IS_AUTHENTICATED, false);
        awsRefreshToken = preferences.getString(KEY_AWS_SESSION_REFRESH_TOKEN, null);
        awsUserIdentity = preferences.getString(KEY_AWS_USER_IDENTITY, null);
        // The region code defaults to "NA" when the application preferences do not hold one.
        String region = injectedPreferences.getString("ToolConnect_UserRegionCode", "NA");
        // Missing credential entries reach the provider as null strings, for example before any
        // refresh has stored credentials.
        provider = new AWSCustomCredentialProvider(key, secretKey, sessionToken);
        String apppVersion = "N/A";
        String osVersion = "N/A";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The app version is versionName and versionCode joined by a dash; if the package
            // lookup fails, both strings stay "N/A".
            apppVersion = packageInfo.versionName + "-" + packageInfo.versionCode;
            // The OS string is release, SDK level and a name joined by colons. The third part is
            // the name of the public field of Build.VERSION_CODES found at index SDK_INT of
            // getFields().
            osVersion = Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT + ":" + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        toolConnectClientWrapper.setClientInfo(apppVersion, "Android", osVersion);
        // Only "EU" and "ANZ" differ from the default: any unrecognised code is treated exactly
        // like "NA", for both the monitoring region and the region code.
        switch (region) {
            case "NA": toolConnectClientWrapper.setRegion(Monitoring.REGION_NA);
                toolConnectClientWrapper.setRegionCode("NA"); break;
            case "EU": toolConnectClientWrapper.setRegion(Monitoring.REGION_EU);
                toolConnectClientWrapper.setRegionCode("EU"); break;
            case "ANZ": toolConnectClientWrapper.setRegion(Monitoring.REGION_ANZ);
                toolConnectClientWrapper.setRegionCode("ANZ"); break;
            default: toolConnectClientWrapper.setRegion(Monitoring.REGION_NA);
                toolConnectClientWrapper.setRegionCode("NA"); break;
        }
        // The provider must be set before build() is called so that both clients built below sign
        // requests with the credentials just loaded.
        toolConnectClientWrapper.setCredentialProvider(provider);

        // build() is called twice, so authenticationApi and oneConnectClient each receive a client
        // from the same wrapper settings.
        authenticationApi.setClient(toolConnectClientWrapper.build());
        oneConnectClient = toolConnectClientWrapper.build();
        ToolConnectApplication application = (ToolConnectApplication) context.getApplicationContext();
        // The loaded user name is published as the application's session token and as
        // DeviceProvider.userId, so code outside this class sees the same user.
        application.setSessionToken(userName);
        DeviceProvider.userId = userName;
    }

    /**
     * SharedPreferences.getStringSet returns a set that must not be modified, so the field holds a
     * new HashSet copy; this also replaces any in-memory changes with the stored contents.
     */
    private void loadSyncedToolList() {

        syncedToolList = new HashSet<>(preferences.getStringSet(KEY_SYNC_TOOL_LIST, new HashSet<String>()));

    }

    /**
     * Gets new credentials with the stored refresh token. It stores them, rebuilds provider and
     * clients through loadSessionData, and reports true with 200. Any failure reports false with
     * 500, and the attempt counter above can refuse a call before any request.
     */
    private void refresh(final IOTResponse callback) {
        AndroidLog.e("**THING**", "  REFRESH ** CALLED***** ");
        refreshAttemptCount++;
        if (refreshAttemptCount > 1) {
            AndroidLog.e("REFRESH**", "REFRESH Check FAILED** , ");
            callback.onIotPlatformResponse(false, 500);
            refreshAttemptCount = 0;
            return;
        }
        authenticationApi.refreshCredentials("Bearer " + awsRefreshToken, new Callback<CredentialsResponse>() {
            @Override
            public void onComplete(final CredentialsResponse result) {
                // The order matters: storeSessionData writes the new values first, because
                // loadSessionData reads them back from preferences. SharedPreferences.apply
                // updates the in-memory values at once, so the read sees them.
                AWSCredentials data = result.getData().getCredentials();
                storeSessionData(data);
                // The static provider state is cleared before loadSessionData creates a new
                // AWSCustomCredentialProvider from the stored values.
                AWSCustomCredentialProvider.clearProvider();
                loadSessionData();
                callback.onIotPlatformResponse(true, 200);
            }

            @Override
            public void onError(final Exception e) {
                AndroidLog.e("REFRESH**", "REFRESH FAILED**" + e.getMessage());

                // A failed refresh leaves refreshAttemptCount at 1, so the next refresh call fails
                // immediately and resets it.
                callback.onIotPlatformResponse(false, 500);
            }
        });
    }

    /**
     * Synchronized so that concurrent list callbacks and update callbacks do not interleave their
     * add, store and reload steps. A MAC already present is not written again, but the set is
     * still reloaded from preferences.
     */
    private synchronized void setSyncedToolList(final String tool) {
        if (!syncedToolList.contains(tool)) {
            syncedToolList.add(tool);
            preferences.edit().putStringSet(KEY_SYNC_TOOL_LIST, syncedToolList).apply();
        }
        loadSyncedToolList();
        AndroidLog.e("**THING-SYNC**", " Adding Tools to SYNCED >>> " + syncedToolList.size());
    }

    /**
     * Stores only the access key, secret key, session token and expiration; the refresh token and
     * the user identity keep their previous stored values.
     */
    private void storeSessionData(AWSCredentials data) {

        preferences.edit().putString(OneConnectApiManager.KEY_AWS_ACCESS_KEY, data.getAccessKeyId()).putString(OneConnectApiManager.KEY_AWS_SECRET_KEY, data.getSecretKey()).putString(OneConnectApiManager.KEY_AWS_SESSION_TOKEN, data.getSessionToken()).putString(OneConnectApiManager.KEY_AWS_REFRESH_CREDENTIALS_TIMEOUT, data.getExpiration()).apply();
        AndroidLog.e("**THING-SYNC**", " Refresh Token Expiration >>> " + preferences.getString(KEY_AWS_REFRESH_CREDENTIALS_TIMEOUT, ""));
    }

    /**
     * Maps the thing's product type, parsed from a string, to a label resource and a
     * DeviceProvider loader. The first matching range or listed code wins, and a product type that
     * matches nothing is skipped.
     */
    private void updateDeviceStore(final Thing item) {
        try {
            String productType = item.getProductType();
            // A product type that is not numeric throws NumberFormatException here; the catch at
            // the end prints it and skips this thing, while executeGetList still adds its MAC to
            // the list and to the synced set.
            if (TCConstants.ROTARY_LASER_TYPE_RANGE.inTypeRange(Integer.parseInt(productType))) {
                String deviceType = context.getResources().getString(R.string.two_axis_rotary_laser);
                DeviceProvider.loadRotaryLaserDevice(item, deviceStore, deviceType);
            } else if (TCConstants.BATTERY_TYPE_RANGE.inTypeRange(Integer.parseInt(productType)) || 16654337 == Integer.parseInt(productType)) {
                String deviceType = context.getResources().getString(R.string.battery_label_text);
                DeviceProvider.loadBatteryDevice(item, deviceStore, deviceType);
            } else if (TCConstants.CONNECTOR_TYPE_RANGE.inTypeRange(Integer.parseInt(productType))) {
                String deviceType = context.getResources().getString(R.string.battery_charger_label_text);
                DeviceProvider.loadConnectorDevice(item, deviceStore, deviceType);
            } else if (TCConstants.SIX_KG_HAMMER_TYPE_RANGE.inTypeRange(Integer.parseInt(productType))) {
                String deviceType = context.getResources().getString(R.string.six_kg_hammer);
                DeviceProvider.loadHammerSixKgDevice(item, deviceStore, deviceType);
            } else if (TCConstants.DRILL_TYPE_RANGE.inTypeRange(Integer.parseInt(productType)) || TCConstants.ANTITHEFT_DRILL_TYPE_RANGE.inTypeRange(Integer.parseInt(productType)) || 16651013 == Integer.parseInt(productType) ||
                    16651029 == Integer.parseInt(productType) || 16651009 == Integer.parseInt(productType) ||
                    16651025 == Integer.parseInt(productType)
                    ) {
                // Drills and impacts share loadDrillDevice and differ only in the label string
                // passed to it.
                String deviceType = context.getResources().getString(R.string.drill_generic_label_text);
                DeviceProvider.loadDrillDevice(item, deviceStore, deviceType);
            } else if (TCConstants.IMPACT_TYPE_RANGE.inTypeRange(Integer.parseInt(productType)) || TCConstants.ANTITHEFT_IMPACT_TYPE_RANGE.inTypeRange(Integer.parseInt(productType)) || 16651266 == Integer.parseInt(productType) ||
                    16651281 == Integer.parseInt(productType)) {
                String deviceType = context.getResources().getString(R.string.impact_generic_label_text);
                DeviceProvider.loadDrillDevice(item, deviceStore, deviceType);
            } else if (TCConstants.TAG_TYPE_RANGE.inTypeRange(Integer.parseInt(productType)) || 16646658 == Integer.parseInt(productType)) {
                String deviceType = context.getResources().getString(R.string.tag_light);
                DeviceProvider.loadTagDevice(item, deviceStore, deviceType);
            } else if (TCConstants.AREA_LIGHT_TYPE_RANGE.inTypeRange(Integer.parseInt(productType)) || TCConstants.COMPACT_LIGHT_TYPE_RANGE.inTypeRange(Integer.parseInt(productType))) {
                String deviceType = context.getResources().getString(R.string.light);
                DeviceProvider.loadLightDevice(item, deviceStore, deviceType);
            } else if (TCConstants.HTAS_LIGHT_TYPE_RANGE.inTypeRange(Integer.parseInt(productType))) {
                String deviceType = context.getResources().getString(R.string.ht_light);
                DeviceProvider.loadHTLightDevice(item, deviceStore, deviceType);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties only the in-memory set; preferences are unchanged, so the next loadSyncedToolList,
     * including the reload inside setSyncedToolList or removedSyncedToolList, brings the stored
     * MACs back.
     */
    public void clearSyncedTool() {
        syncedToolList.clear();
        AndroidLog.e("**THING-SYNC**", " CLEAR ALL TOOLS >>> " + syncedToolList.size());

    }

    /**
     * With the identity cleared, the next createThing, getCommunityMap or getThingList calls
     * loadSessionData again before making its request.
     */
    public void clearUserIdentity() {
        awsUserIdentity = null;
    }

    /**
     * Returns true when the MAC is not in the synced set; sendThingToIOT uses it on a 404 to
     * decide whether to create the thing before sending again.
     */
    public boolean createIfNotFound(String mac) {

        if (syncedToolList.contains(mac)) {
            AndroidLog.e("**THING**", " FOUND IN SYNC DB... RETURNING FALSE");
            return false;
        }
        AndroidLog.e("**THING**", "NOT >> FOUND IN SYNC DB... RETURNING TRUE");
        return true;
    }

    /**
     * Creates the cloud thing for a device. It gives the device a thing name if it has none, adds
     * the current GPS position, and builds the JSON model. It refreshes first if the session has
     * expired. On success it records the device as synced and maps its MAC to the thing name.
     */
    public void createThing(final ToolDevice device, final IOTResponse iotResponse) {

        // A delete in progress makes the create fail at once with
        // AUTHTOKEN_UNPAIR_CONNECTION_ERROR, without changing isCreateInProgress.
        if (isUnpairInProgress) {
            iotResponse.onIotPlatformResponse(false, AUTHTOKEN_UNPAIR_CONNECTION_ERROR);
            return;
        }
        if (device.getThingName() == null || "".equals(device.getThingName())) {
            // The new name is an upper-cased random UUID, for example a value in the form
            // "3F2A…-…" with hex digits in capitals. It is set before the model is built and sent,
            // so the device, the request and macToThingMap all carry the same name.
            device.setThingName(UUID.randomUUID().toString().toUpperCase());
        }
        device.setLatitude(gps.getLatitude());
        device.setLongitude(gps.getLongitude());
        final String model = createObjectModel(device);
        // a new user's first tool may come before any list or map call has loaded the session
        if (awsUserIdentity == null) {
            loadSessionData();
        }
        // The identity is read again from preferences even when it was already set, so the request
        // uses the stored value.
        awsUserIdentity = preferences.getString(KEY_AWS_USER_IDENTITY, null);
        // The flag is set before the expiry check; each later path clears it, or reaches the
        // recursive call that sets it again.
        isCreateInProgress = true;

        if (DateHelper.isSessionExpired(sessionExpirationTime)) {
            AndroidLog.e("**THING**", "Aws IOT Token Expired, Refreshing Token..");
            refresh((state, code) -> {
                if (state) {
                    createThing(device, iotResponse);
                } else {
                    isCreateInProgress = false;
                    iotResponse.onIotPlatformResponse(false, AUTHTOKEN_UNPAIR_CONNECTION_ERROR);
                }
            });
            return;
        }
        // The model may be null when the product type matched no template; it is passed on as is.
        authenticationApi.createThing(oneConnectClient, device, model, awsUserIdentity, new Callback<CreateThingResponse>() {
            @Override
            public void onComplete(final CreateThingResponse result) {
                if (result.getData() != null) {
                    AndroidLog.e("**THING**", device.getMacAddress() + "  CREATE ** " + device.getThingName() + " WINNER IS >>>>> >>>> " + result.getData().toString());
                }
                AndroidLog.e("**THING**", device.getMacAddress() + "  CREATE ** " + device.getThingName() + " >>>> ");
                isCreateInProgress = false;
                // The caller is answered before the repository update and the synced-set and map
                // updates that follow, so those run after the caller has been told of success.
                iotResponse.onIotPlatformResponse(true, 200);
                deviceStore.updateDevice(device);
                setSyncedToolList(device.getMacAddress());
                macToThingMap.put(device.getMacAddress(), device.getThingName());
                try {
                    if (result.getData() != null) {
                        AndroidLog.e("**THING**", device.getMacAddress() + "  CREATE ** " + device.getThingName() + " WINNER IS >>>>> >>>> " + result.getData().toString());
                        Intent winnerIntent = new Intent("my.action.string");
                        // A contest URL in the response is broadcast through sendWinnerDialog. A
                        // missing contest or URL throws inside this try and is only logged as no
                        // winner.
                        sendWinnerDialog(result.getData().getContest().getContestUrl());
                    }
                } catch (Exception e) {
                    AndroidLog.d("CONTEST ", " NO WINNER >>> " + e.getMessage());
                }
            }


            @Override
            public void onError(final Exception e) {

                if (e instanceof ApiClientException) {
                    final ApiClientException ex = (ApiClientException) e;
                    AndroidLog.e("**THING**", device.getMacAddress() + "  CREATE ** FAILED " + e.getMessage());
                    isCreateInProgress = false;
                    // A 403 here refreshes and retries regardless of message text, unlike
                    // deleteThing and sendThingToIOT. Other HTTP errors, and errors that are not
                    // from the API, report false with 500.
                    if (ex.getStatusCode() == 403) {
                        refresh((state, code) -> {
                            if (state) {
                                createThing(device, iotResponse);
                            } else {
                                iotResponse.onIotPlatformResponse(false, AUTHTOKEN_UNPAIR_CONNECTION_ERROR);
                            }
                        });
                    } else {
                        iotResponse.onIotPlatformResponse(false, 500);
                    }
                } else {

                    iotResponse.onIotPlatformResponse(false, 500);
                    isCreateInProgress = false;

                }

            }
        });
    }

    /**
     * Deletes the cloud thing for a device and reports through iotResponse. isResponse and a
     * 15-second timer make only the first of success, failure or timeout give the main answer; a
     * later callback reports one of the weak-Wi-Fi codes instead.
     */
    public void deleteThing(final ToolDevice device, final IOTResponse iotResponse) {


        // Set before anything else, so createThing and sendThingToIOT are blocked even on the
        // early-return path below. On that path isUnpairInProgress stays true until
        // resetUnpairFlag or a later delete callback clears it.
        isUnpairInProgress = true;
        isResponse = false;

        if (device.getThingName() == null || "".equals(device.getThingName())) {
            // Without a thing name on the device, the delete can only proceed for a MAC that was
            // created by this process, because macToThingMap is memory-only.
            final String thingId = macToThingMap.get(device.getMacAddress());
            if (thingId == null) {
                iotResponse.onIotPlatformResponse(false, GENERAL_UNPAIR_CONNECTION_ERROR);
                return;
            }
            device.setThingName(thingId);
        }

        // An expired session refreshes and calls deleteThing again; the timer is not started on
        // this path, only by the retried call.
        if (DateHelper.isSessionExpired(sessionExpirationTime)) {
            refresh((state, code) -> {
                if (state) {
                    deleteThing(device, iotResponse);
                } else {
                    iotResponse.onIotPlatformResponse(false, AUTHTOKEN_UNPAIR_CONNECTION_ERROR);
                }
            });
            return;
        }
        authenticationApi.deleteThing(oneConnectClient, device, new Callback<StatusResponse>() {
            @Override
            public void onComplete(final StatusResponse results) {
                // If the timer already answered, the late success is reported as false with
                // WEAK_WIFI_2_UNPAIR_CONNECTION_ERROR and the MAC mapping is kept.
                if (!isResponse) {
                    isResponse = true;
                    // the unpair goes on over Bluetooth, whose operations start on the main thread
                    new Handler(Looper.getMainLooper()).post(() -> iotResponse.onIotPlatformResponse(true, GENERAL_UNPAIR_CONNECTION_ERROR));
                    macToThingMap.remove(device.getMacAddress());
                } else {
                    iotResponse.onIotPlatformResponse(false, WEAK_WIFI_2_UNPAIR_CONNECTION_ERROR);
                }
                isUnpairInProgress = false;

            }

            @Override
            public void onError(final Exception e) {
                if (e instanceof ApiClientException) {
                    final ApiClientException ex = (ApiClientException) e;
                    // Three cases for an ApiClientException. A 403 without the Forbidden text
                    // refreshes and retries. A 403 with it reports code -4 and removes the MAC
                    // from the synced set. Anything else reports 0, or -3 if the caller was
                    // already answered.
                    if (ex.getStatusCode() == 403 && !ex.getMessage().contains(ACCESS_FORBIDDEN_MESSAGE)) {
                        refresh((state, code) -> {
                            if (state) {
                                deleteThing(device, iotResponse);
                            } else {
                                iotResponse.onIotPlatformResponse(false, AUTHTOKEN_UNPAIR_CONNECTION_ERROR);
                            }
                        });

                    } else if (ex.getStatusCode() == 403 && ex.getMessage().contains(ACCESS_FORBIDDEN_MESSAGE)) {

                        isResponse = true;
                        iotResponse.onIotPlatformResponse(false, WEAK_WIFI_2_UNPAIR_CONNECTION_ERROR);
                        removedSyncedToolList(device.getMacAddress());
                        isUnpairInProgress = false;
                    } else {
                        // Example: the server fails 20 seconds after the call; the timer already
                        // set isResponse at 15 seconds, so the caller gets false with
                        // WEAK_WIFI_1_UNPAIR_CONNECTION_ERROR.
                        if (!isResponse) {
                            isResponse = true;
                            iotResponse.onIotPlatformResponse(false, GENERAL_UNPAIR_CONNECTION_ERROR);
                        } else {
                            iotResponse.onIotPlatformResponse(false, WEAK_WIFI_1_UNPAIR_CONNECTION_ERROR);
                        }
                        isUnpairInProgress = false;
                    }
                }
                // Errors that are not ApiClientException get no callback here; only the flag is
                // cleared, and the timer reports false with code 1 if nothing else has answered.
                isUnpairInProgress = false;

            }
        });
        // 15000 ms in total with 5000 ms ticks; the ticks do nothing, and only onFinish acts.
        countDownTimer = new CountDownTimer(15000, 5000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (!isResponse) {
                    isResponse = true;
                    iotResponse.onIotPlatformResponse(false, 1);
                }
                countDownTimer.cancel();
            }

        };
        countDownTimer.start();
    }

    /**
     * Fetches the community record for a MAC and hands its data to the caller with true. There is
     * no expiry check or refresh on this path.
     */
    public void getCommunityMap(String mac, GetCommunityMapResponse communityMapResponse) {
        if (awsUserIdentity == null) {
            loadSessionData();
        }

        AndroidLog.e("**THING**", "Thing found -> START");
        authenticationApi.getCommunityThing(oneConnectClient, mac, new Callback<CommunityThingResponse>() {
            @Override
            public void onComplete(final CommunityThingResponse result) {
                AndroidLog.e("**THING**", "Community Thing Data found ->  " + result.getData().getAdvData());
                communityMapResponse.onCommunityResponse(true, result.getData());
            }


            @Override
            public void onError(final Exception e) {
                AndroidLog.e("**THING**", "Thing found -> Empty " + e.getMessage());
                if (e instanceof ApiClientException) {
                    // A 404 reports false with placeholder data whose advertising data is
                    // "UNKNOWN". Any other HTTP status gives no callback, and a non-API error
                    // reports false with null.
                    if (((ApiClientException) e).getStatusCode() == THING_NOT_FOUND) {
                        CommunityThingResponseData data = new CommunityThingResponseData();
                        data.setAdvData("UNKNOWN");
                        communityMapResponse.onCommunityResponse(false, data);
                    }
                } else {
                    AndroidLog.e("**THING**", "GET THING ERROR** " + e.getMessage());
                    communityMapResponse.onCommunityResponse(false, null);

                }
            }
        });

    }

    /**
     * Returns the MAC of the first device, in list order, that is not in the synced set, or null
     * when every device is synced or the list is empty.
     */
    public String getNonSyncedTool(ArrayList<ToolDevice> devicesList) {
        for (ToolDevice t : devicesList) {
            if (!syncedToolList.contains(t.getMacAddress())) {
                return t.getMacAddress();
            }
        }
        return null;
    }

    /**
     * Lists the user's things. It resolves the API host on a pool thread, and a failed lookup
     * reports false with a null list on the main thread. After a successful lookup it checks the
     * session expiry on the main thread, refreshing and starting over if needed, then runs
     * executeGetList on a pool thread.
     */
    public void getThingList(final GetIOTResponse callback) {

        if (awsUserIdentity == null) {
            loadSessionData();
        }
        AndroidLog.e("**THING**", "Thing found -> START");
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                // The DNS lookup runs on a pool thread because Android does not allow network
                // access on the main thread.
                InetAddress addr = InetAddress.getByName(toolConnectClientWrapper.getHost());
                // An InetAddress never equals a String, so every successful lookup takes this
                // branch.
                if (!addr.equals("")) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {

                        if (DateHelper.isSessionExpired(sessionExpirationTime)) {
                            AndroidLog.e("**THING**", "Aws IOT Token Expired, Refreshing Token..");

                            refresh((state, code) -> {
                                if (state) {
                                    getThingList(callback);
                                } else {
                                    AndroidLog.e("**THING**", "$$$$$$ GET THING ERROR $$$$$$ " + ", No Device found in cloud");
                                    callback.onIotPlatformResponse(false, null);
                                }
                            });
                            return;

                        }
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> executeGetList(callback));

                    });
                    // Returning here skips the failure post below, which is reached only after an
                    // UnknownHostException.
                    return;
                }
            } catch (UnknownHostException e) {
                //  fail
            }
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(() -> {
                callback.onIotPlatformResponse(false, null);
            });
        });

    }

    /**
     * Asks the server to recover a tool by thing name and reports true when the status is 200,
     * otherwise false with that status. When not authenticated it returns without any callback.
     */
    public synchronized void recoverLostTool(final ToolDevice device, final IOTResponse iotResponse) {

        if (!isAuthenticated) {
            return;
        }
        if (DateHelper.isSessionExpired(sessionExpirationTime)) {
            AndroidLog.e("**THING**", "Aws IOT Token Expired, Refreshing Token..");
            // A failed refresh is not reported to the caller; only a successful one leads to a
            // retry.
            refresh(new IOTResponse() {
                @Override
                public void onIotPlatformResponse(boolean status, int code) {
                    if (status) {
                        recoverLostTool(device, iotResponse);
                    }
                }
            });
            return;
        }
        authenticationApi.recoverTool(oneConnectClient, device.getThingName(), new Callback<StatusResponse>() {
            @Override
            public void onComplete(final StatusResponse readObject) {
                if (readObject.getStatus() == 200) {
                    iotResponse.onIotPlatformResponse(true, readObject.getStatus());
                } else {

                    iotResponse.onIotPlatformResponse(false, readObject.getStatus());
                }
            }

            @Override
            public void onError(final Exception e) {
                if (e instanceof ApiClientException) {
                    final ApiClientException ex = (ApiClientException) e;
                    // A 403 refreshes and retries, with no callback if the refresh fails. Other
                    // HTTP errors report false with 500, and non-API errors are only logged.
                    if (ex.getStatusCode() == 403) {
                        AndroidLog.e("**THING**", "Aws IOT Token Expired, Refreshing Token.." + ex.getMessage());
                        refresh(new IOTResponse() {
                            @Override
                            public void onIotPlatformResponse(boolean status, int code) {
                                if (status) {
                                    recoverLostTool(device, iotResponse);
                                }
                            }
                        });
                    } else {
                        iotResponse.onIotPlatformResponse(false, 500);
                    }
                } else {
                    AndroidLog.e("**THING**", "ERROR RECOVER TOOL** " + e.getMessage());

                }
            }
        });

    }

    /**
     * Removes the MAC, stores the whole set, then reloads the copy from preferences, so the
     * in-memory set and the stored one match.
     */
    public void removedSyncedToolList(String tool) {
        syncedToolList.remove(tool);
        preferences.edit().putStringSet(KEY_SYNC_TOOL_LIST, syncedToolList).apply();
        loadSyncedToolList();
        AndroidLog.e("**THING-SYNC**", "REMOVING TOOLS >>>  >>> " + tool);
        AndroidLog.e("**THING-SYNC**", " Remaining Tool Count >>> " + syncedToolList.size());

    }

    /**
     * Clears the delete guard so that createThing and sendThingToIOT accept requests again, for
     * example after deleteThing returned early for a MAC with no known thing.
     */
    public void resetUnpairFlag() {
        isUnpairInProgress = false;
    }

    /**
     * Marks a tool as lost by thing name. A non-200 status is reported as 400 rather than the
     * status itself. Refresh failures and non-API errors reach the caller with no callback, as in
     * recoverLostTool.
     */
    public synchronized void sendLostTool(final ToolDevice device, final IOTResponse iotResponse) {

        if (!isAuthenticated) {
            return;
        }
        if (DateHelper.isSessionExpired(sessionExpirationTime)) {
            AndroidLog.e("**THING**", "Aws IOT Token Expired, Refreshing Token..");
            refresh(new IOTResponse() {
                @Override
                public void onIotPlatformResponse(boolean status, int code) {
                    if (status) {
                        sendLostTool(device, iotResponse);
                    }
                }
            });
            return;
        }
        authenticationApi.markToolLost(oneConnectClient, device.getThingName(), new Callback<StatusResponse>() {
            @Override
            public void onComplete(final StatusResponse readObject) {
                if (readObject.getStatus() == 200) {
                    iotResponse.onIotPlatformResponse(true, readObject.getStatus());
                } else {

                    iotResponse.onIotPlatformResponse(false, 400);
                }
            }

            @Override
            public void onError(final Exception e) {
                if (e instanceof ApiClientException) {
                    final ApiClientException ex = (ApiClientException) e;
                    if (ex.getStatusCode() == 403) {
                        AndroidLog.e("**THING**", "Aws IOT Token Expired, Refreshing Token.." + ex.getMessage());
                        refresh(new IOTResponse() {
                            @Override
                            public void onIotPlatformResponse(boolean status, int code) {
                                if (status) {
                                    sendLostTool(device, iotResponse);
                                }
                            }
                        });
                    } else {
                        iotResponse.onIotPlatformResponse(false, 500);
                    }
                } else {
                    AndroidLog.e("**THING**", "ERROR MARK TOOL AS LOST** " + e.getMessage());

                }
            }
        });
    }



    /**
     * Sends the drill's SBS firmware and hardware versions with a null callback, with no expiry
     * check and no result passed on.
     */
    public void sendSbs_firmwareInfo(DrillDevice drillDevice) {
        AndroidLog.e("**THING**", " ***** Updating SBS   ****  " + "SBS FW >>> " + drillDevice.getSbsFirmwareVersion() +
                " SBS Hardware >>> " + drillDevice.getSbsHardwareVersion());


        authenticationApi.updateSbsInfo(oneConnectClient, drillDevice, null);
    }

    /**
     * Pushes the device's current state to its cloud thing. It refuses while a create or delete
     * runs, refreshes an expired session, works out the thing name when the device lacks one, and
     * handles 403 and 404 by refreshing or creating and then sending again.
     */
    public synchronized void sendThingToIOT(final ToolDevice device, final IOTResponse iotResponse) {
        AndroidLog.e("**THING**", " ***** Updating NOW   ****  " + "A1 >>> " + device.getThingName() + "  " + "> isUnpairInProgress  " + isUnpairInProgress + "   >> "
                + " Cp " + isCreateInProgress);
        if (isUnpairInProgress || isCreateInProgress) {
            iotResponse.onIotPlatformResponse(false, AUTHTOKEN_UNPAIR_CONNECTION_ERROR);
            return;
        }
        AndroidLog.e("**THING**", " ***** Updating NOW   ****   " + "MAC 1 >>> " + device.getThingName());
        // The GPS position is written onto the device before the authentication check, so it is
        // applied even when the method returns without a callback.
        device.setLatitude(gps.getLatitude());
        device.setLongitude(gps.getLongitude());
        if (!isAuthenticated) {
            return;
        }

        if (DateHelper.isSessionExpired(sessionExpirationTime)) {
            AndroidLog.e("**THING**", "Aws IOT Token Expired, Refreshing Token..");
            refresh(new IOTResponse() {
                @Override
                public void onIotPlatformResponse(boolean status, int code) {
                    if (status) {
                        sendThingToIOT(device, iotResponse);
                    } else {
                        iotResponse.onIotPlatformResponse(false, AUTHTOKEN_UNPAIR_CONNECTION_ERROR);
                    }
                }
            });
            return;
        }

        // Name lookup order: the device first, then the stored device for this MAC, then
        // macToThingMap. If none of them yields a name, the call fails with -1; if the stored
        // device exists but has no name, createThing takes over and answers the caller.
        if (device.getThingName() == null || "".equals(device.getThingName())) {
            AndroidLog.e("**THING**", " ***** Thing NOT Found, creating now  ****   " + "MAC 1 >>> " + device.getThingName());

            Device dv = deviceStore.getDevice(device.getMacAddress());
            if (dv == null) {
                final String thingId = macToThingMap.get(device.getMacAddress());
                if (thingId == null) {
                    iotResponse.onIotPlatformResponse(false, AUTHTOKEN_UNPAIR_CONNECTION_ERROR);
                    return;

                } else {
                    AndroidLog.e("**THING**", " ***** SETTING THING NAME   " + "MAC  >>> " + thingId);
                    // no stored device: use the thing name remembered for this MAC
                    dv = device;
                    dv.setThingName(thingId);
                }
            }

            if (dv.getThingName() == null || "".equals(dv.getThingName())) {
                AndroidLog.e("**THING**", " ***** Thing NOT Found, creating now  ****   " + "MAC 2 >>> " + device.getThingName());
                createThing(device, iotResponse);
                return;
            } else {
                AndroidLog.e("**THING**", " ***** Thing FOUND Found, Updating Now    " + "MAC 3>>> " + dv.getThingName());
                device.setThingName(dv.getThingName());
            }
        }

        // The model is built only after the thing name is settled, though the name is sent through
        // the device argument rather than inside the template.
        final String model = createObjectModel(device);
        AndroidLog.e("**THING**", device.getMacAddress() + " ***** Update for  **** " + model);
        authenticationApi.updateThing(oneConnectClient, device, model, new Callback<StatusResponse>() {
            @Override
            public void onComplete(final StatusResponse result) {
                AndroidLog.e("**THING**", device.getMacAddress() + " Iot Data Sent UPDATE **   " + result.getStatus());
                // Success only marks the MAC as synced; iotResponse is not called on this path.
                setSyncedToolList(device.getMacAddress());
            }


            @Override
            public void onError(final Exception e) {


                if (e instanceof ApiClientException) {
                    final ApiClientException ex = (ApiClientException) e;
                    AndroidLog.e("**THING**", " $$$$$ >>>>>>" + ex.getMessage() + " >>>> " + ex.getErrorCode() + "  >> " + ex.getServiceName());

                    if (ex.getStatusCode() == 403 && !ex.getMessage().contains(ACCESS_FORBIDDEN_MESSAGE)) {
                        AndroidLog.e("**THING**", "Aws IOT Token Expired, Refreshing Token.." + ex.getMessage());
                        refresh(new IOTResponse() {
                            @Override
                            public void onIotPlatformResponse(boolean stats, int code) {
                                if (stats) {
                                    sendThingToIOT(device, iotResponse);
                                } else {
                                    iotResponse.onIotPlatformResponse(false, AUTHTOKEN_UNPAIR_CONNECTION_ERROR);
                                }
                            }
                        });
                    } else if (ex.getStatusCode() == THING_NOT_FOUND) {

                        // Example: a 404 for a MAC not in the synced set. createThing keeps the
                        // device's existing thing name, creates the thing under it, and on success
                        // this method sends the update again. When the MAC is already in the
                        // synced set, no create is tried and no callback is made.
                        if (createIfNotFound(device.getMacAddress())) {
                            //create Device
                            AndroidLog.e("**THING**", device.getMacAddress() + "   ** " + device.getThingName());
                            createThing(device, (status, code) -> {
                                if (status) {
                                    sendThingToIOT(device, iotResponse);
                                } else {
                                    iotResponse.onIotPlatformResponse(false, AUTHTOKEN_UNPAIR_CONNECTION_ERROR);
                                }

                            });
                        }
                    } else {


                        // Covers every remaining HTTP error, including a 403 whose message
                        // contains the Forbidden text.
                        iotResponse.onIotPlatformResponse(false, AUTHTOKEN_UNPAIR_CONNECTION_ERROR);
                    }
                } else {
                    AndroidLog.e("**THING**", "ERROR UPDATE ERROR** " + e.getMessage());
                    iotResponse.onIotPlatformResponse(false, AUTHTOKEN_UNPAIR_CONNECTION_ERROR);

                }
            }
        });
    }

    /**
     * Broadcasts an intent with this action and the URL under "contest_url"; only receivers
     * registered for the action see it.
     */
    public void sendWinnerDialog(final String url) {
        AndroidLog.d("WINNER>>>", "Sending Winning Broadcast  >>>  " + url);
        Intent winnerIntent = new Intent("toolconnect.feedback.prizewinner.filter");
        winnerIntent.putExtra("contest_url", url);
        context.sendBroadcast(winnerIntent);
    }

    /**
     * loadSessionData calls setClient on whichever api is current, so an api set here receives its
     * client at the next loadSessionData.
     */
    public void setAuthenticationApi(AuthenticationApi authenticationApi) {
        this.authenticationApi = authenticationApi;
    }

    /**
     * Renames the thing through the current client, with no expiry check or refresh. A 200 status
     * reports true, other statuses report false with that status, and any error reports false with
     * 500.
     */
    public void updateThingDisplayName(final ToolDevice device, final IOTResponse iotResponse) {
        authenticationApi.updateThingDisplayName(oneConnectClient, device, new Callback<StatusResponse>() {
            @Override
            public void onComplete(final StatusResponse readObject) {


                if (readObject.getStatus() == 200) {
                    iotResponse.onIotPlatformResponse(true, readObject.getStatus());
                } else {

                    iotResponse.onIotPlatformResponse(false, readObject.getStatus());
                }
            }

            @Override
            public void onError(final Exception e) {

                iotResponse.onIotPlatformResponse(false, 500);
                com.telsatix.toolconnect.android.log.AndroidLog.d("D_NAME", " >>>>> Update  Failed for mac >> " + device.getMacAddress());
            }
        });
    }


    /**
     * Receives the MAC list from getThingList on success, possibly empty, and null on every
     * failure.
     */
    public interface GetIOTResponse<V> {
        void onIotPlatformResponse(boolean status, ArrayList<String> things);
    }

    /**
     * The code is 200 or 500, a server status, 400, 1 from the delete timer, or one of the unpair
     * constants above, depending on the method.
     */
    public interface IOTResponse<V> {
        void onIotPlatformResponse(boolean status, int code);
    }

    public interface GetCommunityMapResponse<V> {
        void onCommunityResponse(boolean status, CommunityThingResponseData data);

    }

}
