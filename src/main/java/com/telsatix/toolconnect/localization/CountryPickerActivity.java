package com.telsatix.toolconnect.localization;

import android.app.Activity;
import android.os.Bundle;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.AppSettings;
import unnamed.CountryClickListener;

/**
 * First onboarding step: the user picks a country, and CountryClickListener stores what goes with
 * it and moves on to the terms of use.
 */
public class CountryPickerActivity extends Activity {
    /**
     * The country last picked, kept across the onboarding screens.
     */
    public static Country selectedCountry;

    @Inject
    public AppSettings paused;

    public CountryPicker countryPicker;
    public Integer storedIndex;

    public static void setStoredIndex(CountryPickerActivity activity, int index) {
        activity.storedIndex = index;
    }

    public static Integer getStoredIndex(CountryPickerActivity activity) {
        return activity.storedIndex;
    }

    public static CountryPicker getCountryPicker(CountryPickerActivity activity) {
        return activity.countryPicker;
    }

    public static void setSelectedCountry(Country country) {
        selectedCountry = country;
    }

    public static Country getSelectedCountry() {
        return selectedCountry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_picker);
        ToolConnectApplication.getComponent(this).inject(this);

        List<String> names = new ArrayList<>();
        for (Country country : Country.values()) {
            names.add(getString(country.getNameResId()));
        }
        countryPicker = findViewById(R.id.country_picker);
        countryPicker.setItems(names);
        // One country is always checked, so the click listener always finds a selection.
        countryPicker.setItemChecked(0, true);
        findViewById(R.id.country_next).setOnClickListener(new CountryClickListener(this));
    }
}
