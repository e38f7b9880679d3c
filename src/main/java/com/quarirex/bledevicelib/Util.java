/*
 * Shared helpers for the BLE device library: byte-order conversions between ints and 2-, 3- or
 * 4-byte fields in either endianness, hex formatting, and extraction of a PTI code from fixed
 * positions of a firmware revision array. getDevices turns a JSON catalogue into DeviceDefinition
 * objects indexed by UUID and PTI code, with nested service and characteristic maps. The future
 * helpers build on Guava: they post work to the Android main thread, copy or forward the outcome
 * of one future to a SettableFuture, and rerun a future-producing task up to a set number of
 * attempts, linking earlier failures to later ones as suppressed exceptions.
 */
package com.quarirex.bledevicelib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementDefinition;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementPropertyDefinition;
import com.quarirex.bledevicelib.devicedefinition.CharacteristicDefinition;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.quarirex.bledevicelib.devicedefinition.ServiceDefinition;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ValueTransform;

public class Util {
    /**
     * One mapper shared across the library; Jackson's ObjectMapper can be shared once configured,
     * so changing its settings affects every user.
     */
    public static final ObjectMapper objectMapper =new ObjectMapper();
    public static final String TAG = "SBDBleDeviceLibUtil";
    /**
     * Seeded from the current time XORed with a random long, so seeds differ between runs.
     */
    public static final Random Rand = new Random(new Date().getTime() ^ Math.round(Math.random()*Long.MAX_VALUE));

    public static byte intToUnsignedByte(int i){
        // XOR with 0x80 flips bit 7 and the cast keeps the low 8 bits: 0x05 becomes 0x85, 0x85
        // becomes 0x05, and 0x105 also becomes 0x85.
        return (byte)(i ^ 0x80);
    }
    public static int unsignedByteToInt(byte i){
        // Masking undoes sign extension, so byte 0xFF gives 255, not -1.
        return (i & 0xff);
    }
    public static String bytesToHex(byte[] bytes) {
            // Two upper-case characters per byte with no separators; an empty array gives an empty
            // string, a null array throws NullPointerException.
            final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Signed: the high byte is left unmasked, so its sign extends. Big-endian {0xFF, 0xFE} gives
     * -2, where unsignedByteToInt16 gives 65534; offset+1 must lie inside b.
     */
    public static int bytesToInt16(byte[] b, int offset, boolean isBigEndian){
        int i;
        if(isBigEndian)
            i = b[offset]<<8 | (b[offset+1] & 0xFF);
        else {
            i = b[offset+1]<<8 | (b[offset+0] & 0xFF);
        }
        return i;
    }
    /**
     * Both bytes are masked, so the result is always in 0..65535.
     */
    public static int unsignedByteToInt16(byte[] b, int offset, boolean isBigEndian){
        int i;
        if(isBigEndian)
            i = (unsignedByteToInt(b[offset])<<8) | (unsignedByteToInt(b[offset+1]));
        else {
            i = (unsignedByteToInt(b[offset+1]))<<8 | (unsignedByteToInt(b[offset]));
        }
        return i;
    }
    /**
     * Signed 24-bit: only the most significant byte keeps its sign, so big-endian {0xFF, 0xFF,
     * 0xFF} gives -1 and {0x7F, 0xFF, 0xFF} gives 8388607.
     */
    public static int bytesToInt24(byte[] b, int offset, boolean isBigEndian){
        int i;
        if(isBigEndian)
            i = b[offset]<<16 | (b[offset+1] & 0xFF)<<8 | (b[offset+2] & 0xFF)<<0;
        else {
            i = b[offset+2]<<16 | (b[offset+1] & 0xFF)<<8 | (b[offset+0] & 0xFF)<<0;
        }
        return i;
    }
    /**
     * Unsigned 24-bit, range 0..16777215: {0xFF, 0xFF, 0xFF} gives 16777215.
     */
    public static int unsignedByteToInt24(byte[] b, int offset, boolean isBigEndian){
        int i;
        if(isBigEndian)
            i = (unsignedByteToInt(b[offset]))<<16 | (unsignedByteToInt(b[offset+1]))<<8 | (unsignedByteToInt(b[offset+2]))<<0;
        else {
            i = (unsignedByteToInt(b[offset+2]))<<16 | (unsignedByteToInt(b[offset+1]))<<8 | (unsignedByteToInt(b[offset+0]))<<0;
        }
        return i;
    }
    /**
     * Shifting the top byte by 24 fills the whole int, so masking it or not makes no difference:
     * {0xFF, 0xFF, 0xFF, 0xFF} gives -1 in both byte orders.
     */
    public static int bytesToInt32(byte[] b, int offset, boolean isBigEndian){
        int i;
        if(isBigEndian)
            i = b[offset]<<24 | (b[offset+1] & 0xFF)<<16 | (b[offset+2] & 0xFF)<<8 | (b[offset+3] & 0xFF);
        else {
            i = (b[offset+3] & 0xFF)<<24 | (b[offset+2] & 0xFF)<<16 | (b[offset+1] & 0xFF)<<8 | (b[offset+0] & 0xFF);
        }
        return i;

    }
    /**
     * Same bits as bytesToInt32, because a Java int cannot hold values above 2^31-1; a caller
     * wanting the unsigned value must widen with & 0xFFFFFFFFL.
     */
    public static int unsignedByteToInt32(byte[] b, int offset, boolean isBigEndian){
        int i;
        if(isBigEndian)
            i = unsignedByteToInt(b[offset])<<24 | (unsignedByteToInt(b[offset+1]))<<16 | (unsignedByteToInt(b[offset+2]))<<8 | (unsignedByteToInt(b[offset+3]));
        else {
            i = (unsignedByteToInt(b[offset+3]))<<24 | (unsignedByteToInt(b[offset+2]))<<16 | (unsignedByteToInt(b[offset+1]))<<8 | (unsignedByteToInt(b[offset+0]));
        }
        return i;

    }





    /**
     * Only the low 16 bits of val are written, into b[offset] and b[offset+1]: 0x1234 big-endian
     * gives 0x12, 0x34 and little-endian gives 0x34, 0x12.
     */
    public static void intToBytes16(int val, byte[] b, int offset, boolean isBigEndian){
        int start;
        if(isBigEndian){
            start = offset;
            b[start+0] = ((byte)(val >> 8));
            b[start+1] = ((byte)(val & 0xFF));
        } else {
            start = offset;
            b[start+0] = ((byte)(val & 0xFF));
            b[start+1] = ((byte)(val >> 8));
        }
    }
    /**
     * The high byte is written with bit 7 flipped, the same way intToUnsignedByte does it: val
     * 0x1234 big-endian gives 0x92, 0x34, and little-endian puts 0x92 at offset+1.
     */
    public static void intToUnsignedBytes16(int val, byte[] b, int offset, boolean isBigEndian){
        if(isBigEndian){
            b[offset]   = ((byte)((val >>> 8) ^ 0x80));
            b[offset+1] = ((byte)(val & 0xFF));
        } else {
            b[offset+1] = ((byte)((val >>> 8) ^ 0x80));
            b[offset]   = ((byte)(val & 0xFF));
        }
    }
    /**
     * Writes three bytes from offset; bits above 23 are dropped, so 0x01ABCDEF big-endian gives
     * 0xAB, 0xCD, 0xEF.
     */
    public static void intToBytes24(int val, byte[] b, int offset, boolean isBigEndian){
        if(isBigEndian){
            int start = offset;
            b[start++] = ((byte)(val >> 16));
            b[start++] = ((byte)(val >>> 8 & 0xFF));
            b[start] = ((byte)(val & 0xFF));
        } else {
            int start = offset;
            b[start++] = ((byte)(val & 0xFF));
            b[start++] = ((byte)(val >>> 8 & 0xFF));
            b[start] = ((byte)(val >> 16));
        }
    }
    /**
     * Top byte flipped at bit 7: 0x123456 big-endian gives 0x92, 0x34, 0x56.
     */
    public static void intToUnsignedBytes24(int val, byte[] b, int offset, boolean isBigEndian){
        if(isBigEndian){
            b[offset]   = ((byte)((val >>> 16) ^ 0x80));
            b[offset+1] = ((byte)(val >>> 8));
            b[offset+2] = ((byte)(val & 0xFF));
        } else {
            b[offset+2] = ((byte)((val >>> 16) ^ 0x80));
            b[offset+1] = ((byte)(val >>> 8));
            b[offset]   = ((byte)(val & 0xFF));
        }
    }
    /**
     * Writes all four bytes of val from offset; -1 gives four 0xFF bytes in either order.
     */
    public static void intToBytes32(int val, byte[] b, int offset, boolean isBigEndian){
        if(isBigEndian){
            int start = offset;
            b[start++] =  ((byte)(val >> 24));
            b[start++] =  ((byte)(val >>> 16 & 0xFF));
            b[start++] =  ((byte)(val >>> 8 & 0xFF));
            b[start] =    ((byte)(val & 0xFF));
        } else {
            int start = offset;
            b[start++] = ((byte)(val & 0xFF));
            b[start++] = ((byte)(val >>> 8 & 0xFF));
            b[start++] = ((byte)(val >>> 16 & 0xFF));
            b[start] =   ((byte)(val >> 24));
        }
    }
    /**
     * Top byte flipped at bit 7: 0x12345678 big-endian gives 0x92, 0x34, 0x56, 0x78; little-endian
     * writes the same bytes in reverse.
     */
    public static void intToUnsignedBytes32(int val, byte[] b, int offset, boolean isBigEndian){
        if(isBigEndian){
            b[offset]   = ((byte)((val >>> 24) ^ 0x80));
            b[offset+1] = ((byte)(val >>> 16));
            b[offset+2] = ((byte)(val >>> 8));
            b[offset+3] = ((byte)(val & 0xFF));
        } else {
            b[offset+3] = ((byte)((val >>> 24) ^ 0x80));
            b[offset+2] = ((byte)(val >>> 16));
            b[offset+1] = ((byte)(val >>> 8));
            b[offset]   = ((byte)(val & 0xFF));
        }
    }







    /**
     * Both maps hold the same DeviceDefinition objects, so a change made through one lookup shows
     * through the other.
     */
    public static final class DeviceMaps {
        public final HashMap<String, DeviceDefinition> devicesByUUID = new HashMap<String, DeviceDefinition>();
        public final HashMap<String, DeviceDefinition> devicesByPTICode = new HashMap<String, DeviceDefinition>();
    }

    /**
     * Any missing required key ("devices", "service", "name", "alias", "services",
     * "characteristics") throws JSONException out of the whole call and no maps are returned;
     * "advertisement" and "manual" failures are logged and only that part is skipped.
     */
    public static DeviceMaps getDevices(JSONObject json) throws JSONException {
        DeviceMaps ret = new DeviceMaps();
        JSONArray devices = json.getJSONArray("devices");
        for (int i=0; i<devices.length(); ++i) {
            JSONObject device = devices.getJSONObject(i);
            DeviceDefinition devDef = new DeviceDefinition(
                    device.optString("pti_code","0").trim(),
                    device.getString("service"),
                    device.getString("name"),
                    device.getString("alias"),
                    device.optString("model_name",""),
                    device.optString("image_name",""),
                    device.optString("category_ids",""),
                    device.optString("features", ""),
                    device.optString("device_class",""),
                    device.optInt("operation_throttle_delay")
                    );
            // Definitions are added to the top-level maps before their services are filled in;
            // that works because the maps hold references to the same objects.
            devDef.serviceByUUID = new HashMap<String, ServiceDefinition>();
            devDef.serviceByName = new HashMap<String, ServiceDefinition>();
            // HashMap.put replaces any earlier entry, so two devices with the same PTI code or
            // UUID leave only the later one reachable under that key.
            ret.devicesByPTICode.put(devDef.ptiCode,devDef);
            ret.devicesByUUID.put(devDef.uuid,devDef);
            JSONArray services = device.getJSONArray("services");
            for (int j=0; j<services.length(); ++j) {
                JSONObject jsonService = services.getJSONObject(j);
                ServiceDefinition servDef = new ServiceDefinition();
                // Service and characteristic UUIDs are lower-cased, so lookups in serviceByUUID
                // and characteristicsByUUID must use lower-case keys; name keys are kept as given.
                servDef.uuid = jsonService.getString("service").toLowerCase();
                servDef.name = jsonService.getString("name");
                devDef.serviceByName.put(servDef.name,servDef);
                devDef.serviceByUUID.put(servDef.uuid,servDef);
                servDef.characteristicsByName = new HashMap<String, CharacteristicDefinition>();
                servDef.characteristicsByUUID = new HashMap<String, CharacteristicDefinition>();
                JSONArray characteristics = jsonService.getJSONArray("characteristics");
                for (int k=0; k<characteristics.length(); ++k) {
                    JSONObject jsonCharacteristic = characteristics.getJSONObject(k);
                    CharacteristicDefinition charDef = new CharacteristicDefinition();
                    charDef.name = jsonCharacteristic.getString("name");
                    charDef.uuid = jsonCharacteristic.getString("characteristic").toLowerCase();
                    // Missing numeric fields default to 0, so 0 cannot be told apart from absent
                    // for min, max, dflt, resolution or dataType.
                    charDef.min = jsonCharacteristic.optInt("min", 0);
                    charDef.max = jsonCharacteristic.optInt("max", 0);
                    charDef.dflt = jsonCharacteristic.optInt("dflt", 0);
                    charDef.resolution = jsonCharacteristic.optInt("resolution", 0);
                    charDef.dataType = jsonCharacteristic.optInt("dataType", 0);
                    servDef.characteristicsByName.put(charDef.name, charDef);
                    servDef.characteristicsByUUID.put(charDef.uuid, charDef);
                }
            }
            // Each key of the "advertisement" object becomes one property definition holding its
            // byte list and an offset from getLsbOffset.
            if (device.has("advertisement")) {
                try {
                    JSONObject advBytes = device.getJSONObject("advertisement");
                    AdvertisementDefinition advDef = new AdvertisementDefinition();

                    advDef.propertyDefinition = new HashMap<String, AdvertisementPropertyDefinition>();
                    Iterator<String> keys = advBytes.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject propertyJson = advBytes.getJSONObject(key);
                        int[] bytesForProperty = getIntArrayFromJson(propertyJson.getJSONArray("bytes"));

                        int offset = getLsbOffset(propertyJson);

                        AdvertisementPropertyDefinition propertyDef = new AdvertisementPropertyDefinition(key, bytesForProperty, offset);
                        advDef.propertyDefinition.put(key, propertyDef);

                    }
                    devDef.advertisement = advDef;
                } catch (JSONException e) {
                    // Properties parsed before the error are discarded because advertisement is
                    // assigned only after the loop completes; the device keeps whatever
                    // advertisement its constructor left.
                    Log.e("Util.java",e.getMessage(),e);
                }
            }
            // manual
            if (device.has("manual")) {
                try {
                    JSONObject jsonManual = device.getJSONObject("manual");
                    // A "manual" object without "instruction_manual" stores an empty string.
                    devDef.instructionManual = jsonManual.optString("instruction_manual", "");
                } catch (JSONException e) {
                    Log.e("Util.java",e.getMessage(),e);
                }
            }

        }
        return ret;
    }

    public static int getLsbOffset(JSONObject advBytes) {
        int offset;
        try {
            // The JSON offset is mirrored from 7: offset 0 gives 7, offset 2 gives 5.
            offset = 7-advBytes.getInt("offset");
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or non-integer "offset" gives -1, which a JSON offset of 8 also produces.
            offset = -1;
        }
        return offset;
    }

    public static int[] getIntArrayFromJson(JSONArray bytes) {
        int bytesForProperty[] = new int[bytes.length()];
        for (int i=0; i<bytes.length(); ++i) {
            try {
                // An entry that cannot be read as an int becomes -1, so the array keeps the JSON
                // array's length.
                bytesForProperty[i] = bytes.getInt(i);
            } catch (JSONException e) {
                bytesForProperty[i] = -1;
                e.printStackTrace();
            }
        }
        return bytesForProperty;
    }
    public static int getPTICodeInt(byte[] fwRevision) {

        // Reads fwRevision[18], [19] and [11], so the array needs at least 20 bytes; the first
        // byte listed becomes the least significant.
        byte[] PTICodeBytes = {fwRevision[18],fwRevision[19],fwRevision[11]};
        int ptiInt = 0;
        for (int i=0; i<PTICodeBytes.length; i++) {
            int offset=(i*8);
            long a = (PTICodeBytes[i] & 0xFF);
            // Each byte shifts into place by 0, 8 and 16 bits: fw[18]=0x01, fw[19]=0x02,
            // fw[11]=0x03 gives 0x030201, i.e. 197121.
            ptiInt += a << offset;
        }
        return ptiInt;
    }
    public static String getPTICodeStringNew(byte[] fwRevision) {
        // Takes three consecutive bytes from index 11 in array order, so the array needs at least
        // 14 bytes.
        return bytesToHex(new byte[]{fwRevision[11],fwRevision[12],fwRevision[13]});
    }
    public static String getPTICodeString(byte[] fwRevision) {

        // Puts byte 11 first, then 19 and 18, which spells out the same digits as getPTICodeInt in
        // hex: the example above gives "030201".
        return bytesToHex(new byte[]{fwRevision[11],fwRevision[19],fwRevision[18]});
    }

    public static Executor mainThreadExecutor(Context context) {
        // Commands are posted to the main looper's queue, so execute returns at once and the
        // command runs later on the main thread, even when called from that thread.
        final Handler mainThreadHandler = new Handler(context.getMainLooper());
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                mainThreadHandler.post(command);
            }
        };
    }

    public static <T> FluentFuture<T> retryingFutureTask(RetryingFutureTaskTask<T> task, int maxTries, Class<? extends Exception> toCatch ){
        // Starts a chain with no earlier failure to attach.
        return retryingFutureTask(task,maxTries,toCatch,null);
    }

    public static <T> void setFutureWithoutReplacing(FluentFuture<T> fluentFuture, SettableFuture<T> aNew) {
        // The callback runs on the shared AsyncTask pool; a cancelled source reaches aNew through
        // onFailure as a CancellationException, not as a cancellation.
        fluentFuture.addCallback(new FutureCallback<T>() {
            @Override
            public void onFailure(Throwable t) {
                aNew.setException(t);
            }

            @Override
            public void onSuccess(T result) {
                aNew.set(result);
            }
        },AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface RetryingFutureTaskTask<T>{
        public FluentFuture<T> doStuff();
    }
    public static void propagateFutureFailure(FluentFuture<?> future, SettableFuture<?> future2){
        // Only failures that are Exceptions are forwarded; a successful result is not passed to
        // future2, and the future returned by catching is discarded.
        future.catching(Exception.class, e -> {
            future2.setException(e);
            return null;
        },AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public static <T> FluentFuture<T> retryingFutureTask(RetryingFutureTaskTask<T> task, int maxTries, Class<? extends Exception> toCatch, Throwable previousException){
        // maxTries counts total attempts: with 3, doStuff runs at most three times, and any value
        // of 1 or less still allows the first attempt. Failures not assignable to toCatch skip the
        // handler and fail the result unchanged.
        return task.doStuff().catchingAsync(toCatch, input -> {
            {
                Throwable t = input;
                // Walks to the deepest cause so the earlier failure is attached where the root
                // error sits.
                while(t.getCause() != null){
                    t = t.getCause();
                }
                // addSuppressed rejects an exception suppressing itself, so the same object is
                // skipped; otherwise each retry's root cause carries the failure before it.
                if(previousException != null && t != previousException){
                    t.addSuppressed(previousException);
                }
            }
            int remainingTries = maxTries - 1;
            if(remainingTries > 0) {
                // The current failure is passed down as previousException, so the last failure
                // links back through the whole chain of earlier ones.
                FluentFuture<T> retryingFutureTask = retryingFutureTask(task,remainingTries,toCatch,input);
                // Side branch for logging only: when a retry succeeds it warns with the failure
                // that caused the retry; its own future is dropped and does not change what
                // callers get.
                retryingFutureTask.transform(new ValueTransform<T, Void>() {
                    @Override
                    public Void apply(T t) {
                        Log.w(TAG,"Retryable task succeeded after failing due to:",input);
                        return null;
                    }
                },AsyncTask.THREAD_POOL_EXECUTOR);
                return retryingFutureTask;
            } else {
                // No attempts left, so the last failure is returned as is, carrying any suppressed
                // earlier failures added above.
                return Futures.immediateFailedFuture(input);
            }
        },AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
