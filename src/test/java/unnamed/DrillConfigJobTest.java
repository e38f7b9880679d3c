package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.tools.ToolDetailsFragment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedPowerTool;

/** The drill's config screen as the drill's tool screen opens it: the connector, config mode and the simulated drill. */
@RunWith(RobolectricTestRunner.class)
public class DrillConfigJobTest extends AppDriver {

    @Test
    public void theConfigScreenSavesRevertsAndRestoresTheDrillsFactorySettings() throws Exception {
        SimulatedPowerTool drill = commissioned("AA:BB:CC:00:03:41", 0xFE0301);
        short[] speeds = ConfigUtil.speedTableForMode(drill.pti);
        drill.configTables[1][1] = (byte) (speeds[3] >> 8);
        drill.configTables[1][2] = (byte) speeds[3];
        HomeActivity home = home("drill@example.com", drill);
        DrillConfigFragment config = (DrillConfigFragment) openConfig(home, drill);
        // table 1 shows with the drill's speed
        assertEquals(R.id.button_bar_config1_conf, config.tableGroup.getCheckedRadioButtonId());
        assertEquals(3, config.speedSeekBar.getProgress());

        // speed and brightness changed, then saved: the drill keeps them, and the screen reads them back
        drag(config.speedSeekBar, 5);
        SimulatedAir.runUntil(() -> !config.configBusy);
        drag(config.brightnessSeekBar, 4);
        SimulatedAir.runUntil(() -> !config.configBusy);
        config.saveButton.performClick();
        SimulatedAir.runUntil(() -> new ConfigUtil(drill.configTables[1]).findSpeedIndexWithTable(drill.pti, 1) == 5
                && new ConfigUtil(drill.configTables[1]).readBrightnessPercent() == 4);
        SimulatedAir.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(config.getString(R.string.label_save), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_message)).getText().toString());
        waitFor(() -> config.currentTableData.findSpeedIndexWithTable(drill.pti, 1) == 5);

        // further changes of speed and LED, reverted with Reset: the screen and the drill are back at the saved values
        config.getView().findViewById(R.id.led_brightness_conf).performClick();
        drag(config.brightnessSeekBar, 9);
        SimulatedAir.runUntil(() -> !config.configBusy);
        config.getView().findViewById(R.id.tool_speed_conf).performClick();
        drag(config.speedSeekBar, 1);
        SimulatedAir.runUntil(() -> !config.configBusy);
        config.resetButton.performClick();
        SimulatedAir.runUntil(() -> !config.configBusy);
        assertEquals(5, config.speedSeekBar.getProgress());
        assertEquals(4, config.brightnessSeekBar.getProgress());
        assertEquals(5, new ConfigUtil(drill.liveTables[1]).findSpeedIndexWithTable(drill.pti, 1));
        assertEquals(4, new ConfigUtil(drill.liveTables[1]).readBrightnessPercent());

        // factory reset, then saved: the drill holds the factory table and the screen shows its speed
        config.resetRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ConfirmDialog) home.getFragmentManager().findFragmentByTag("FACTORY_RESET")).getView().findViewById(R.id.dialog_positive).performClick();
        byte[] factory = ConfigPayloads.firstResetPayload(1, drill.pti);
        int factorySpeed = new ConfigUtil(factory).findSpeedIndexWithTable(drill.pti, 1);
        waitFor(() -> config.speedSeekBar.getProgress() == factorySpeed);
        ConfigUtil shown = config.tableOneData;
        config.saveButton.performClick();
        waitFor(() -> Arrays.equals(factory, drill.configTables[1]));
        // the screen reads the saved tables back and still shows the factory speed
        waitFor(() -> config.tableOneData != shown);
        SimulatedAir.settle();
        assertEquals(factorySpeed, config.speedSeekBar.getProgress());
    }

    @Test
    public void anImpactDriversConfigScreenSavesAChangedBrightness() throws Exception {
        SimulatedPowerTool driver = commissioned("AA:BB:CC:00:04:01", 0xFE0401);
        DrillConfigFragment config = (DrillConfigFragment) openConfig(home("impact@example.com", driver), driver);
        drag(config.brightnessSeekBar, 7);
        SimulatedAir.runUntil(() -> !config.configBusy);
        ConfigUtil shown = config.tableOneData;
        config.saveButton.performClick();
        SimulatedAir.runUntil(() -> new ConfigUtil(driver.configTables[1]).readBrightnessPercent() == 7);
        // the screen reads the saved tables back
        waitFor(() -> config.tableOneData != shown);
        SimulatedAir.settle();
    }

    @Test
    public void aMidRangeImpactDriversLiveConfigScreenSavesAChangedBrightness() throws Exception {
        SimulatedPowerTool driver = commissioned("AA:BB:CC:00:04:12", 0xFE0412);
        System.arraycopy(ConfigUtil.delaySecondsBytes(3), 0, driver.configTables[1], 5, 3);
        ToolLiveConfigFragment config = (ToolLiveConfigFragment) openConfig(home("driver@example.com", driver), driver);
        // each tab opens with the driver's table, right after the first read
        for (int tab : new int[] {R.id.live_tab_speed, R.id.live_tab_delay, R.id.live_tab_brightness}) {
            config.getView().findViewById(tab).performClick();
        }
        assertEquals(3, config.delaySlider.getProgress());
        drag(config.brightnessSlider, 6);
        SimulatedAir.runUntil(() -> !config.configInFlight);
        ConfigUtil shown = config.configTable1;
        config.saveButton.performClick();
        SimulatedAir.runUntil(() -> new ConfigUtil(driver.configTables[1]).readBrightnessPercent() == 6);
        // the driver keeps its LED delay
        assertEquals(3, new ConfigUtil(driver.configTables[1]).findDelayIndex());
        // the screen reads the saved tables back
        waitFor(() -> config.configTable1 != shown);
        SimulatedAir.settle();
        // a further change reverted: table 1 stays checked
        drag(config.brightnessSlider, 2);
        SimulatedAir.runUntil(() -> !config.configInFlight);
        config.revertButton.performClick();
        SimulatedAir.settle();
        assertEquals(config.tableToRadioId(1), config.tableRadioGroup.getCheckedRadioButtonId());
        // a change on table 1, then table 2 tapped: saving at the prompt saves table 1
        drag(config.brightnessSlider, 8);
        SimulatedAir.runUntil(() -> !config.configInFlight);
        config.getView().findViewById(config.tableToRadioId(2)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ConfirmDialog) config.getActivity().getFragmentManager().findFragmentByTag("SAVE_PROMPT")).getView().findViewById(R.id.dialog_positive).performClick();
        SimulatedAir.runUntil(() -> new ConfigUtil(driver.configTables[1]).readBrightnessPercent() == 8);
        // and a later change saves with Save
        waitFor(() -> config.configTable1 != null && config.configTable1.readBrightnessPercent() == 8);
        SimulatedAir.settle();
        drag(config.brightnessSlider, 3);
        SimulatedAir.runUntil(() -> !config.configInFlight);
        config.saveButton.performClick();
        SimulatedAir.runUntil(() -> new ConfigUtil(driver.configTables[1]).readBrightnessPercent() == 3);
        waitFor(() -> config.configTable1.readBrightnessPercent() == 3);
        SimulatedAir.settle();
    }

    @Test
    public void aMidRangeImpactDriversLiveConfigScreenOutlivesTurningThePhone() throws Exception {
        SimulatedPowerTool driver = commissioned("AA:BB:CC:00:04:13", 0xFE0412);
        // the driver's LED set bright
        driver.configTables[1][3] = (byte) 0xFF;
        driver.configTables[1][4] = 0x7F;
        // granted, so that no location prompt is up as the phone turns
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeviceTypeNames.requiredPermissions);
        ToolLiveConfigFragment config = (ToolLiveConfigFragment) openConfig(home("turn@example.com", driver), driver);
        int brightness = config.brightnessSlider.getProgress();
        // the phone turned on each tab: the screen comes back on that tab and reads the driver again
        for (int tab : new int[] {R.id.live_tab_speed, R.id.live_tab_delay, R.id.live_tab_brightness}) {
            config.getView().findViewById(tab).performClick();
            config.getActivity().recreate();
            shadowOf(Looper.getMainLooper()).idle();
            HomeActivity turned = (HomeActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                    .stream().filter(HomeActivity.class::isInstance).findFirst().get();
            ToolLiveConfigFragment restored = (ToolLiveConfigFragment) turned.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            assertEquals(tab, restored.mainRadioGroup.getCheckedRadioButtonId());
            waitFor(() -> restored.storedTables[1] != null);
            SimulatedAir.settle();
            config = restored;
        }
        // the driver's own brightness, not the empty sliders of the screen as it came back
        assertEquals(brightness, config.brightnessSlider.getProgress());
        // a brightness change still reaches the driver, and Save keeps it
        drag(config.brightnessSlider, 6);
        ToolLiveConfigFragment shown = config;
        SimulatedAir.runUntil(() -> !shown.configInFlight);
        config.saveButton.performClick();
        SimulatedAir.runUntil(() -> new ConfigUtil(driver.configTables[1]).readBrightnessPercent() == 6);
        SimulatedAir.settle();
    }

    /** A drill or impact driver in range that another phone commissioned. */
    private static SimulatedPowerTool commissioned(String address, int pti) {
        SimulatedPowerTool tool = SimulatedAir.add(SimulatedPowerTool.drill(address, pti));
        tool.commissioned = true;
        tool.password = "PASS1234".getBytes(StandardCharsets.US_ASCII);
        return tool;
    }

    /** Configure on the tool's screen, with the tool's button pressed when it asks: the config screen once it read the tables. */
    private static Fragment openConfig(HomeActivity home, SimulatedPowerTool tool) throws Exception {
        ToolDetailsFragment toolScreen = (ToolDetailsFragment) openTheTool(home);
        toolScreen.getView().findViewById(R.id.tool_config_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment config = home.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // the tool waits for its button to be pressed before it enters config mode
        waitFor(() -> tool.configState == 1);
        tool.pressButton();
        SimulatedAir.runUntil(() -> config instanceof DrillConfigFragment ? ((DrillConfigFragment) config).tableOneData != null
                : ((ToolLiveConfigFragment) config).storedTables[1] != null);
        SimulatedAir.settle();
        return config;
    }
}
