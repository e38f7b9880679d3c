package com.telsatix.toolconnect.localization;

import com.telsatix.toolconnect.R;

/**
 * The countries the app can be set up for, with what picking one sets: locale, language, region
 * (NA, EU or ANZ), unit system and currency.
 */
public enum Country {
    UNITED_STATES("US", R.string.country_united_states, "en_US", "en", "NA", "imperial", "$", "USD"),
    CANADA("CA", R.string.country_canada, "en_CA", "en", "NA", "metric", "$", "CAD"),
    UNITED_KINGDOM("GB", R.string.country_united_kingdom, "en_GB", "en", "EU", "metric", "£", "GBP"),
    GERMANY("DE", R.string.country_germany, "de_DE", "de", "EU", "metric", "€", "EUR"),
    FRANCE("FR", R.string.country_france, "fr_FR", "fr", "EU", "metric", "€", "EUR"),
    AUSTRALIA("AU", R.string.country_australia, "en_AU", "en", "ANZ", "metric", "$", "AUD"),
    NEW_ZEALAND("NZ", R.string.country_new_zealand, "en_NZ", "en", "ANZ", "metric", "$", "NZD");

    public final String code;
    public final int nameResId;
    public final String localeCode;
    public final String languageCode;
    public final String regionCode;
    public final String unitSystem;
    public final String currencySymbol;
    public final String currencyCode;

    Country(String code, int nameResId, String localeCode, String languageCode, String regionCode,
            String unitSystem, String currencySymbol, String currencyCode) {
        this.code = code;
        this.nameResId = nameResId;
        this.localeCode = localeCode;
        this.languageCode = languageCode;
        this.regionCode = regionCode;
        this.unitSystem = unitSystem;
        this.currencySymbol = currencySymbol;
        this.currencyCode = currencyCode;
    }

    /**
     * The country whose name, upper-cased with spaces for underscores, is the given text, as the
     * picker lists them ("UNITED STATES"); null when none is.
     */
    public static Country fromName(String name) {
        for (Country country : values()) {
            if (country.name().replace('_', ' ').equals(name)) {
                return country;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getUnitSystem() {
        return unitSystem;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
