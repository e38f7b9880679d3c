/*
 * Defines an 81-call Binder contract with both ends: an abstract stub that a service subclasses to
 * receive calls, and a private proxy that a client uses to send them. A client passes an IBinder
 * to asInterface. In the same process it gets the stub object back; otherwise it gets the binder
 * wrapped in the proxy. The proxy writes an interface token and the arguments into a Parcel and
 * sends a numbered transaction. On the other side, onTransact checks the token, reads the
 * arguments in the same order, calls the matching abstract method, and writes an exception header
 * and the result. Transaction codes and argument order are the contract both sides must keep in
 * step.
 */
package unnamed;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ResultReceiver;

import java.util.List;

/**
 * Each of the 81 methods has its own transaction code, 1 to 81, in onTransact. The 14 that declare
 * RemoteException are exactly the ones the proxy below sends over the binder. The proxy throws
 * UnsupportedOperationException for the other 67, so a remote client reaches them only by sending
 * their codes itself.
 */
public interface LanriLorSdkService extends IInterface {
    /**
     * Served under code 28; the int goes back unchanged with writeInt.
     */
    int getSyncInterval();

    String getServerUrl();

    /**
     * Served under code 77; the boolean travels as int 1 or 0, since a Parcel reply here carries
     * it as an int.
     */
    boolean isEnrolled();

    int getDeviceStatus();

    int getEnrollmentState();

    /**
     * Code 4, forwarded by the proxy. If the remote implementation fails, readException on the
     * client rethrows before any int is read.
     */
    int getLastErrorCode() throws RemoteException;

    /**
     * Code 48. The reply holds only the no-exception header, because there is no return value to
     * write.
     */
    void resetSettings();

    String getDeviceId();

    int getPolicyVersion();

    /**
     * Code 75, forwarded by the proxy. writeString and readString carry null as well, so a null
     * name on the service side arrives as null on the client.
     */
    String getAccountName() throws RemoteException;

    /**
     * Code 71, forwarded by the proxy. A null Bundle is sent as a single 0 marker with no bundle
     * bytes after it, and the proxy maps that marker back to null.
     */
    Bundle getConfigBundle() throws RemoteException;

    String getServerName();

    List<String> listProfiles();

    /**
     * Code 17, forwarded by the proxy with no arguments; the result is one string.
     */
    String getUserName() throws RemoteException;

    int getComplianceState();

    /**
     * Code 42, forwarded by the proxy; the string returns as written, null included.
     */
    String getAuthToken() throws RemoteException;

    String getCertificateAlias();

    void clearState();

    String getSerialNumber();

    /**
     * Code 57, forwarded by the proxy, with the same string reply layout as getAccountName.
     */
    String getSdkVersion() throws RemoteException;

    String getAppVersion();

    void lockDevice();

    String getPackageName();

    int getNetworkType();

    void startSync();

    int getRetryCount();

    /**
     * Code 44. The int code is read before the message string, the reverse of setFlag's
     * string-then-flag layout, so a sender must write them in this order.
     */
    int reportStatus(int code, String message);

    /**
     * Code 56, forwarded by the proxy. The descriptor is optional on the wire: a 1 marker is
     * followed by the descriptor, a 0 marker stands for null.
     */
    int installPackage(ParcelFileDescriptor file) throws RemoteException;

    /**
     * Code 58, forwarded by the proxy with the id as its only argument.
     */
    int removeProfile(String id) throws RemoteException;

    int addProfile(String id, String data);

    /**
     * Code 23. The four strings are read in parameter order: serverUrl, user, password, group. All
     * share a type, so a swap on either side would not fail; it would only mix the values up.
     */
    int registerDevice(String serverUrl, String user, String password, String group);

    /**
     * Code 62. The callback crosses the process boundary as a strong binder and is rewrapped on
     * the receiving side, so the service holds a handle to the caller's object rather than a copy.
     */
    int registerCallback(String id, String name, StatusCallback callback);

    int setFlag(String flag, boolean value);

    int setDebugMode(boolean enabled);

    String createToken(String scope, String type, String key);

    String resolveEndpoint(String host, String path, boolean secure);

    /**
     * Code 81. The bundle and the receiver each come with their own presence marker, so either may
     * arrive as null independently.
     */
    boolean handleCommand(Bundle data, ResultReceiver receiver);

    /**
     * Code 79. Two strings come first, then two optional Intents, each preceded by its own 1/0
     * marker.
     */
    boolean launchActivity(String pkg, String cls, Intent intent, Intent fallback);

    int getAttemptCount();

    int setLoggingEnabled(boolean enabled);

    String getStatusMessage(int status);

    String getProfileName(String id);

    String getSetting(String name, boolean defaultVal);

    boolean verifyPassword(String user, String password);

    /**
     * Code 76, forwarded by the proxy. The service writes 1 or 0, and the proxy treats any
     * non-zero int as true.
     */
    boolean isCompliant() throws RemoteException;

    String getProperty(String name);

    int getCacheSize();

    int deleteProfile(String name);

    int getDeviceMode();

    int enableFeature(String feature);

    int getErrorCount();

    Bundle getPolicyBundle(String id);

    int getFlags();

    /**
     * Code 67, forwarded by the proxy, with the same one-string, one-int layout as removeProfile.
     */
    int unregisterApp(String id) throws RemoteException;

    String getGroupId();

    String getEndpoint(String type);

    List<String> listApps(String filter);

    void notifyChange(String message);

    /**
     * Code 45. A non-null record is written with its own writeToParcel after a 1 marker; null
     * becomes a lone 0.
     */
    DeviceRecord fetchRecord(String id);

    List<String> listGroups(String type);

    int getMaxRetries();

    String getSecret(String alias);

    boolean hasPermission(String perm);

    String getCountryCode(String region);

    boolean isActive();

    /**
     * Code 41, the only float in the contract. It is written with writeFloat, so a reader must use
     * readFloat to stay aligned.
     */
    float getLoadFactor();

    int checkVersion(String version);

    /**
     * Code 46, forwarded by the proxy with no arguments.
     */
    String getDeviceToken() throws RemoteException;

    String getProfileKey(String name);

    int getPriority();

    String getRegion(String code);

    int getEventCount();

    /**
     * Code 69, forwarded by the proxy. It returns nothing, but the proxy still waits for the reply
     * so that a remote exception can surface.
     */
    void setUserName(String name) throws RemoteException;

    String getSessionId();

    /**
     * Code 49, forwarded by the proxy; the feature string goes out and a 1/0 int comes back.
     */
    boolean isSupported(String feature) throws RemoteException;

    /**
     * Code 60, written with writeLong. It takes eight bytes, so reading it as an int would leave
     * the rest of the reply misread.
     */
    long getTimestamp();

    int getBuildNumber();

    int getTimeout();

    /**
     * Code 1, the lowest transaction code, forwarded by the proxy.
     */
    int getVersionCode() throws RemoteException;

    int getStatus();

    /**
     * Code 47; like the other void calls, the reply is only the exception header.
     */
    void restartService();

    /**
     * Server side of the contract. A concrete service extends this class, implements all 81
     * methods, and returns it from its binding. Incoming transactions run onTransact on the
     * process's binder threads, so implementations can be entered by more than one caller at once.
     */
    public static abstract class LanriLorSdkStub extends Binder implements LanriLorSdkService {
        public LanriLorSdkStub() {
            // Registers this object as the local implementation under the descriptor.
            // queryLocalInterface in asInterface returns it to same-process callers. The same
            // string must match what enforceInterface checks and what the proxy writes with
            // writeInterfaceToken, or every call is rejected.
            attachInterface(this, "com.lanrilor.sdk.ILanriLorSDKService");
        }

        /**
         * Turns a raw binder into a usable interface. Null in gives null out. A binder carrying
         * this contract's local implementation gives that object back. Any other binder is wrapped
         * in a new proxy on each call.
         */
        public static LanriLorSdkService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns non-null only when obj is a Binder in this process that called
            // attachInterface with the same descriptor; for a binder from another process it
            // returns null.
            IInterface iin = obj.queryLocalInterface("com.lanrilor.sdk.ILanriLorSDKService");
            // The instanceof check keeps a foreign IInterface registered under the same descriptor
            // from being cast. Such a binder, like a remote one, is handled through the proxy.
            if (iin == null || !(iin instanceof LanriLorSdkService)) {
                return new LanriLorSdkProxy(obj);
            }
            // Same-process path: calls become plain Java calls with no parceling, so every one of
            // the 81 methods works here, including those the proxy does not send.
            return (LanriLorSdkService) iin;
        }

        /**
         * The stub is itself the Binder, so handing it to another process sends this object.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatch for incoming calls. Each known code verifies the token, reads the arguments in
         * the order the sender wrote them, calls the abstract method, writes the no-exception
         * header and then the result, and returns true. Codes outside the switch go to Binder's
         * own handling.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Code 1 is getVersionCode; the proxy sends this code from its getVersionCode.
                case 1:
                    // Reads the token the sender wrote first and throws SecurityException if it
                    // names another interface. That is why it comes before any argument read in
                    // every case.
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int versionCode = getVersionCode();
                    // The header must come before the result. The proxy's readException consumes
                    // it first and only then reads the value, so swapping these writes would
                    // misalign the reply.
                    reply.writeNoException();
                    reply.writeInt(versionCode);
                    return true;
                case 2:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String appVersion = getAppVersion();
                    reply.writeNoException();
                    reply.writeString(appVersion);
                    return true;
                case 3:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    boolean active = isActive();
                    reply.writeNoException();
                    // Booleans go out as ints, for example true as 1. Readers treat any non-zero
                    // value as true.
                    reply.writeInt(active ? 1 : 0);
                    return true;
                case 4:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int lastErrorCode = getLastErrorCode();
                    reply.writeNoException();
                    reply.writeInt(lastErrorCode);
                    return true;
                case 5:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String packageName = getPackageName();
                    reply.writeNoException();
                    reply.writeString(packageName);
                    return true;
                case 6:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String groupId = getGroupId();
                    reply.writeNoException();
                    reply.writeString(groupId);
                    return true;
                case 7:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int networkType = getNetworkType();
                    reply.writeNoException();
                    reply.writeInt(networkType);
                    return true;
                case 8:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // Java evaluates arguments left to right, so the first string read becomes id
                    // and the second becomes data, matching the order a sender must write them.
                    int addProfileResult = addProfile(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(addProfileResult);
                    return true;
                case 9:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String serverUrl = getServerUrl();
                    reply.writeNoException();
                    reply.writeString(serverUrl);
                    return true;
                case 10:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int deleteProfileResult = deleteProfile(data.readString());
                    reply.writeNoException();
                    reply.writeInt(deleteProfileResult);
                    return true;
                case 11:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int checkVersionResult = checkVersion(data.readString());
                    reply.writeNoException();
                    reply.writeInt(checkVersionResult);
                    return true;
                case 12:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int enrollmentState = getEnrollmentState();
                    reply.writeNoException();
                    reply.writeInt(enrollmentState);
                    return true;
                case 13:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int deviceMode = getDeviceMode();
                    reply.writeNoException();
                    reply.writeInt(deviceMode);
                    return true;
                case 14:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int complianceState = getComplianceState();
                    reply.writeNoException();
                    reply.writeInt(complianceState);
                    return true;
                case 15:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int status = getStatus();
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                case 16:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String sessionId = getSessionId();
                    reply.writeNoException();
                    reply.writeString(sessionId);
                    return true;
                case 17:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String userName = getUserName();
                    reply.writeNoException();
                    reply.writeString(userName);
                    return true;
                case 18:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // A flag name is sent as string then int. For example, a sender writing "x"
                    // then 1 gives setFlag("x", true), and writing 0 gives false.
                    int setFlagResult = setFlag(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(setFlagResult);
                    return true;
                case 19:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int enableFeatureResult = enableFeature(data.readString());
                    reply.writeNoException();
                    reply.writeInt(enableFeatureResult);
                    return true;
                case 20:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int maxRetries = getMaxRetries();
                    reply.writeNoException();
                    reply.writeInt(maxRetries);
                    return true;
                case 21:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int priority = getPriority();
                    reply.writeNoException();
                    reply.writeInt(priority);
                    return true;
                case 22:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // Any non-zero int enables logging, so 2 or -1 count as true just like 1.
                    int setLoggingResult = setLoggingEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(setLoggingResult);
                    return true;
                case 23:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // Four positional string reads; a sender that writes only three leaves the
                    // last argument to whatever readString returns at the end of the data.
                    int registerDeviceResult = registerDevice(data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(registerDeviceResult);
                    return true;
                case 24:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int timeout = getTimeout();
                    reply.writeNoException();
                    reply.writeInt(timeout);
                    return true;
                case 25:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int errorCount = getErrorCount();
                    reply.writeNoException();
                    reply.writeInt(errorCount);
                    return true;
                case 26:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int cacheSize = getCacheSize();
                    reply.writeNoException();
                    reply.writeInt(cacheSize);
                    return true;
                case 27:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int buildNumber = getBuildNumber();
                    reply.writeNoException();
                    reply.writeInt(buildNumber);
                    return true;
                case 28:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int syncInterval = getSyncInterval();
                    reply.writeNoException();
                    reply.writeInt(syncInterval);
                    return true;
                case 29:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int currentFlags = getFlags();
                    reply.writeNoException();
                    reply.writeInt(currentFlags);
                    return true;
                case 30:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int retryCount = getRetryCount();
                    reply.writeNoException();
                    reply.writeInt(retryCount);
                    return true;
                case 31:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String serialNumber = getSerialNumber();
                    reply.writeNoException();
                    reply.writeString(serialNumber);
                    return true;
                case 32:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int setDebugModeResult = setDebugMode(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(setDebugModeResult);
                    return true;
                case 33:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // Three strings read in parameter order: scope, type, key.
                    String token = createToken(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(token);
                    return true;
                case 34:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // Reads the name string first, then the int that becomes the boolean default.
                    String setting = getSetting(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeString(setting);
                    return true;
                case 35:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int deviceStatus = getDeviceStatus();
                    reply.writeNoException();
                    reply.writeInt(deviceStatus);
                    return true;
                case 36:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String deviceId = getDeviceId();
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    return true;
                case 37:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // Host and path strings are read first, then the int for secure, non-zero
                    // meaning true.
                    String resolvedEndpoint = resolveEndpoint(data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeString(resolvedEndpoint);
                    return true;
                case 38:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String secret = getSecret(data.readString());
                    reply.writeNoException();
                    reply.writeString(secret);
                    return true;
                case 39:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String countryCode = getCountryCode(data.readString());
                    reply.writeNoException();
                    reply.writeString(countryCode);
                    return true;
                case 40:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String region = getRegion(data.readString());
                    reply.writeNoException();
                    reply.writeString(region);
                    return true;
                case 41:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    float loadFactor = getLoadFactor();
                    reply.writeNoException();
                    // writeFloat puts four bytes in the reply; a matching reader must call
                    // readFloat.
                    reply.writeFloat(loadFactor);
                    return true;
                case 42:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String authToken = getAuthToken();
                    reply.writeNoException();
                    reply.writeString(authToken);
                    return true;
                case 43:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String statusMessage = getStatusMessage(data.readInt());
                    reply.writeNoException();
                    reply.writeString(statusMessage);
                    return true;
                case 44:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // The int status code is read before the message string.
                    int reportStatusResult = reportStatus(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(reportStatusResult);
                    return true;
                case 45:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    DeviceRecord record = fetchRecord(data.readString());
                    reply.writeNoException();
                    // The marker lets the reader tell a record from null before trying to read
                    // one.
                    if (record != null) {
                        reply.writeInt(1);
                        // The flag value 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which
                        // marks the object as a return value being written into a reply.
                        record.writeToParcel(reply, 1);
                    } else {
                        // With null, only the 0 marker is written, so the reader must check it
                        // before reading a record.
                        reply.writeInt(0);
                    }
                    return true;
                case 46:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String deviceToken = getDeviceToken();
                    reply.writeNoException();
                    reply.writeString(deviceToken);
                    return true;
                case 47:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // Void call: once it returns without throwing, only the header is written.
                    restartService();
                    reply.writeNoException();
                    return true;
                case 48:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    resetSettings();
                    reply.writeNoException();
                    return true;
                case 49:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    boolean supported = isSupported(data.readString());
                    reply.writeNoException();
                    reply.writeInt(supported ? 1 : 0);
                    return true;
                case 50:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    List<String> groups = listGroups(data.readString());
                    reply.writeNoException();
                    // The list is written with writeStringList, so the reader needs the matching
                    // string-list read.
                    reply.writeStringList(groups);
                    return true;
                case 51:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String profileKey = getProfileKey(data.readString());
                    reply.writeNoException();
                    reply.writeString(profileKey);
                    return true;
                case 52:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    startSync();
                    reply.writeNoException();
                    return true;
                case 53:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    List<String> profiles = listProfiles();
                    reply.writeNoException();
                    reply.writeStringList(profiles);
                    return true;
                case 54:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    boolean permitted = hasPermission(data.readString());
                    reply.writeNoException();
                    reply.writeInt(permitted ? 1 : 0);
                    return true;
                case 55:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    lockDevice();
                    reply.writeNoException();
                    return true;
                case 56:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // Mirrors the proxy's installPackage: a 1 marker means a descriptor follows,
                    // and 0 gives null with nothing more to read.
                    ParcelFileDescriptor descriptor = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    int installResult = installPackage(descriptor);
                    reply.writeNoException();
                    reply.writeInt(installResult);
                    return true;
                case 57:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String sdkVersion = getSdkVersion();
                    reply.writeNoException();
                    reply.writeString(sdkVersion);
                    return true;
                case 58:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int removeProfileResult = removeProfile(data.readString());
                    reply.writeNoException();
                    reply.writeInt(removeProfileResult);
                    return true;
                case 59:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String profileName = getProfileName(data.readString());
                    reply.writeNoException();
                    reply.writeString(profileName);
                    return true;
                case 60:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // The value is eight bytes, written with writeLong below.
                    long timestamp = getTimestamp();
                    reply.writeNoException();
                    reply.writeLong(timestamp);
                    return true;
                case 61:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int policyVersion = getPolicyVersion();
                    reply.writeNoException();
                    reply.writeInt(policyVersion);
                    return true;
                case 62:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // The third argument arrives as a strong binder and is rewrapped with
                    // StatusCallback.Stub.asInterface before the call, after the two strings are
                    // read.
                    int registerCallbackResult = registerCallback(data.readString(), data.readString(), StatusCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(registerCallbackResult);
                    return true;
                case 63:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String property = getProperty(data.readString());
                    reply.writeNoException();
                    reply.writeString(property);
                    return true;
                case 64:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    List<String> apps = listApps(data.readString());
                    reply.writeNoException();
                    reply.writeStringList(apps);
                    return true;
                case 65:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String endpoint = getEndpoint(data.readString());
                    reply.writeNoException();
                    reply.writeString(endpoint);
                    return true;
                case 66:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String serverName = getServerName();
                    reply.writeNoException();
                    reply.writeString(serverName);
                    return true;
                case 67:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int unregisterResult = unregisterApp(data.readString());
                    reply.writeNoException();
                    reply.writeInt(unregisterResult);
                    return true;
                case 68:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String certificateAlias = getCertificateAlias();
                    reply.writeNoException();
                    reply.writeString(certificateAlias);
                    return true;
                case 69:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    setUserName(data.readString());
                    reply.writeNoException();
                    return true;
                case 70:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    notifyChange(data.readString());
                    reply.writeNoException();
                    return true;
                case 71:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    Bundle configBundle = getConfigBundle();
                    reply.writeNoException();
                    if (configBundle != null) {
                        reply.writeInt(1);
                        configBundle.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 72:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    clearState();
                    reply.writeNoException();
                    return true;
                case 73:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    boolean passwordValid = verifyPassword(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(passwordValid ? 1 : 0);
                    return true;
                case 74:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int attemptCount = getAttemptCount();
                    reply.writeNoException();
                    reply.writeInt(attemptCount);
                    return true;
                case 75:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    String accountName = getAccountName();
                    reply.writeNoException();
                    reply.writeString(accountName);
                    return true;
                case 76:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    boolean compliant = isCompliant();
                    reply.writeNoException();
                    reply.writeInt(compliant ? 1 : 0);
                    return true;
                case 77:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    boolean enrolled = isEnrolled();
                    reply.writeNoException();
                    reply.writeInt(enrolled ? 1 : 0);
                    return true;
                case 78:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    int eventCount = getEventCount();
                    reply.writeNoException();
                    reply.writeInt(eventCount);
                    return true;
                case 79:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // The two strings must be read before the Intent markers, because the sender
                    // writes pkg and cls first.
                    String pkg = data.readString();
                    String cls = data.readString();
                    Intent intent;
                    // Each Intent has its own marker. For example, markers 0 then 1 give a null
                    // intent and a parsed fallback.
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    } else {
                        intent = null;
                    }
                    Intent fallback;
                    if (data.readInt() != 0) {
                        fallback = Intent.CREATOR.createFromParcel(data);
                    } else {
                        fallback = null;
                    }
                    boolean launched = launchActivity(pkg, cls, intent, fallback);
                    reply.writeNoException();
                    reply.writeInt(launched ? 1 : 0);
                    return true;
                case 80:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    Bundle policyBundle = getPolicyBundle(data.readString());
                    reply.writeNoException();
                    if (policyBundle != null) {
                        reply.writeInt(1);
                        policyBundle.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 81:
                    data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                    // The bundle and the receiver are optional one after the other, each behind
                    // its own marker, read in this order.
                    Bundle commandBundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    ResultReceiver receiver = data.readInt() != 0 ? ResultReceiver.CREATOR.createFromParcel(data) : null;
                    boolean handled = handleCommand(commandBundle, receiver);
                    reply.writeNoException();
                    reply.writeInt(handled ? 1 : 0);
                    return true;
                // This value is IBinder.INTERFACE_TRANSACTION, which the framework sends to ask a
                // binder for its descriptor. It is answered with the bare string, with no token
                // check and no exception header, since the caller may not know the descriptor yet.
                case 1598968902:
                    reply.writeString("com.lanrilor.sdk.ILanriLorSDKService");
                    return true;
                default:
                    // Binder's own onTransact handles its other system codes; for an unknown code
                    // it returns false, and the caller's transact then reports failure.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side used by asInterface for binders that are not local. Each of the 14 forwarded
         * methods builds a request, performs a blocking transact, checks the remote exception
         * header, and reads a typed result.
         */
        private static class LanriLorSdkProxy implements LanriLorSdkService {
            /**
             * The binder passed to asInterface; every forwarded call is sent through it.
             */
            public IBinder remote;

            public LanriLorSdkProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the wrapped binder, so passing the proxy over IPC again sends the
                // original remote object, not this wrapper.
                return this.remote;
            }

            @Override
            public int getVersionCode() throws RemoteException {
                // Parcels come from a pool. The finally block below returns both, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be the first thing written, because onTransact's
                    // enforceInterface reads it first.
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // Code 1 selects the getVersionCode case on the stub. Flags 0 make this a
                    // two-way call that blocks until the reply arrives.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the remote side recorded in the reply; otherwise it
                    // consumes the header so the next read gets the result.
                    _reply.readException();
                    // The result is read inside the try so that it is taken before finally
                    // recycles the reply.
                    return _reply.readInt();
                } finally {
                    // After recycle the parcels belong to the pool again and must not be read or
                    // written.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getLastErrorCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // Code 4 must stay equal to the stub's getLastErrorCode case.
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAccountName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // Code 75 selects getAccountName on the stub; the reply is header plus one
                    // string.
                    this.remote.transact(75, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getConfigBundle() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // Code 71; the stub answers with a marker and, when it is 1, a bundle.
                    this.remote.transact(71, _data, _reply, 0);
                    _reply.readException();
                    // A 0 marker means the service returned null, and nothing follows it.
                    return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getUserName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // Code 17; no arguments are written after the token.
                    this.remote.transact(17, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAuthToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // Code 42; the string is returned as read, null included.
                    this.remote.transact(42, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSdkVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // Code 57, same reply layout as the other string getters.
                    this.remote.transact(57, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int installPackage(ParcelFileDescriptor file) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // The marker tells case 56 whether to build a descriptor, so null is sent as a
                    // single 0.
                    if (file != null) {
                        _data.writeInt(1);
                        // Flags 0 write the descriptor as a plain argument.
                        file.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 56 must match the stub's installPackage case.
                    this.remote.transact(56, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isCompliant() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // Code 76; the stub writes compliance as 1 or 0.
                    this.remote.transact(76, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int is read as true, matching how the stub encodes booleans.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int unregisterApp(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // The id is written after the token, where case 67 reads it.
                    _data.writeString(id);
                    this.remote.transact(67, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getDeviceToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // Code 46; no arguments beyond the token.
                    this.remote.transact(46, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setUserName(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // The name goes after the token, the only argument case 69 reads.
                    _data.writeString(name);
                    this.remote.transact(69, _data, _reply, 0);
                    // Even with no return value, the header is read so that a failure inside the
                    // remote setUserName reaches this caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSupported(String feature) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // The feature string is written after the token for case 49.
                    _data.writeString(feature);
                    this.remote.transact(49, _data, _reply, 0);
                    _reply.readException();
                    // Non-zero means supported.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeProfile(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
                    // The id is written after the token for case 58, which passes it to
                    // removeProfile.
                    _data.writeString(id);
                    this.remote.transact(58, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // The remaining calls are not forwarded by this proxy.

            @Override
            public String getAppVersion() {
                // Each of these 67 methods throws before any parcel is obtained, so no transaction
                // is sent. For example, getAppVersion on a proxy never reaches code 2. The
                // exception is unchecked, which is why these signatures can omit RemoteException.
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean isActive() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getPackageName() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getGroupId() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getNetworkType() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int addProfile(String id, String data) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getServerUrl() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int deleteProfile(String name) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int checkVersion(String version) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getEnrollmentState() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getDeviceMode() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getComplianceState() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getStatus() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getSessionId() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int setFlag(String flag, boolean value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int enableFeature(String feature) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getMaxRetries() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getPriority() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int setLoggingEnabled(boolean enabled) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int registerDevice(String serverUrl, String user, String password, String group) {
                // Throws before anything is written, so code 23 and its four strings are never
                // sent from here.
                throw new UnsupportedOperationException();
            }

            @Override
            public int getTimeout() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getErrorCount() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getCacheSize() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getBuildNumber() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getSyncInterval() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getFlags() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getRetryCount() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getSerialNumber() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int setDebugMode(boolean enabled) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String createToken(String scope, String type, String key) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getSetting(String name, boolean defaultVal) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getDeviceStatus() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getDeviceId() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String resolveEndpoint(String host, String path, boolean secure) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getSecret(String alias) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getCountryCode(String region) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getRegion(String code) {
                throw new UnsupportedOperationException();
            }

            @Override
            public float getLoadFactor() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getStatusMessage(int status) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int reportStatus(int code, String message) {
                throw new UnsupportedOperationException();
            }

            @Override
            public DeviceRecord fetchRecord(String id) {
                // No record is requested or parsed through this path; code 45 is answered only by
                // the stub.
                throw new UnsupportedOperationException();
            }

            @Override
            public List<String> listGroups(String type) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getProfileKey(String name) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void startSync() {
                throw new UnsupportedOperationException();
            }

            @Override
            public List<String> listProfiles() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean hasPermission(String perm) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void lockDevice() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getProfileName(String id) {
                throw new UnsupportedOperationException();
            }

            @Override
            public long getTimestamp() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getPolicyVersion() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int registerCallback(String id, String name, StatusCallback cb) {
                // Throws without writing the callback binder, so the service never receives a
                // handle to it from this proxy.
                throw new UnsupportedOperationException();
            }

            @Override
            public String getProperty(String name) {
                throw new UnsupportedOperationException();
            }

            @Override
            public List<String> listApps(String filter) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getEndpoint(String type) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getServerName() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getCertificateAlias() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void notifyChange(String message) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void clearState() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean verifyPassword(String user, String password) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getAttemptCount() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean isEnrolled() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getEventCount() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean launchActivity(String pkg, String cls, Intent intent, Intent fallback) {
                // Throws before either Intent or its marker is written.
                throw new UnsupportedOperationException();
            }

            @Override
            public Bundle getPolicyBundle(String id) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean handleCommand(Bundle data, ResultReceiver receiver) {
                // Throws without parceling the bundle or the receiver.
                throw new UnsupportedOperationException();
            }

            @Override
            public void restartService() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void resetSettings() {
                // Throws without sending code 48, which the stub otherwise answers with only a
                // header.
                throw new UnsupportedOperationException();
            }
        }
    }
}
