package com.telsatix.toolconnect.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryTest {

    @Test
    public void eachNameThePickerListsLeadsBackToItsCountry() {
        Context context = RuntimeEnvironment.getApplication();
        // CountryClickListener upper-cases the picked name and looks it up; a name that does not
        // lead back would leave the country unsaved and the user on the picker
        for (Country country : Country.values()) {
            assertEquals(country, Country.fromName(context.getString(country.getNameResId()).toUpperCase()));
        }
        assertNull(Country.fromName("Atlantis".toUpperCase()));
    }
}
