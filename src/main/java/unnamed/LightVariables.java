package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;

/**
 * What a light answers to a schedule read or write: the schedule bytes it holds (empty when it
 * sent none).
 */
public class LightVariables {
    public final byte[] lightSchedule;

    public LightVariables(byte[] lightSchedule) {
        this.lightSchedule = lightSchedule;
    }

    public byte[] getLightSchedule() {
        return lightSchedule;
    }

    /**
     * Hands a light operation's outcome on to a callback: the bytes the service delivers (with or
     * right after the end) are kept, then on the main thread success passes them on and failure
     * calls onFailure.
     */
    public static ServiceConnector.OperationStatusListener listener(ServiceCallback<LightVariables> callback) {
        return new ServiceConnector.OperationStatusListener() {
            public byte[] received = new byte[0];

            @Override
            public void onOperationFinished(byte[] result) {
                if (result != null) {
                    received = result;
                }
            }

            @Override
            public void onOperationFinished(boolean success) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (success) {
                        callback.onSuccess(new LightVariables(received));
                    } else {
                        callback.onFailure();
                    }
                });
            }
        };
    }
}
