package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telsatix.ble.support.LightConstants;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.tools.ToolControlFragment;
import com.telsatix.toolconnect.tools.ToolDetailsFragment;

/**
 * HomeActivity's screen for a work light: the tool screen (name, range, rename, locate) with the
 * light's own screens below it. The light controls and the alert settings are both kept in this
 * screen, one shown at a time, so the alert screen's identify row still reaches the controls; the
 * schedule opens as a screen of its own over this one.
 */
public class LightDetailsFragment extends ToolDetailsFragment implements ToolControlFragment.LocateCallbacks {
    public RadioGroup tabs;

    public static LightDetailsFragment newInstance(String macAddress, Runnable nameChangedCallback) {
        return withArguments(new LightDetailsFragment(), macAddress, nameChangedCallback);
    }

    public static <T extends LightDetailsFragment> T withArguments(T fragment, String macAddress, Runnable nameChangedCallback) {
        Bundle arguments = new Bundle();
        putMacAddressExtra(arguments, macAddress);
        fragment.setArguments(arguments);
        fragment.nameChangedCallback = nameChangedCallback;
        return fragment;
    }

    /**
     * The control screen shown beside the alert settings, or null for none.
     */
    public Fragment createControlScreen() {
        return LightControlFragment.newInstance(getMacAddress());
    }

    public boolean hasSchedule() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup screen = root.findViewById(R.id.tool_screen);
        View panel = inflater.inflate(R.layout.fragment_light_details, screen, false);
        screen.addView(panel);
        tabs = panel.findViewById(R.id.light_tabs);
        tabs.setOnCheckedChangeListener((group, id) -> showScreen(id));
        View scheduleButton = panel.findViewById(R.id.light_schedule_button);
        scheduleButton.setVisibility(hasSchedule() ? View.VISIBLE : View.GONE);
        scheduleButton.setOnClickListener(v -> openSchedule());
        // the controls and alert switches below the tool screen scroll into view with it on a small phone
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager screens = getChildFragmentManager();
        if (screens.findFragmentByTag(LightConstants.AREA_LIGHT_INFO_FRAGMENT) == null) {
            FragmentTransaction transaction = screens.beginTransaction();
            Fragment controls = createControlScreen();
            if (controls != null) {
                transaction.add(R.id.light_content, controls, LightConstants.AREA_LIGHT_CONTROL_FRAGMENT);
            }
            transaction.add(R.id.light_content, AlertSettingsFragment.newInstance(getMacAddress()), LightConstants.AREA_LIGHT_INFO_FRAGMENT);
            transaction.commitNow();
        }
        if (screens.findFragmentByTag(LightConstants.AREA_LIGHT_CONTROL_FRAGMENT) == null) {
            tabs.setVisibility(View.GONE);
            showScreen(R.id.light_tab_alerts);
        } else if (tabs.getCheckedRadioButtonId() == View.NO_ID) {
            tabs.check(R.id.light_tab_controls);
        } else {
            showScreen(tabs.getCheckedRadioButtonId());
        }
    }

    /**
     * Shows the controls or the alert settings and hides the other.
     */
    public final void showScreen(int tabId) {
        FragmentManager screens = getChildFragmentManager();
        Fragment controls = screens.findFragmentByTag(LightConstants.AREA_LIGHT_CONTROL_FRAGMENT);
        Fragment alerts = screens.findFragmentByTag(LightConstants.AREA_LIGHT_INFO_FRAGMENT);
        if (alerts == null || screens.isStateSaved()) {
            return;
        }
        FragmentTransaction transaction = screens.beginTransaction();
        if (controls == null || tabId == R.id.light_tab_alerts) {
            transaction.show(alerts);
            if (controls != null) {
                transaction.hide(controls);
            }
        } else {
            transaction.show(controls).hide(alerts);
        }
        transaction.commit();
    }

    /**
     * The schedule goes over this screen in the home screen's content area; leaving it comes back
     * here.
     */
    public final void openSchedule() {
        getParentFragmentManager().beginTransaction()
                .add(R.id.content_fragment, ScheduleFragment.newInstance(getMacAddress()), LightConstants.AREA_LIGHT_SCHEDULE_FRAGMENT)
                .hide(this).addToBackStack(LightConstants.AREA_LIGHT_SCHEDULE_FRAGMENT)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * Locating is handled by the screen that started it; nothing here changes with it.
     */
    @Override
    public void onLocateStarted() {
    }

    @Override
    public void onLocateDenied() {
    }
}
