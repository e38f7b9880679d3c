package com.telsatix.toolconnect;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.telsatix.ble.service.BluetoothLeService;

import com.telsatix.toolconnect.tools.ToolControlFragment;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import unnamed.ToolConnectComponent;

/**
 * The app under Robolectric (picked by its name): binding BluetoothLeService hands the app a
 * service Robolectric set up. After each test the app lets go of what it started, as the end of
 * its process would: the service's binding (its scan timer), its cloud calls and the toolbox, whose
 * start holds the shared device manager, so the next test's app and tools start afresh.
 */
public class TestToolConnectApplication extends ToolConnectApplication implements TestLifecycleApplication {
    private BluetoothLeService bleService;

    @Override
    public void onCreate() {
        bleService = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BluetoothLeService.class),
                bleService.onBind(new Intent(this, BluetoothLeService.class)));
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        bleService.onUnbind(new Intent(this, BluetoothLeService.class));
        // a cloud answer still on its way ends first: its callback would start the toolbox again
        // on into the next test, where it can deadlock with that test's start
        ExecutorService cloudCalls = ((ToolConnectComponent) cognitoClient).authProvider.get().executor;
        cloudCalls.shutdown();
        try {
            cloudCalls.awaitTermination(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ((ToolConnectComponent) cognitoClient).storeProvider.get().manager.shutdown();
        // the tool screens keep their progress dialog in a static, with the screen it was made for:
        // the next test starts, as a new process does, without it
        ToolControlFragment.progressDialog = null;
    }
}
