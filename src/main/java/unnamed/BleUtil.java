package unnamed;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the screens: event logging, drawable tinting, the Bluetooth state, the pictures of
 * the photo markups and the measurements (kept in meters, shown in meters or in feet and inches).
 */
public class BleUtil {

    /**
     * Logs the event with its parameters.
     */
    public static void logFlurryEvent(String event, Map<String, String> params) {
        AndroidLog.d("Analytics", event + " " + params);
        Analytics.logEvent(event);
    }

    /**
     * A tinted copy; the given drawable and others from the same resource keep their colour.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable.ConstantState state = drawable.getConstantState();
        Drawable tinted = DrawableCompat.wrap(state != null ? state.newDrawable().mutate() : drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    /**
     * What stands in the way of a laser distance meter reading: BLE_NOT_SUPPORTED_EVENT,
     * BLE_LOCATION_SERVICES_DISABLED_EVENT, BLE_LOCATION_PERMISSION_DISABLED_EVENT or
     * BLE_NOT_ENABLED_EVENT, in that order; BLE_READY when nothing does.
     */
    public static String getBleStatus(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return "BLE_NOT_SUPPORTED_EVENT";
        }
        if (isLocationServicesDisabled(context)) {
            return "BLE_LOCATION_SERVICES_DISABLED_EVENT";
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "BLE_LOCATION_PERMISSION_DISABLED_EVENT";
        }
        if (!adapter.isEnabled()) {
            return "BLE_NOT_ENABLED_EVENT";
        }
        return "BLE_READY";
    }

    public static boolean isLocationServicesDisabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager == null || (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The precision a reading of the device is kept at, for the unit system in use: the fine one
     * (m_4, ft_32) for the meters whose PTI is 16647938 to 16647941.
     */
    public static String getMeasureUnitKey(ToolDevice device, UnitPreferences unitPreferences) {
        boolean fine = device != null && device.getPti() >= 16647938 && device.getPti() <= 16647941;
        if (AppState.METRIC_UNIT.equalsIgnoreCase(unitPreferences.getUnitSystem())) {
            return fine ? "m_4" : "m_3";
        }
        return fine ? "ft_32" : "ft_16";
    }

    public static String createImageFileName() {
        return "markup_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Writes the picture at path, scaled down to fit width x height, as a JPEG of the given name in
     * the files dir. A camera picture is first turned upright as its EXIF orientation says.
     */
    public static File scaleImageToFile(String path, String name, int width, int height, boolean camera) throws IOException {
        Bitmap bitmap = decodeSampledBitmap(new File(path), width, height);
        if (bitmap == null) {
            throw new IOException("Not a picture: " + path);
        }
        if (camera) {
            int degrees;
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File file = new File(ToolConnectApplication.getAppContext().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Width and height of the picture in the file.
     */
    public static int[] readImageSize(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not a picture: " + file);
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The picture at no more than twice the size asked for, null when the file is none.
     */
    public static Bitmap decodeSampledBitmap(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static String toTitleCase(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public static DisplayOptions createDisplayOptions() {
        return new DisplayOptions();
    }

    /**
     * Feet, inches and sixteenths of an inch ("5:3:1/2"), the fraction reduced and left out when
     * it is 0.
     */
    public static String metersToFeetInchesFraction(double meters) {
        return metersToFeetInches(meters, 16);
    }

    /**
     * As metersToFeetInchesFraction, in thirty-seconds of an inch.
     */
    public static String metersToFeetInches32nds(double meters) {
        return metersToFeetInches(meters, 32);
    }

    public static String metersToFeetInches(double meters, int parts) {
        long total = Math.round(meters / 0.0254 * parts);
        long feet = total / (12 * parts);
        long inches = (total % (12 * parts)) / parts;
        long numerator = total % parts;
        String text = feet + ":" + inches;
        if (numerator == 0) {
            return text;
        }
        long denominator = parts;
        while (numerator % 2 == 0) {
            numerator /= 2;
            denominator /= 2;
        }
        return text + ":" + numerator + "/" + denominator;
    }

    public static String orZeroIfBlank(String text) {
        return text == null || text.trim().isEmpty() ? "0" : text.trim();
    }

    public static double feetInchesToMeters(double feet, double inches, double fractionalInches) {
        return (feet * 12 + inches + fractionalInches) * 0.0254;
    }

    /**
     * The measurement as shown in the unit system: "1.235 m" (four decimals at m_4), or feet and
     * inches as 5' 3 1/2" (thirty-seconds at ft_32). Empty without a value.
     */
    public static String formatMeasurement(MeasurementDetail detail, String unitSystem) {
        if (detail.getValue() == null || detail.getValue().isEmpty()) {
            return "";
        }
        double meters = Double.parseDouble(detail.getValue());
        if (AppState.METRIC_UNIT.equalsIgnoreCase(unitSystem)) {
            DecimalFormat format = new DecimalFormat("m_4".equalsIgnoreCase(detail.getSecondaryUnit()) ? "#0.0000" : "#0.000");
            return format.format(meters) + " m";
        }
        String[] parts = ("ft_32".equalsIgnoreCase(detail.getPrimaryUnit())
                ? metersToFeetInches32nds(meters) : metersToFeetInchesFraction(meters)).split(":");
        return String.format(Locale.US, "%s' %s%s\"", parts[0], parts[1], parts.length > 2 ? " " + parts[2] : "");
    }
}
