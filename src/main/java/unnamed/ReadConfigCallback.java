package unnamed;

import android.os.CountDownTimer;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.ServiceConnector;

/**
 * Status of a config table read started when a timer ran out; the table itself arrives through
 * the read's data callback. A failed read leaves the stored tables as they were.
 */
public class ReadConfigCallback extends ServiceConnector.SimpleOperationStatusListener {
    /**
     * The timer whose end started the read.
     */
    public final CountDownTimer source;

    public ReadConfigCallback(CountDownTimer source) {
        this.source = source;
    }

    @Override
    public void onOperationFinished(boolean success) {
        if (!success) {
            AndroidLog.d("TC-LiveConfig", "Config read after " + source.getClass().getSimpleName() + " failed");
        }
    }
}
