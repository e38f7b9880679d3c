/*
 * Tests the app's start from SplashActivity. A fresh install goes through the country picker and
 * the terms of use to the sign-in screen, and a second start goes straight to sign-in. For tool
 * links, openLink signs a user in to an account holding one simulated battery, then starts
 * SplashActivity with an ACTION_VIEW intent carrying the link and returns the HomeActivity that
 * follows. openedTool waits for the tool details fragment and reads the MAC it was given. After a
 * link is handled, the statics ToolConnectApplication.deepLinkMac and deepLinkItemId are expected
 * to be null again.
 */
package com.telsatix.toolconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telsatix.toolconnect.authentication.AuthenticationActivity;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.localization.Country;
import com.telsatix.toolconnect.localization.CountryPickerActivity;
import com.telsatix.toolconnect.localization.TermsOfUseActivity;
import com.telsatix.toolconnect.tools.ToolDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.ble.SimulatedPowerTool;
import stubs.ble.SimulatedTool;

/**
 * The app's start from its launcher: the onboarding of a fresh install, and links to a tool
 * (toolconnect://.../mac/<mac> or .../itemid/<thing name>) that open it once the home screen has
 * the tool list.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppDriver {
    /**
     * Expects a first run with no country chosen and no terms accepted, so the splash hands over
     * to the country picker.
     */
    @Test
    public void firstRunPicksCountryAcceptsTermsAndSignsIn() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        CountryPickerActivity picker = next(CountryPickerActivity.class);
        ListView countries = picker.countryPicker;
        // Finds the row by Germany's name in the app's language, so the test does not rely on
        // where Germany sits in the list.
        int row = picker.countryPicker.getItems().indexOf(picker.getString(Country.GERMANY.getNameResId()));
        // Clicks the adapter's own view for that row, as a user's tap would, passing the row as
        // both position and id.
        countries.performItemClick(countries.getAdapter().getView(row, null, countries), row, row);
        picker.findViewById(R.id.country_next).performClick();
        assertEquals(Country.GERMANY, picker.paused.getCountry());

        TermsOfUseActivity terms = next(TermsOfUseActivity.class);
        button(terms, R.string.terms_accept).performClick();
        next(AuthenticationActivity.class);
        // Accepting the terms sets both flags, and they are what send later starts past the
        // onboarding.
        assertTrue(terms.appSettings.isTermsAccepted() && terms.appSettings.isOnboardingDone());

        // the next start goes straight to the sign-in
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The flags from the first run persist, so this start skips the picker and the terms.
        next(AuthenticationActivity.class);
    }

    /** Signs in to an account holding the battery and opens the link. */
    private HomeActivity openLink(String email, SimulatedTool battery, String link) throws Exception {
        // The account and the sign-in come before the splash starts, so it finds a signed-in
        // session and opens the home screen with the link.
        account(email, battery);
        signIn(email);
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return next(HomeActivity.class);
    }

    private static String openedTool(HomeActivity home) throws Exception {
        // The details fragment opens only after the home screen has the tool list, so the test
        // waits for it before reading it.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_DETAILS") != null);
        Fragment details = home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_DETAILS");
        // The opened tool is identified by the MAC in the fragment's arguments, not by what the
        // screen shows.
        return ((ToolDetailsFragment) details).getArguments().getString("com.telsatix.toolconnect.EXTRA_DEVICE_MAC_ADDRESS");
    }

    @Test
    public void linkToMacOpensThatTool() throws Exception {
        // Each test uses its own MAC and email, so the accounts and tools of different tests never
        // match each other.
        SimulatedTool battery = SimulatedPowerTool.battery("AA:BB:CC:00:00:11", 0x000001);
        HomeActivity home = openLink("mac@example.com", battery, "toolconnect://tool/mac/" + battery.address);
        assertEquals(battery.address, openedTool(home));
        // The pending MAC is cleared once the tool opens, so a later start does not open it again.
        assertNull(ToolConnectApplication.deepLinkMac);
    }

    /** A link may carry the MAC with its bytes in reverse order. */
    @Test
    public void linkToReversedMacOpensThatTool() throws Exception {
        SimulatedTool battery = SimulatedPowerTool.battery("AA:BB:CC:00:00:14", 0x000001);
        // Reversing the byte order of AA:BB:CC:00:00:14 gives 14:00:00:CC:BB:AA, and the opened
        // tool still reports the stored order.
        HomeActivity home = openLink("reversed@example.com", battery, "toolconnect://tool/mac/14:00:00:CC:BB:AA");
        assertEquals(battery.address, openedTool(home));
    }

    @Test
    public void linkToItemIdOpensThatTool() throws Exception {
        SimulatedTool battery = SimulatedPowerTool.battery("AA:BB:CC:00:00:12", 0x000001);
        // The thing name is sent in lower case, so it must match regardless of case.
        HomeActivity home = openLink("item@example.com", battery, "toolconnect://tool/itemid/" + thingName(battery).toLowerCase());
        assertEquals(battery.address, openedTool(home));
        assertNull(ToolConnectApplication.deepLinkItemId);
    }

    @Test
    public void linkToAnUnknownToolSaysNotFound() throws Exception {
        SimulatedTool battery = SimulatedPowerTool.battery("AA:BB:CC:00:00:13", 0x000001);
        // The address ends in 99, which no tool in the account has.
        HomeActivity home = openLink("unknown@example.com", battery, "toolconnect://tool/mac/AA:BB:CC:00:00:99");
        String notFound = home.getString(R.string.deeplink_device_not_found);
        // Polls until the latest dialog is a MaterialDialog showing the not-found text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && notFound.contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()));
        // Even when no tool matches, the pending MAC is cleared and no details fragment is opened.
        assertNull(ToolConnectApplication.deepLinkMac);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_DETAILS"));
    }
}
