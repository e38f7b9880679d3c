package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.telsatix.ble.support.TCConstants;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The app's settings on the phone (SharedPreferences): the chosen country and what comes with it,
 * the terms and onboarding flags, the display-name changes still to be sent to the cloud, the
 * subscribed message topic, the lighting level and free values stored by key.
 */
public class AppSettings {
    public static final String PREFS_NAME = "com.telsatix.toolconnect.APP_SETTINGS";
    public static final String KEY_COUNTRY_INDEX = "com.telsatix.toolconnect.COUNTRY_INDEX";
    public static final String KEY_COUNTRY_NAME = "com.telsatix.toolconnect.COUNTRY_NAME";
    public static final String KEY_LOCALE_CODE = "com.telsatix.toolconnect.LOCALE_CODE";
    public static final String KEY_LANGUAGE_CODE = "com.telsatix.toolconnect.LANGUAGE_CODE";
    public static final String KEY_REGION_CODE = "com.telsatix.toolconnect.REGION_CODE";
    public static final String KEY_UNIT_SYSTEM = "com.telsatix.toolconnect.UNIT_SYSTEM";
    public static final String KEY_CURRENCY_SYMBOL = "com.telsatix.toolconnect.CURRENCY_SYMBOL";
    public static final String KEY_CURRENCY_CODE = "com.telsatix.toolconnect.CURRENCY_CODE";
    public static final String KEY_TERMS_ACCEPTED = "com.telsatix.toolconnect.TERMS_ACCEPTED";
    public static final String KEY_ONBOARDING_DONE = "com.telsatix.toolconnect.ONBOARDING_DONE";
    public static final String KEY_DEVICE_ID = "com.telsatix.toolconnect.DEVICE_ID";
    public static final String KEY_PENDING_NAME_UPDATES = "com.telsatix.toolconnect.PENDING_NAME_UPDATES";
    public static final String KEY_SUBSCRIBED_TOPIC = "com.telsatix.toolconnect.SUBSCRIBED_TOPIC";
    public static final String KEY_LED_BRIGHTNESS = "com.telsatix.toolconnect.LED_BRIGHTNESS";
    public static final String KEY_WEBSITE_URL = "com.telsatix.toolconnect.WEBSITE_URL";
    public static final String DEFAULT_WEBSITE_URL = "https://www.example.com/";
    public static final int DEFAULT_LED_BRIGHTNESS = 100;

    /** The lost-tool record HomeActivity keeps. */
    public static final String LOST_TOOL_PREFS = "com.telsatix.toolconnect.EXTRA_LOST_TOOL_RECOVER";
    public static final String KEY_LOST_TOOL_MAC = "com.telsatix.toolconnect.LOST_TOOL_MAC";
    public static final String KEY_LOST_TOOL_NAME = "com.telsatix.toolconnect.LOST_TOOL_NAME";
    public static final String KEY_PENDING_RECOVER = "com.telsatix.toolconnect.IS_PENDING_RECOVER";

    public final Context context;
    public final SharedPreferences prefs;

    public AppSettings(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- country and what comes with it

    public boolean isCountrySet() {
        return prefs.contains(KEY_COUNTRY_INDEX);
    }

    public void resetCountry() {
        prefs.edit().remove(KEY_COUNTRY_INDEX).remove(KEY_COUNTRY_NAME).remove(KEY_LOCALE_CODE)
                .remove(KEY_LANGUAGE_CODE).remove(KEY_REGION_CODE).remove(KEY_UNIT_SYSTEM)
                .remove(KEY_CURRENCY_SYMBOL).remove(KEY_CURRENCY_CODE).apply();
    }

    public void setCountryIndex(int index) {
        prefs.edit().putInt(KEY_COUNTRY_INDEX, index).apply();
    }

    public void setCountryName(String name) {
        prefs.edit().putString(KEY_COUNTRY_NAME, name).apply();
    }

    public void setLocaleCode(String localeCode) {
        prefs.edit().putString(KEY_LOCALE_CODE, localeCode).apply();
    }

    public void setLanguageCode(String languageCode) {
        prefs.edit().putString(KEY_LANGUAGE_CODE, languageCode).apply();
    }

    public void setRegionCode(String regionCode) {
        prefs.edit().putString(KEY_REGION_CODE, regionCode).apply();
    }

    public void setUnitSystem(String unitSystem) {
        prefs.edit().putString(KEY_UNIT_SYSTEM, unitSystem).apply();
    }

    public void setCurrencySymbol(String currencySymbol) {
        prefs.edit().putString(KEY_CURRENCY_SYMBOL, currencySymbol).apply();
    }

    public void setCurrencyCode(String currencyCode) {
        prefs.edit().putString(KEY_CURRENCY_CODE, currencyCode).apply();
    }

    /** The cloud region of the country, North America until one is chosen. */
    public String getRegion() {
        return prefs.getString(KEY_REGION_CODE, TCConstants.NA_REGION_CODE);
    }

    /** The country's locale, the phone's own until a country is chosen. */
    public String getLocale() {
        return prefs.getString(KEY_LOCALE_CODE, Locale.getDefault().toString());
    }

    public String getLabel() {
        return prefs.getString(KEY_COUNTRY_NAME, "");
    }

    public String getValue() {
        return getRegion();
    }

    public String getWebsiteUrl() {
        return prefs.getString(KEY_WEBSITE_URL, DEFAULT_WEBSITE_URL);
    }

    // ---- terms, onboarding and the session

    public boolean isTermsAccepted() {
        return prefs.getBoolean(KEY_TERMS_ACCEPTED, false);
    }

    public void resetTerms() {
        prefs.edit().remove(KEY_TERMS_ACCEPTED).apply();
    }

    public boolean isOnboardingDone() {
        return prefs.getBoolean(KEY_ONBOARDING_DONE, false);
    }

    public void resetOnboarding() {
        prefs.edit().remove(KEY_ONBOARDING_DONE).apply();
    }

    /** A signed-in start: the phone has its id. */
    public void prepareSession() {
        getDeviceId();
    }

    /** A signed-in start: terms and onboarding are behind the user, so a sign-out leads to sign-in. */
    public void updateLaunchState() {
        prefs.edit().putBoolean(KEY_TERMS_ACCEPTED, true).putBoolean(KEY_ONBOARDING_DONE, true).apply();
    }

    /** The id of this installation, made on first use. */
    public String getDeviceId() {
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** Sign-out: the name changes still to send and the lost-tool record belong to the user. */
    public void clearUserData() {
        prefs.edit().remove(KEY_PENDING_NAME_UPDATES).apply();
        context.getSharedPreferences(LOST_TOOL_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** Drops the cached addresses of tool locations. */
    public void clearCache() {
        context.getSharedPreferences(AddressCache.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    // ---- tools

    /** MAC addresses of the tools whose new display name has not reached the cloud yet. */
    public HashSet<String> getPendingNameUpdates() {
        return new HashSet<>(prefs.getStringSet(KEY_PENDING_NAME_UPDATES, new HashSet<>()));
    }

    public void addPendingNameUpdate(String macAddress) {
        Set<String> pending = getPendingNameUpdates();
        pending.add(macAddress);
        prefs.edit().putStringSet(KEY_PENDING_NAME_UPDATES, pending).apply();
    }

    public void removePendingNameUpdate(String macAddress) {
        Set<String> pending = getPendingNameUpdates();
        pending.remove(macAddress);
        prefs.edit().putStringSet(KEY_PENDING_NAME_UPDATES, pending).apply();
    }

    /** A tool left the toolbox: nothing is kept for it. */
    public void removeDeviceSettings(String macAddress) {
        removePendingNameUpdate(macAddress);
        clearLostTool(macAddress);
    }

    /** Forgets the lost-tool record if it is the one of this tool. */
    public void clearLostTool(String macAddress) {
        SharedPreferences lostTool = context.getSharedPreferences(LOST_TOOL_PREFS, Context.MODE_PRIVATE);
        if (macAddress.equals(lostTool.getString(KEY_LOST_TOOL_MAC, ""))) {
            lostTool.edit().putString(KEY_LOST_TOOL_MAC, "").putString(KEY_LOST_TOOL_NAME, "")
                    .putBoolean(KEY_PENDING_RECOVER, false).apply();
        }
    }

    /** Level the lights are set to. */
    public int getLedBrightness() {
        return prefs.getInt(KEY_LED_BRIGHTNESS, DEFAULT_LED_BRIGHTNESS);
    }

    // ---- messages and free values

    public String getSubscribedTopic() {
        return prefs.getString(KEY_SUBSCRIBED_TOPIC, "");
    }

    public void setSubscribedTopic(String topic) {
        prefs.edit().putString(KEY_SUBSCRIBED_TOPIC, topic).apply();
    }

    /** A value stored by key, null when there is none. */
    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
