package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.tools.ToolDetailsFragment;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedPowerTool;

/** The drill's config screen as the drill's tool screen opens it: the connector, config mode and the simulated drill. */
@RunWith(RobolectricTestRunner.class)
public class DrillConfigJobTest extends AppDriver {

    @Test
    public void theConfigScreenReadsTheDrillsTablesAndSavesAChangedSpeed() throws Exception {
        SimulatedPowerTool drill = SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:03:41", 0xFE0301));
        drill.commissioned = true;
        drill.password = "PASS1234".getBytes(StandardCharsets.US_ASCII);
        short[] speeds = ConfigUtil.speedTableForMode(drill.pti);
        drill.configTables[1][1] = (byte) (speeds[3] >> 8);
        drill.configTables[1][2] = (byte) speeds[3];
        HomeActivity home = home("drill@example.com", drill);
        FragmentManager screens = home.getSupportFragmentManager();
        ToolDetailsFragment toolScreen = (ToolDetailsFragment) openTheTool(home);
        toolScreen.getView().findViewById(R.id.tool_config_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DrillConfigFragment config = (DrillConfigFragment) screens.findFragmentById(R.id.content_fragment);
        // the drill waits for its button to be pressed before it enters config mode
        waitFor(() -> drill.configState == 1);
        drill.pressButton();
        SimulatedAir.runUntil(() -> config.tableOneData != null);
        SimulatedAir.settle();
        // table 1 shows with the drill's speed
        assertEquals(R.id.button_bar_config1_conf, config.tableGroup.getCheckedRadioButtonId());
        assertEquals(3, config.speedSeekBar.getProgress());

        // the speed slider let go at another step, then saved
        config.speedSeekBar.setProgress(5);
        config.applySpeed(config.toolModel, 5);
        SimulatedAir.runUntil(() -> !config.configBusy);
        config.saveButton.performClick();
        SimulatedAir.runUntil(() -> drill.configTables[1][1] == (byte) (speeds[5] >> 8) && drill.configTables[1][2] == (byte) speeds[5]);
        // the drill reports the tables kept: the screen tells so
        SimulatedAir.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(config.getString(R.string.label_save), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_message)).getText().toString());
    }
}
