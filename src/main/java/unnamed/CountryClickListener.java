/*
 * Confirms the country chosen in the picker. It saves the picker's selected index and resolves a
 * Country from the item's upper-cased name. If a country is found, it copies that country's
 * locale, language, region, unit and currency data into activity.paused and opens the terms-of-use
 * screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.localization.Country;
import com.telsatix.toolconnect.localization.CountryPickerActivity;
import com.telsatix.toolconnect.localization.TermsOfUseActivity;

public class CountryClickListener implements View.OnClickListener {
    public final CountryPickerActivity activity;

    public CountryClickListener(CountryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CountryPickerActivity.setStoredIndex(activity, CountryPickerActivity.getCountryPicker(activity).getSelectedIndex());
        // The picker item at the saved index is upper-cased before lookup; for example "France" is
        // looked up as "FRANCE".
        CountryPickerActivity.setSelectedCountry(Country.fromName(((String) CountryPickerActivity.getCountryPicker(activity).getItems().get(CountryPickerActivity.getStoredIndex(activity).intValue())).toUpperCase()));

        // If no Country matches the name, nothing is written to paused and no screen opens; only
        // the index and the null selection are kept.
        if (null != CountryPickerActivity.getSelectedCountry()) {

            final String storedSymbol = CountryPickerActivity.getSelectedCountry().getCurrencySymbol();
            // A country without its own currency symbol or code falls back to the values in
            // Defaults.
            final String currencySymbol = storedSymbol == null ? Defaults.CURRENCY_SYMBOL : storedSymbol;

            final String storedCode = CountryPickerActivity.getSelectedCountry().getCurrencyCode();
            final String currencyCode = storedCode == null ? Defaults.CURRENCY_CODE : storedCode;

            activity.paused.setCountry(CountryPickerActivity.getSelectedCountry());
            activity.paused.setLocaleCode(CountryPickerActivity.getSelectedCountry().getLocaleCode());
            activity.paused.setLanguageCode(CountryPickerActivity.getSelectedCountry().getLanguageCode());
            activity.paused.setCountryName(activity.getString(CountryPickerActivity.getSelectedCountry().getNameResId()));
            activity.paused.setRegionCode(CountryPickerActivity.getSelectedCountry().getRegionCode());
            activity.paused.setUnitSystem(CountryPickerActivity.getSelectedCountry().getUnitSystem());
            activity.paused.setCurrencySymbol(currencySymbol);
            activity.paused.setCurrencyCode(currencyCode);
            activity.paused.setCountryIndex(CountryPickerActivity.getStoredIndex(activity).intValue());
            Intent intent = new Intent(activity, TermsOfUseActivity.class);
            activity.startActivity(intent);
            // Android applies the slide animations only when this call comes right after
            // startActivity.
            activity.overridePendingTransition(R.anim.next_slide_in, R.anim.next_slide_out);
        }
    }
}
