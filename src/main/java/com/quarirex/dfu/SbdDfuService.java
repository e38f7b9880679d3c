/*
 * Runs a bound Android service that updates the firmware of one BLE device and reports progress
 * through local broadcasts and a foreground notification. A client binds, passes the toolbox
 * manager, device address and firmware catalogue, and the service chains futures: connect, work
 * out which firmware files are newer than the device's, then install them one stage after another.
 * NORDIC_APP files go through the Nordic DFU library, whose listener completes a shared
 * SettableFuture; other file types go through the device driver. Success or failure is broadcast,
 * and then the service tears itself down.
 */
package com.quarirex.dfu;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.bledevicelib.requestresponse.OtaUtil;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.SBDDeviceCallbackHelper;
import com.quarirex.toolbox.BleToolboxManager;
import com.quarirex.toolbox.Firmware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import unnamed.BroadcastManager;
import unnamed.FirmwareListHelper;
import androidx.core.app.NotificationCompat;
import unnamed.NotificationHelper;

public class SbdDfuService extends Service {
    public static final String EXTRA_PROGRESS = "EXTRA_SBD_DFU_PROGRESS";
    public static final String EXTRA_ERROR = "EXTRA_SBD_DFU_ERROR";
    /**
     * Broadcasts go out through BroadcastManager: DONE carries no extras, ERROR carries
     * EXTRA_ERROR with the exception message, and PROGRESS carries EXTRA_PROGRESS as a double
     * fraction of the whole multi-stage run.
     */
    public static final String BROADCAST_DONE = "com.quarirex.broadcast.BROADCAST_DONE";
    public static final String BROADCAST_ERROR = "com.quarirex.broadcast.BROADCAST_ERROR";
    public static final String BROADCAST_PROGRESS = "com.quarirex.broadcast.BROADCAST_PROGRESS";

    public static final String TAG = "SbdDfuService";
    public static String DFU_NOTIFICATION_CHANNEL = "sbd_dfu_notification";
    /**
     * Shared by startForeground and by every later progress, done and error update, so each one
     * replaces the same notification.
     */
    public static int NOTIFICATION_ID = 9234;

    public class SbdDfuServiceBinder extends Binder {
        /**
         * Fields must be set before start() runs, because start() reads bleToolboxManager and
         * address at once; a second call on the same service instance throws from start().
         */
        public void start(BleToolboxManager bleToolboxManager, String address, List<Firmware> firmwares) {
            SbdDfuService.this.bleToolboxManager = bleToolboxManager;
            SbdDfuService.this.notificationManagerCompat = NotificationHelper.create(SbdDfuService.this);
            SbdDfuService.this.address = address;
            SbdDfuService.this.firmwares = firmwares;
            SbdDfuService.this.start();
        }
    }


    public DfuServiceController dfuService = null;
    /**
     * Guards start() against a second concurrent update and tells stop() whether teardown is
     * needed.
     */
    public boolean started = false;
    public NotificationHelper notificationManagerCompat;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * stage is the zero-based index of the file being installed and stageCount the number of
     * files; sendProgress uses both to scale per-file percent into overall progress.
     */
    public int stage;
    public int stageCount;

    public interface SBDDfuProgressListener {
        void onProgress(int progress);
    }
    /**
     * Created per NORDIC_APP stage in doBleUpdate and completed only by dfuProgressListener, which
     * ties the Nordic library's callbacks back into the future chain.
     */
    public SettableFuture<Void> bleUpdateFuture = null;

    public BleToolboxManager<?> bleToolboxManager;
    public String address;

    public List<Firmware> firmwares;
    /**
     * The Nordic library reports events for any device, so each handler that acts first checks the
     * address case-insensitively.
     */
    public DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {

        }

        @Override
        public void onDeviceConnected(String deviceAddress) {

        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            if (!address.equalsIgnoreCase(deviceAddress)) {
                return;
            }
            sendProgress(0);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {

        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {

        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            if (!address.equalsIgnoreCase(deviceAddress)) {
                return;
            }
            sendProgress(percent);

        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {

        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {

        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {

        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            if (!address.equalsIgnoreCase(deviceAddress)) {
                return;
            }
            // Completing the future lets the next stage, or onUpdateDone, run.
            bleUpdateFuture.set(null);

        }

        @Override
        public void onDfuAborted(String deviceAddress) {

        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            if (!address.equalsIgnoreCase(deviceAddress)) {
                return;
            }
            // The library's message becomes a BleError, which travels down the chain to
            // onUpdateFailed.
            bleUpdateFuture.setException(new BleError(message));

        }
    };

    @Override
    public IBinder onBind(Intent intent) {


        // Each bind gets a fresh binder, but all of them write into this one service instance.
        return new SbdDfuServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Picks the catalogue entry that supports the device's closest known release and returns only
     * its files that would move the device forward. It throws if no entry matches either step.
     */
    public static List<Firmware.FirmwareFile> getRequiredUpdates(Map<Firmware.FirmwareFile.FIRMWARE_TYPE, Firmware.FirmwareFile.Version> deviceFirmwareVersections, List<Firmware> allFirmwares) {
        Firmware closestVersion = getClosestFirmwareVersion(allFirmwares, deviceFirmwareVersections);
        if (closestVersion == null) {
            throw new RuntimeException("OOPS!");
        }
        Firmware resolvedFirmware = null;

        List<Firmware> orderedCopy = FirmwareListHelper.orderedCopy(allFirmwares);
        //pick the first firmware in order that supports the closest version
        for (Firmware firmware : orderedCopy) {
            // The supported-version lists link a newer release to the release the device is judged
            // to be on, so the first match in FirmwareListHelper order wins.
            if (firmware.getSupportedFirmwareVersions().contains(closestVersion.getVersion())) {
                resolvedFirmware = firmware;
                break;
            }
        }

        if (resolvedFirmware == null) {
            throw new RuntimeException("OOPS!");
        }
        List<Firmware.FirmwareFile> requiredFiles = new ArrayList<>();
        for (Firmware.FirmwareFile firmwareFile : resolvedFirmware.getFirmwareFiles()) {
            // A file is kept only when its version compares strictly greater than the device's
            // version of that type; for example, a device file at 2 keeps a file at 3 and skips
            // one at 2 or 1.
            if (firmwareFile.getVersion().compareTo(deviceFirmwareVersections.get(firmwareFile.getType())) < 1) {
                //skip to prevent downgrade
                continue;
            }
            requiredFiles.add(firmwareFile);
        }
        return requiredFiles;
    }

    /**
     * Returns the first firmware, in FirmwareListHelper order, none of whose files is newer than
     * what the device reports for that type, or null if every entry has a newer file.
     */
    public static Firmware getClosestFirmwareVersion(List<Firmware> allFirmwares, Map<Firmware.FirmwareFile.FIRMWARE_TYPE, Firmware.FirmwareFile.Version> deviceFws) {
        List<Firmware> orderedCopy = FirmwareListHelper.orderedCopy(allFirmwares);
        for (Firmware firmware : orderedCopy) {
            boolean pass = true;
            for (Firmware.FirmwareFile fwf : firmware.getFirmwareFiles()) {

                // A file type missing from deviceFws gives a null here, and calling compareTo on
                // it throws NullPointerException.
                if ((deviceFws.get(fwf.getType()).compareTo(fwf.getVersion())) < 0) {
                    pass = false;
                    break;
                }
            }
            if (pass) {
                return firmware;
            }
        }
        return null;
    }

    private List resolveRequiredUpdates(Map<Firmware.FirmwareFile.FIRMWARE_TYPE, Firmware.FirmwareFile.Version> fws) {

        return getRequiredUpdates(fws, firmwares);
    }

    private ListenableFuture<List<Firmware.FirmwareFile>> fetchFirmwareFiles(UserDevice userDevice, SBDDeviceCallbackHelper callbackHelper) {
        // A device already in DFU mode skips the version query and gets only the NORDIC_APP file
        // of the last firmware in the list as a single stage.
        if (userDevice.getSbdBleDevice().isInDfuMode()) {

            List<Firmware> ordered = firmwares;



            for (Firmware.FirmwareFile firmwareFile : ordered.get(ordered.size() - 1).getFirmwareFiles()) {
                if (firmwareFile.getType() == Firmware.FirmwareFile.FIRMWARE_TYPE.NORDIC_APP) {
                    return Futures.immediateFuture(Collections.singletonList(firmwareFile));

                }
            }
            return Futures.<List<Firmware.FirmwareFile>>immediateFailedFuture(new RuntimeException("No matching file"));

        }


        // Otherwise the driver's version map is resolved on the thread pool into the list of
        // needed files.
        return userDevice.getDriver().getFirmwareVersions(userDevice).transform(new Function<Map<Firmware.FirmwareFile.FIRMWARE_TYPE, Firmware.FirmwareFile.Version>, List<Firmware.FirmwareFile>>() {
            @Override
            public List<Firmware.FirmwareFile> apply(Map<Firmware.FirmwareFile.FIRMWARE_TYPE, Firmware.FirmwareFile.Version> fws) {
                return resolveRequiredUpdates(fws);
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void done() {
        Intent i = new Intent(BROADCAST_DONE);
        BroadcastManager.getInstance(this).sendBroadcast(i);

        // Progress 100 fills the bar and marks it indeterminate, as buildForegroundNotification
        // does for any value of 100 or more.
        notificationManagerCompat.notify(NOTIFICATION_ID, buildForegroundNotification(100));
    }

    private void error(String msg) {
        Intent i = new Intent(BROADCAST_ERROR);
        i.putExtra(EXTRA_ERROR, msg);
        BroadcastManager.getInstance(this).sendBroadcast(i);
        // -1 is the error marker: the bar is drawn at 0 and indeterminate.
        notificationManagerCompat.notify(NOTIFICATION_ID, buildForegroundNotification(-1));
    }


    private void sendProgress(int progress) {
        Intent i = new Intent(BROADCAST_PROGRESS);
        // Each stage owns an equal slice, so stage 1 of 3 at 50 percent gives 1/3 + 0.5/3 = 0.5,
        // broadcast as 0.5 and shown as 50.
        double totalProgress = (((double) stage) * (1d / stageCount)) + ((progress / 100d) / (double) stageCount);
        i.putExtra(EXTRA_PROGRESS, totalProgress);
        BroadcastManager.getInstance(this).sendBroadcast(i);
        notificationManagerCompat.notify(NOTIFICATION_ID, buildForegroundNotification((int) Math.round(totalProgress * 100)));
    }

    private void start() {
        // A second start on a running service is logged at wtf level and then fails loudly rather
        // than mixing two updates.
        if (started) {
            Log.wtf(TAG, "ONLY ONE FIRMWARE UPDATE CAN BE PROCESSED AT A TIME");
            throw new RuntimeException("ONLY ONE FIRMWARE UPDATE CAN BE PROCESSED AT A TIME");
        }
        started = true;
        // The service goes foreground first, with 0 progress, so it can keep running through the
        // long update.
        startForeground(NOTIFICATION_ID, buildForegroundNotification(0));
        bleToolboxManager.enableBackgroundMode();
        // The device must already be known to the manager under this address, or the next line
        // dereferences null.
        final UserDevice userDevice = bleToolboxManager.getInstance().getDevices().get(address);
        // Each step runs on AsyncTask's pool; catching sits after onUpdateDone and turns any
        // failure into a null value, so onFinished and the teardown in stop() run on both success
        // and failure.
        userDevice.getSbdBleDevice().getConnectFuture(false)
                .transformAsync(connectionOptions -> fetchFirmwareFiles(userDevice, connectionOptions), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(updatesRequired -> runStagedUpdates(userDevice, updatesRequired), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(aVoid -> onUpdateDone(aVoid), AsyncTask.THREAD_POOL_EXECUTOR)
                .catching(Exception.class, e -> onUpdateFailed(e), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(o -> onFinished(o), AsyncTask.THREAD_POOL_EXECUTOR);

    }


    private ListenableFuture<Void> runStagedUpdates(UserDevice userDevice, List<Firmware.FirmwareFile> updatesRequired) {
        // Seeds a completed future so each file can be chained after the previous one, making
        // stages strictly sequential.
        FluentFuture result = (FluentFuture) Futures.immediateFuture(null);
        this.stageCount = updatesRequired.size();
        for (int i = 0; i < updatesRequired.size(); i++) {
            Firmware.FirmwareFile firmwareFile = updatesRequired.get(i);
            int finalI = i;
            // finalI and firmwareFile are captured per iteration, so each stage sees its own index
            // and file when it finally runs.
            result = result.transformAsync((AsyncFunction<Void, Object>) aVoid -> runStage(finalI, userDevice, firmwareFile, aVoid), AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return result;
    }

    private ListenableFuture runStage(int stageNo, UserDevice userDevice, Firmware.FirmwareFile firmwareFile, Void aVoid) {
        // Set just before the stage starts so progress callbacks from doUpdate scale against the
        // right slice.
        this.stage = stageNo;
        return doUpdate(userDevice, firmwareFile);
    }

    private Object onUpdateFailed(Exception e) {
        Log.e(TAG, "Updating firmware failed!!", e);
        error(e.getMessage());
        // Returning null converts the failure into a normal value so the chain continues.
        return null;
    }

    private Object onUpdateDone(Void aVoid) {
        done();
        return null;
    }

    private Object onFinished(Object o) {
        // stop() repeats this call when started is true.
        bleToolboxManager.disableBackgroundMode();
        stop();
        return null;
    }

    private FluentFuture<Void> doUpdate(UserDevice userDevice, Firmware.FirmwareFile updatesRequired) {
        Firmware.FirmwareFile modifiedFile = new Firmware.FirmwareFile();
        // The catalogue file name is turned into a full path under OtaUtil's firmware directory;
        // hash, type and version are copied unchanged.
        modifiedFile.setFileName(OtaUtil.getFirmwarePath(getBaseContext()) + "/" + updatesRequired.getFileName());
        modifiedFile.setHash(updatesRequired.getHash());
        modifiedFile.setType(updatesRequired.getType());
        modifiedFile.setVersion(updatesRequired.getVersion());
        if (updatesRequired.getType() == Firmware.FirmwareFile.FIRMWARE_TYPE.NORDIC_APP) {
            return doBleUpdate(userDevice, modifiedFile);
        }
        // Other file types reconnect first, through Util.retryingFutureTask with a count of 3 and
        // BleError as the error type, then hand the file to the driver, which reports percent
        // through onProgress2.
        return Util.retryingFutureTask(() ->
                        userDevice.getSbdBleDevice().getConnectFuture(false), 3
                , BleError.class).transformAsync(connectionOptions ->
                performFirmwareUpdate(userDevice, modifiedFile, connectionOptions), AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private ListenableFuture performFirmwareUpdate(UserDevice userDevice, Firmware.FirmwareFile updatesRequired, SBDDeviceCallbackHelper connectionOptions) {

        return userDevice.getDriver().doFirmwareUpdate(userDevice, updatesRequired, progress -> onProgress2(progress));
    }

    private void onProgress2(int progress) {
        sendProgress(progress);
    }

    private FluentFuture<Void> doBleUpdate(UserDevice userDevice, Firmware.FirmwareFile updatesRequired) {
        // Refuses to start while an earlier Nordic DFU future is still pending, since the single
        // shared future and listener can track only one transfer.
        if ((bleUpdateFuture != null) && !bleUpdateFuture.isDone()) {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("DFU UPDATE WAS STILL IN PROGRESS!!"));
        }
        bleUpdateFuture = SettableFuture.create();
        final DfuServiceInitiator dfuServiceInitiator = new DfuServiceInitiator(address)
                .setPacketsReceiptNotificationsEnabled(true)
                .setForceDfu(false)
                .setDisableNotification(false)
                .setForeground(true)
                .setZip(updatesRequired.getFileName())
                .setScope(DfuServiceInitiator.SCOPE_APPLICATION)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(false);
        // The listener is registered for each NORDIC_APP stage before the transfer starts so no
        // early event is missed; stop() unregisters it.
        DfuServiceListenerHelper.registerProgressListener(getBaseContext(), dfuProgressListener);
        SBDBleDevice sbdBleDevice = userDevice.getSbdBleDevice();
        FluentFuture<Void> prepareDfu = (FluentFuture) Futures.immediateFuture(null);
        // A device in normal mode must be told to enter Nordic DFU mode and then disconnected, so
        // the DFU library can connect to it itself.
        if (!sbdBleDevice.isInDfuMode()) {
            prepareDfu = sbdBleDevice.getConnectFuture(false)
                    .transformAsync(connectionOptions -> userDevice.getDriver().enterNordicDFUMode(userDevice), AsyncTask.THREAD_POOL_EXECUTOR)
                    .transformAsync(aVoid -> userDevice.getSbdBleDevice().disconnect(), AsyncTask.THREAD_POOL_EXECUTOR)
                    .transformAsync(aVoid -> {
                        // Waits a second after the disconnect before the DFU service is started.
                        Thread.sleep(1000);
                        return Futures.immediateFuture(null);
                    }, AsyncTask.THREAD_POOL_EXECUTOR);

        }
        return prepareDfu.transformAsync((AsyncFunction<Void, Void>) connectionOptions1 -> {
            // The returned future completes only when the listener sees onDfuCompleted or onError
            // for this address.
            startDfuService(dfuServiceInitiator, bleUpdateFuture, connectionOptions1);
            return bleUpdateFuture;
        }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private ListenableFuture startDfuService(DfuServiceInitiator dfuServiceInitiator, SettableFuture bleUpdateFuture, Void connectionOptions1) {
        // The returned controller is kept in dfuService.
        dfuService = dfuServiceInitiator.start(getBaseContext(), NordicDfuService.class);


        return bleUpdateFuture;
    }


    private void stop() {
        // Teardown runs only once per start: afterwards started is false and bleToolboxManager is
        // null, so a later call does only the notification cleanup and then clears the null field
        // again.
        if (started) {
            bleToolboxManager.disableBackgroundMode();
            DfuServiceListenerHelper.unregisterProgressListener(getBaseContext(), dfuProgressListener);
            stopSelf();
        }
        started = false;
        // Notification cleanup is posted to the main looper 200 ms later rather than done inline.
        new Handler(Looper.getMainLooper()).postDelayed(() -> cancelNotification(), 200);

        bleToolboxManager = null;
    }


    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(283);
    }


    private Notification buildForegroundNotification(int progress) {

        // The builder is made once and reused, so later calls change only progress and subtext.
        NotificationCompat.Builder b = notificationBuilder;
        if (b == null) {

            // From Android O a notification needs a channel; creating one that already exists is
            // harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                b = new NotificationCompat.Builder(this, DFU_NOTIFICATION_CHANNEL);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationChannel notificationChannel = new NotificationChannel(DFU_NOTIFICATION_CHANNEL, "DFU", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            } else {
                b = new NotificationCompat.Builder(this);
            }
            b.setOngoing(true);
            b.setContentTitle("DFU");
            b.setOnlyAlertOnce(true);
            b.setSmallIcon(android.R.drawable.stat_sys_download);
            b.setContentText("Updating...");
            notificationBuilder = b;
        }


        // Negative progress is clamped to 0 for the bar, and both negative and 100-or-more values
        // make the bar indeterminate.
        b.setProgress(100, progress < 0 ? 0 : progress, progress < 0 || progress >= 100);
        b.setSubText(progress + "%");

        return b.build();
    }
}
