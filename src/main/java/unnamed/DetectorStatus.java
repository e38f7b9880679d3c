package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.requestresponse.ProvisionUtil;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.Constants;
import com.quarirex.toolbox.BleEventConstants;
import com.quarirex.toolbox.BleToolbox;

/**
 * The connection state of one rotary laser and of the detector paired with it, as the toolbox
 * reports it. Between start and stop it watches the toolbox's connect and disconnect messages for
 * either address and sends three messages of its own through the toolbox: a connect it started
 * (the message is the connect future), the laser ready for requests, and a changed connection
 * (the message is the laser's address). Each message carries the laser's toolbox device.
 */
public class DetectorStatus implements Handler.Callback {
    public static final int MSG_PENDING_FUTURE = BleToolbox.registerCustomMessageId();
    public static final int MSG_DEVICE_READY = BleToolbox.registerCustomMessageId();
    public static final int MSG_CONNECTION_CHANGED = BleToolbox.registerCustomMessageId();

    /**
     * How long a connect may take, as for the other connects to the laser.
     */
    public static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * A laser whose advertisement came within this time counts as in range.
     */
    public static final long IN_RANGE_MS = 15000;

    public final DeviceRepository repository;
    public final String macAddress;
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    public volatile boolean started = false;

    public DetectorStatus(DeviceRepository repository, String macAddress) {
        this.repository = repository;
        this.macAddress = macAddress;
    }

    /**
     * Starts watching and, when the laser is not connected yet, connects to it. The connect starts
     * on the next turn of the main loop, after the screen that started this has added its handler.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        repository.getToolbox().addHandler(handler);
        handler.post(() -> {
            UserDevice laser = getToolDevice();
            if (started && laser != null && !isToolConnected()) {
                repository.getToolbox().sendCustomMessage(MSG_PENDING_FUTURE, getDeviceFuture(), laser);
            }
        });
    }

    public void stop() {
        started = false;
        repository.getToolbox().removeHandler(handler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != BleEventConstants.BLE_CONNECTION_OPEN && msg.what != BleEventConstants.BLE_CONNECTION_CLOSE) {
            return false;
        }
        UserDevice changed = ((BleToolbox.ToolboxMessage) msg.obj).userDevice;
        UserDevice laser = getToolDevice();
        if (changed == null || laser == null) {
            return false;
        }
        boolean isLaser = changed.getBleAddress().equalsIgnoreCase(macAddress);
        boolean isDetector = changed.getBleAddress().equalsIgnoreCase(String.valueOf(getDetectorAddress()));
        if (!isLaser && !isDetector) {
            return false;
        }

        repository.getToolbox().sendCustomMessage(MSG_CONNECTION_CHANGED, macAddress, laser);
        // While the screen shows, the laser is kept connected: a dropped link (the diagnostics page
        // and the power command close it) is opened again, so its status and alerts come back.
        if (isLaser && msg.what == BleEventConstants.BLE_CONNECTION_CLOSE) {
            handler.post(() -> {
                if (started && !isToolConnected()) {
                    repository.getToolbox().sendCustomMessage(MSG_PENDING_FUTURE, getDeviceFuture(), laser);
                }
            });
        }
        // The laser takes requests once its connect callbacks have run, not at the connect itself.
        if (isLaser && msg.what == BleEventConstants.BLE_CONNECTION_OPEN) {
            getDeviceFuture().transform(device -> {
                if (started) {
                    repository.getToolbox().sendCustomMessage(MSG_DEVICE_READY, null, laser);
                }
                return null;
            }, Constants.directExecutor);
        }
        return true;
    }

    /**
     * The laser, connected; a connect is started when there is none.
     */
    public FluentFuture<RequestResponseDevice> getDeviceFuture() {
        return connect(getToolDevice());
    }

    public FluentFuture<RequestResponseDevice> deviceFuture() {
        return getDeviceFuture();
    }

    /**
     * The detector paired with the laser, connected; fails when none is paired.
     */
    public FluentFuture<RequestResponseDevice> getDetectorDevice() {
        return connect(findDevice(getDetectorAddress()));
    }

    public boolean isToolConnected() {
        return isConnected(getToolDevice());
    }

    public boolean isDetectorConnected() {
        return isConnected(findDevice(getDetectorAddress()));
    }

    public boolean isConnected() {
        return isToolConnected();
    }

    /**
     * Connected, or advertising within the last IN_RANGE_MS.
     */
    public boolean isInRange() {
        UserDevice laser = getToolDevice();
        return isToolConnected() || (laser != null && System.currentTimeMillis() - laser.getLastSeen() < IN_RANGE_MS);
    }

    public final UserDevice getToolDevice() {
        return findDevice(macAddress);
    }

    public final String getDetectorAddress() {
        ToolDevice tool = repository.getDevice(macAddress);
        return tool == null ? null : tool.getDetectorAddress();
    }

    public final UserDevice findDevice(String address) {
        return address == null ? null : repository.findUserDevice(address);
    }

    public static boolean isConnected(UserDevice device) {
        return device != null && device.getSbdBleDevice() != null && device.getSbdBleDevice().isConnected();
    }

    public static FluentFuture<RequestResponseDevice> connect(UserDevice device) {
        SBDBleDevice bleDevice = device == null ? null : device.getSbdBleDevice();
        if (!(bleDevice instanceof RequestResponseDevice)) {
            return FluentFuture.from(Futures.immediateFailedFuture(new BleError("No request/response device")));
        }
        // a commissioned laser's commands need the session its provisioning tokens open
        return bleDevice.getConnectFuture(false, CONNECT_TIMEOUT_MS)
                .transformAsync(helper -> device.getTokens() == null || device.getTokens().userToken == null ? Futures.immediateFuture(null)
                        : ProvisionUtil.safeConnect((RequestResponseDevice) bleDevice, device.getTokens()), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(helper -> (RequestResponseDevice) bleDevice, Constants.directExecutor);
    }
}
