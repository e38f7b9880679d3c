package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Reads the tool's config table again after a factory reset was written, and shows it without
 * the values the user had dragged to.
 */
public class ReadPollTimer extends ScreenTimer<DrillConfigFragment> {

    public ReadPollTimer(DrillConfigFragment fragment, long millisInFuture, long countDownInterval) {
        super(fragment, millisInFuture, countDownInterval);
    }

    @Override
    public void onEnd() {
        fragment.serviceConnector4.readConfigModeData(fragment.getMacAddress(), new ReadConfigCallback(this),
                (success, data) -> new Handler(Looper.getMainLooper()).post(() -> {
                    fragment.storeTableFromBytes(data);
                    fragment.clearFlags();
                    fragment.setCurrentTable(fragment.currentTableData);
                }));
    }
}
