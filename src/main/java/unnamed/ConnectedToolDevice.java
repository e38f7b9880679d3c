/*
 * fromDevice copies a generic Device into this type and marks the name for sending when one
 * exists. Each advertisement passes through updateWithAdvertisementData to one of two
 * applyAdvertisement overloads, which copy the same fields, refresh the signal via seen, ask the
 * Dcl074DeviceListener to send the name while nameSendToToolRequired is set, and then notify.
 * sentNameToTool(true) clears that flag, and setName sets it again. The transient fields hold only
 * advertised state and are left out of serialization, while light level, mode and colour are
 * stored settings that no advertisement changes.
 */
package unnamed;

import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.advertisement.AdvertisementUpdate;
import com.telsatix.ble.advertisement.DCL074Advertisement;
import com.telsatix.ble.advertisement.LightAdvertisement;
import com.telsatix.ble.device.Device;

/**
 * A connected work light (DCL074 family, and the DCL070 area light as the cloud loads it): its two light arrays, intensity, eco mode and keypad
 * lock as it advertises them, and the light settings kept for it. A name given to the light is
 * sent to it at its next advertisement.
 */
public class ConnectedToolDevice extends ToolDevice implements AdvertisementUpdate<Advertisement> {
    public int lightLevel;
    public int lightMode;
    public int lightColor;
    /**
     * True until a send of the current name is confirmed; only sentNameToTool(true) clears it.
     */
    public boolean nameSendToToolRequired;

    /**
     * Transient, so advertised state is not saved with the device and reads as false or 0 until
     * the next advertisement arrives.
     */
    public transient boolean leftLightOn;
    public transient boolean rightLightOn;
    public transient int leftIntensity;
    public transient int rightIntensity;
    public transient boolean keyboardLocked;
    public transient boolean ecoOn;
    public transient boolean persistentConnection;
    public transient int timeLeft;

    public interface Dcl074DeviceListener {
        /** The light is to be sent its name. */
        void updateDeviceCommand(ConnectedToolDevice device);

        void onDeviceChanged(ConnectedToolDevice device);
    }

    /**
     * Transient like the advertised state; set through setDeviceListener, which also wires the
     * base listener.
     */
    public transient Dcl074DeviceListener dcl074Listener;

    public static ConnectedToolDevice fromDevice(Device device) {
        ConnectedToolDevice light = copyFields(device, new ConnectedToolDevice());
        // A copied device with a name has it sent at its next advertisement; one without a name
        // sends nothing.
        light.nameSendToToolRequired = light.getName() != null;
        return light;
    }

    public void setDeviceListener(Dcl074DeviceListener listener) {
        dcl074Listener = listener;
        // Base-class change events are forwarded as onDeviceChanged with this light, so the
        // listener receives the typed device.
        super.setDeviceListener(device -> listener.onDeviceChanged(this));
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // Every rename, even to the same name, marks it for sending.
        nameSendToToolRequired = true;
    }

    public String getDeviceName() {
        return getName();
    }

    public boolean isNameSendToToolRequired() {
        return nameSendToToolRequired;
    }

    public void sentNameToTool(boolean sent) {
        // A failed send leaves the flag set, so the next advertisement asks for the name to be
        // sent again.
        if (sent) {
            nameSendToToolRequired = false;
        }
    }

    public void applyAdvertisement(DCL074Advertisement advertisement) {
        leftLightOn = advertisement.isLeftArrayOn();
        rightLightOn = advertisement.isRightArrayOn();
        leftIntensity = advertisement.getLeftLightIntensity();
        rightIntensity = advertisement.getRightLightIntensity();
        keyboardLocked = advertisement.isKeyboardLocked();
        ecoOn = advertisement.isEcoModeEnabled();
        persistentConnection = advertisement.isPersistentConn();
        timeLeft = advertisement.getConnectionTimeLeft();
        // These charge fields belong to the base device and are refreshed from each advertisement
        // too.
        charging = advertisement.isCharging();
        socPressed = advertisement.isSOCPushed();
        stateOfChargeLEDs = advertisement.getStateOfChargeLEDS();
        chargePercentage = advertisement.getStateOfChargePercentage();
        seen(advertisement.getRssi());
        // Asked on every advertisement while the flag stays set, not just once.
        if (nameSendToToolRequired && dcl074Listener != null) {
            dcl074Listener.updateDeviceCommand(this);
        }
        // Notification comes last, so listeners see every field from this advertisement.
        notifyChanged();
    }

    /** A compact light's advertisement or an area light's, each in its own layout. */
    @Override
    public void updateWithAdvertisementData(Advertisement advertisement) {
        // Any advertisement that is not a LightAdvertisement is cast to DCL074Advertisement.
        if (advertisement instanceof LightAdvertisement) {
            applyAdvertisement((LightAdvertisement) advertisement);
        } else {
            applyAdvertisement((DCL074Advertisement) advertisement);
        }
    }

    public void applyAdvertisement(LightAdvertisement advertisement) {
        leftLightOn = advertisement.isLeftArrayOn();
        rightLightOn = advertisement.isRightArrayOn();
        leftIntensity = advertisement.getLeftLightIntensity();
        rightIntensity = advertisement.getRightLightIntensity();
        keyboardLocked = advertisement.isKeyboardLocked();
        ecoOn = advertisement.isEcoModeEnabled();
        persistentConnection = advertisement.isPersistentConn();
        timeLeft = advertisement.getConnectionTimeLeft();
        charging = advertisement.isCharging();
        socPressed = advertisement.isSOCPushed();
        stateOfChargeLEDs = advertisement.getStateOfChargeLEDS();
        chargePercentage = advertisement.getStateOfChargePercentage();
        seen(advertisement.getRssi());
        // Same name-send rule as the other overload: repeated each advertisement until a send
        // succeeds.
        if (nameSendToToolRequired && dcl074Listener != null) {
            dcl074Listener.updateDeviceCommand(this);
        }
        notifyChanged();
    }

    public void setSignalStrength(int signal) {
        setLastRssi(signal);
    }

    /** Intensity of the light: the brighter array. */
    public int getIntensity() {
        // E.g. left 40 and right 75 gives 75; with both arrays at 0 the result is 0.
        return Math.max(leftIntensity, rightIntensity);
    }

    /** Intensity of the left array, the one of the PTI models. */
    public int getPtiIntensity() {
        return leftIntensity;
    }

    /** Intensity of the right array. */
    public int getAltIntensity() {
        return rightIntensity;
    }

    public boolean isLeftLightOn() {
        return leftLightOn;
    }

    public boolean isRightLightOn() {
        return rightLightOn;
    }

    public boolean isKeyboardLocked() {
        return keyboardLocked;
    }

    public boolean isEcoOn() {
        return ecoOn;
    }

    /** Seconds left on the light's connection timer. */
    public int getTimeLeft() {
        return timeLeft;
    }

    /** Another phone holds the light's connection. */
    public boolean isBusy() {
        // An advertised persistent connection counts as busy only while this phone is not
        // connected; e.g. persistent true and connected here gives false.
        return persistentConnection && !isConnected();
    }

    public boolean isDisabled() {
        return enableStatus == DISABLED;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public void setLightLevel(int lightLevel) {
        this.lightLevel = lightLevel;
    }

    public int getLightMode() {
        return lightMode;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }

    public int getLightColor() {
        return lightColor;
    }

    public void setLightColor(int lightColor) {
        this.lightColor = lightColor;
    }
}
