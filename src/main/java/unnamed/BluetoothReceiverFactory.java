/*
 * Builds the Bluetooth setting receiver for the dependency graph. Each get reads a context from
 * its provider, asks the module's provideBluetoothReceiver for a receiver and passes the result
 * through InjectionChecks.require.
 */
package unnamed;

import android.content.Context;

import com.telsatix.toolconnect.ble.model.bluetooth.BluetoothSettingReceiver;

import javax.inject.Provider;

public final class BluetoothReceiverFactory implements Factory<BluetoothSettingReceiver> {
    public final AppModule module;
    public final Provider<Context> contextProvider;

    public BluetoothReceiverFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public BluetoothSettingReceiver get() {
        // The provider is read on every call, so a new context is fetched each time.
        return provide(module, contextProvider.get());
    }

    public static BluetoothReceiverFactory create(AppModule module, Provider<Context> contextProvider) {
        return new BluetoothReceiverFactory(module, contextProvider);
    }

    /**
     * Can be called without a factory instance when a context is already at hand.
     */
    public static BluetoothSettingReceiver provide(AppModule module, Context context) {
        return InjectionChecks.require(module.provideBluetoothReceiver(context));
    }
}
