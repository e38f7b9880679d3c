/*
 * Builds BLE operations for tools, batteries and lights and starts them on a connected BLE
 * service. Each public method checks its arguments with Checks, builds an operation from the
 * connector's bleService and the device, reads the device MAC address, and hands all of it to one
 * of two starters. startOperation wraps the listeners in a ForwardingOperationListener.
 * startTrackedOperation wraps them in an OperationCompletionListener and also calls the
 * connector's operationListener.onStart. Both starters set the connector's
 * operationRunner.mIsExecuting flag before onStart, so the connector is the state that every call
 * shares.
 */
package unnamed;

import com.telsatix.ble.operation.ConfigDataRead;
import com.telsatix.ble.operation.ConfigDataReadDrills;
import com.telsatix.ble.operation.ConfigDataUpdate;
import com.telsatix.ble.operation.EnableConfigMode;
import com.telsatix.ble.operation.EnableConfigModeDrills;
import com.telsatix.ble.operation.IdentifyOperationLcBlem;
import com.telsatix.ble.operation.LentOperation;
import com.telsatix.ble.operation.LightReadScheduleOperationNew;
import com.telsatix.ble.operation.LightScheduleOperationNew;
import com.telsatix.ble.operation.Operation;
import com.telsatix.ble.operation.ToolDiagnosticOperation;
import com.telsatix.ble.operation.WriteOperationNew;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.android.log.AndroidLog;

import java.util.ArrayList;

/**
 * Holds no state of its own. Callers reach the operations through the static instance, a
 * DeviceCommands built with a null ConstructorMarker.
 */
public final class DeviceOperations {

    // Shared instance of the BLE operation logic
    public static final DeviceCommands instance = new DeviceCommands(null);

    /**
     * Logic for executing BLE operations.
     */
    public static final class DeviceCommands {
        /**
         * DeviceCommands has no fields, so every method works only on the arguments it is given,
         * and one shared instance is enough.
         */
        public DeviceCommands() {
        }

        /**
         * Ignores the marker and delegates to the no-argument constructor; the shared instance
         * passes null here.
         */
        public DeviceCommands(ConstructorMarker marker) {
            this();
        }

        /**
         * Helper to start a basic operation without progress tracking.
         */
        public void startOperation(
                BleServiceConnector bleServiceConnector,
                String macAddress,
                Operation operation,
                ServiceConnector.OperationStatusListener statusListener,
                Operation.Listener callbackListener
        ) {
            // The listener is attached before onStart, so the wrapper is in place from the
            // operation's first step. This wrapper takes the connector, then the callback
            // listener, then the status listener; OperationCompletionListener takes the last two
            // in the reverse order.
            operation.setListener(new ForwardingOperationListener(bleServiceConnector, callbackListener, statusListener));
            // Marks the connector's runner as busy before the operation starts. Nothing in this
            // class sets the flag back to false.
            bleServiceConnector.operationRunner.mIsExecuting = true;
            // Unlike startTrackedOperation, this path starts the operation without first calling
            // the connector's operationListener.onStart.
            operation.onStart(macAddress);

            // Logged only after onStart has returned, tagged to mark the path that has no progress
            // tracking.
            AndroidLog.d("Silent", "  BLE Operation Call with no progress");
        }

        /**
         * Helper to start an operation with progress tracking.
         */
        public void startTrackedOperation(
                BleServiceConnector bleServiceConnector,
                String macAddress,
                Operation operation,
                ServiceConnector.OperationStatusListener statusListener,
                Operation.Listener callbackListener
        ) {
            // Unlike the forwarding wrapper, this one takes the status listener before the
            // callback listener. callbackListener may be null here: disablePowerTool,
            // enablePowerTool, identifyLight and identifyDevice all pass null.
            operation.setListener(new OperationCompletionListener(bleServiceConnector, statusListener, callbackListener));
            // The flag is set before the connector's listener is notified, so it already reads
            // true while that listener's onStart runs.
            bleServiceConnector.operationRunner.mIsExecuting = true;

            // The connector's own listener hears that an operation is starting before the device
            // operation begins; this call is what sets the tracked path apart.
            bleServiceConnector.operationListener.onStart();

            // The operation starts last, after the flag and the start notice are in place.
            operation.onStart(macAddress);
        }


        // --- Public Operations ---

        public void readConfigData(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callbackListener
        ) {
            // Reads the device configuration with ConfigDataRead on the untracked path. The status
            // listener is not passed through checkParam, so a null listener goes to the forwarding
            // wrapper unchanged.
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(callbackListener, "callbackListener");

            // The service is taken from the connector without its own check and given to the
            // operation as it is.
            BluetoothLeService bluetoothLeService = bluetoothLeServiceConnector.bleService;

            Operation operation = new ConfigDataRead(bluetoothLeService, batteryDevice);

            String macAddress = batteryDevice.getMacAddress();
            // The address goes through checkValue before the starter is called. If the check
            // throws, the runner flag stays as it was and no operation starts.
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            startOperation(bluetoothLeServiceConnector, macAddress, operation, listener, callbackListener);
        }

        /**
         * Starts a write operation that the caller built, on the tracked path. All five arguments,
         * the callback included, go through checkParam first.
         */
        public void startWriteOperation(
                BleServiceConnector bluetoothLeServiceConnector,
                String macAddress,
                WriteOperationNew operationNew,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callback
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(macAddress, "macAddress");
            Checks.checkParam(operationNew, "operationNew");
            Checks.checkParam(listener, "listener");
            Checks.checkParam(callback, "callback");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operationNew, listener, callback);
        }

        /**
         * Queries loan data with a LentOperation built from the string "lent_info", on the
         * untracked path. reclaimLentTool and lendTool use the same operation class with other
         * arguments.
         */
        public void requestLentInfo(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callbackListener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(callbackListener, "callbackListener");

            BluetoothLeService bluetoothLeService = bluetoothLeServiceConnector.bleService;
            LentOperation operation = new LentOperation(bluetoothLeService, batteryDevice, "lent_info");

            String macAddress = batteryDevice.getMacAddress();
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            startOperation(bluetoothLeServiceConnector, macAddress, operation, listener, callbackListener);
        }

        /**
         * Runs EnableConfigMode on the untracked path. enableConfigModeForDrills follows the same
         * steps with EnableConfigModeDrills.
         */
        public void enableConfigMode(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callbackListener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(callbackListener, "callbackListener");

            BluetoothLeService bluetoothLeService = bluetoothLeServiceConnector.bleService;
            Operation operation = new EnableConfigMode(bluetoothLeService, batteryDevice);

            String macAddress = batteryDevice.getMacAddress();
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            startOperation(bluetoothLeServiceConnector, macAddress, operation, listener, callbackListener);
        }

        /**
         * Writes false to the "enable" characteristic of the "power_tool" service; enablePowerTool
         * differs only in writing true. This method takes no callback listener, so it passes null
         * to startTrackedOperation.
         */
        public void disablePowerTool(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                ServiceConnector.OperationStatusListener listener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(listener, "listener");

            BluetoothLeService bluetoothLeService = bluetoothLeServiceConnector.bleService;
            WriteOperationNew operationNew = new WriteOperationNew.Builder()
                    .setService(bluetoothLeService)
                    .setDevice(batteryDevice)
                    .setServiceIdName("power_tool")
                    .setCharacteristicName("enable")
                    .setPayload(false)
                    .build();

            String macAddress = batteryDevice.getMacAddress();
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            // The built operation goes through the same checkValue call as the address, before
            // anything is started.
            Checks.checkValue(operationNew, "operationNew");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operationNew, listener, null);
        }

        /**
         * Writes true to the same "power_tool" "enable" characteristic that disablePowerTool sets
         * to false. The flow is otherwise identical, including the null callback.
         */
        public void enablePowerTool(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                ServiceConnector.OperationStatusListener listener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(listener, "listener");

            BluetoothLeService bluetoothLeService = bluetoothLeServiceConnector.bleService;
            WriteOperationNew operationNew = new WriteOperationNew.Builder()
                    .setService(bluetoothLeService)
                    .setDevice(batteryDevice)
                    .setServiceIdName("power_tool")
                    .setCharacteristicName("enable")
                    .setPayload(true)
                    .build();

            String macAddress = batteryDevice.getMacAddress();
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            Checks.checkValue(operationNew, "operationNew");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operationNew, listener, null);
        }

        /**
         * Reclaims a lent tool with a LentOperation built from the string "reclaim". Unlike
         * requestLentInfo, it runs on the tracked path and also requires a status listener.
         */
        public void reclaimLentTool(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callbackListener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(listener, "listener");
            Checks.checkParam(callbackListener, "callbackListener");

            LentOperation operation = new LentOperation(bluetoothLeServiceConnector.bleService, batteryDevice, "reclaim");
            String macAddress = batteryDevice.getMacAddress();
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operation, listener, callbackListener);
        }

        /**
         * Builds the loan with the six-argument LentOperation constructor, which adds the borrower
         * name, the device's model number, the end time and the permanent flag.
         */
        public void lendTool(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                String loanToName,
                long loanEndTime,
                boolean isPermanentLoan,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callbackListener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(loanToName, "loanToName");
            Checks.checkParam(listener, "listener");
            Checks.checkParam(callbackListener, "callbackListener");

            BluetoothLeService bluetoothLeService = bluetoothLeServiceConnector.bleService;
            // The model number is read from the device without a check and handed to the operation
            // as it is.
            String modelNumber = batteryDevice.getModelNumber();

            // loanEndTime and isPermanentLoan are passed through unchecked, so any long value,
            // zero or negative included, reaches the operation.
            LentOperation operation = new LentOperation(
                    bluetoothLeService,
                    batteryDevice,
                    loanToName,
                    modelNumber,
                    loanEndTime,
                    isPermanentLoan
            );

            String macAddress = batteryDevice.getMacAddress();
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operation, listener, callbackListener);
        }

        /**
         * Writes an empty byte array to the "identify" characteristic of the "light" service.
         * Because the payload is empty, the service and characteristic names are all that set this
         * write apart from the identify writes in identifyDevice.
         */
        public void identifyLight(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice lightDevice,
                ServiceConnector.OperationStatusListener listener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(lightDevice, "lightDevice");
            Checks.checkParam(listener, "listener");

            WriteOperationNew operationNew = new WriteOperationNew.Builder()
                    .setService(bluetoothLeServiceConnector.bleService)
                    .setDevice(lightDevice)
                    .setServiceIdName("light")
                    .setCharacteristicName("identify")
                    .setPayloadData(new byte[]{})
                    .build();

            String macAddress = lightDevice.getMacAddress();
            Checks.checkValue(macAddress, "lightDevice.macAddress");

            Checks.checkValue(operationNew, "operationNew");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operationNew, listener, null);
        }

        /**
         * Chooses the identify operation by the device's product type index. One index writes to
         * the "tag" service, a second uses IdentifyOperationLcBlem, and every other index writes
         * to the "power_tool" service.
         */
        public void identifyDevice(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                ServiceConnector.OperationStatusListener listener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(listener, "listener");

            Operation operation;
            // The identify command depends on the kind of device
            switch (batteryDevice.getProductTypeIndex()) {
                // A builder write with an empty payload, aimed at the "tag" service.
                case 16646657:
                    operation = new WriteOperationNew.Builder()
                            .setService(bluetoothLeServiceConnector.bleService)
                            .setDevice(batteryDevice)
                            .setServiceIdName("tag")
                            .setCharacteristicName("identify")
                            .setPayloadData(new byte[]{})
                            .build();
                    Checks.checkValue(operation, "WriteOperationNew.Builde\u2026                 .build()");
                    break;
                // Only this branch runs bleService through checkValue. The other two branches hand
                // it to the builder without a check.
                case 16646658: {
                    BluetoothLeService bluetoothLeService = bluetoothLeServiceConnector.bleService;
                    Checks.checkValue(bluetoothLeService, "bluetoothLeServiceConnector.mService");
                    operation = new IdentifyOperationLcBlem(bluetoothLeService, batteryDevice);
                    break;
                }
                // Any index other than the two cases, zero included, falls back to the power-tool
                // identify write.
                default:
                    operation = new WriteOperationNew.Builder()
                            .setService(bluetoothLeServiceConnector.bleService)
                            .setDevice(batteryDevice)
                            .setServiceIdName("power_tool")
                            .setCharacteristicName("identify")
                            .setPayloadData(new byte[]{})
                            .build();
                    Checks.checkValue(operation, "WriteOperationNew.Builde\u2026                 .build()");
                    break;
            }

            String macAddress = batteryDevice.getMacAddress();
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            // Whichever branch ran, the operation starts on the tracked path with a null callback
            // listener.
            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operation, listener, null);
        }

        /**
         * Follows the same steps as readConfigData but uses ConfigDataReadDrills. Here too the
         * status listener is not checked.
         */
        public void readConfigDataDrills(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callbackListener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(callbackListener, "callbackListener");

            BluetoothLeService bluetoothLeService = bluetoothLeServiceConnector.bleService;
            ConfigDataReadDrills operation = new ConfigDataReadDrills(bluetoothLeService, batteryDevice);

            String macAddress = batteryDevice.getMacAddress();
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            startOperation(bluetoothLeServiceConnector, macAddress, operation, listener, callbackListener);
        }


        /**
         * Follows the same steps as enableConfigMode but uses EnableConfigModeDrills, on the
         * untracked path, and again leaves the status listener unchecked.
         */
        public void enableConfigModeForDrills(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callbackListener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(callbackListener, "callbackListener");

            BluetoothLeService bluetoothLeService = bluetoothLeServiceConnector.bleService;
            Operation operation = new EnableConfigModeDrills(bluetoothLeService, batteryDevice);

            String macAddress = batteryDevice.getMacAddress();
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            startOperation(bluetoothLeServiceConnector, macAddress, operation, listener, callbackListener);
        }

        /**
         * Sends a schedule that the caller has already split into chunks, using
         * LightScheduleOperationNew, to "schedule_active" of the "area_light" service.
         * repetitionAdder is passed on without a range check.
         */
        public void uploadLightSchedule(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice device,
                ArrayList<byte[]> chunkedBytes,
                int repetitionAdder,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callback
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(device, "device");
            Checks.checkParam(chunkedBytes, "chunkedBytes");
            Checks.checkParam(listener, "listener");
            Checks.checkParam(callback, "callback");

            // setDisconnect(false) is set explicitly here, as in the other light writes.
            // identifyLight and the power-tool writes leave it at the builder's default.
            LightScheduleOperationNew operationNew = new LightScheduleOperationNew.Builder()
                    .setService(bluetoothLeServiceConnector.bleService)
                    .setDevice(device)
                    .setServiceIdName("area_light")
                    .setCharacteristicName("schedule_active")
                    .setChunkedBytes(chunkedBytes)
                    .setRepetitionAdder(repetitionAdder)
                    .setDisconnect(false)
                    .build();

            String macAddress = device.getMacAddress();
            Checks.checkValue(macAddress, "device.macAddress");

            Checks.checkValue(operationNew, "operationNew");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operationNew, listener, callback);
        }

        /**
         * Writes a whole schedule as a single payload to the same "area_light" characteristic that
         * uploadLightSchedule fills in chunks, on the tracked path.
         */
        public void setAreaLightSchedule(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice device,
                byte[] data,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callback
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(device, "device");
            Checks.checkParam(data, "data");
            Checks.checkParam(listener, "listener");
            Checks.checkParam(callback, "callback");

            WriteOperationNew operationNew = new WriteOperationNew.Builder()
                    .setService(bluetoothLeServiceConnector.bleService)
                    .setDevice(device)
                    .setServiceIdName("area_light")
                    .setCharacteristicName("schedule_active")
                    .setPayloadData(data)
                    .setDisconnect(false)
                    .build();

            String macAddress = device.getMacAddress();
            Checks.checkValue(macAddress, "device.macAddress");

            Checks.checkValue(operationNew, "operationNew");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operationNew, listener, callback);
        }

        /**
         * Writes the caller's bytes unchanged to "intensity_both_sides" of the "light" service.
         * The bytes are checked only by checkParam.
         */
        public void setIntensityBothSides(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice device,
                byte[] data,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callback
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(device, "device");
            Checks.checkParam(data, "data");
            Checks.checkParam(listener, "listener");
            Checks.checkParam(callback, "callback");

            WriteOperationNew operationNew = new WriteOperationNew.Builder()
                    .setService(bluetoothLeServiceConnector.bleService)
                    .setDevice(device)
                    .setServiceIdName("light")
                    .setCharacteristicName("intensity_both_sides")
                    .setPayloadData(data)
                    .setDisconnect(false)
                    .build();

            String macAddress = device.getMacAddress();
            Checks.checkValue(macAddress, "device.macAddress");

            Checks.checkValue(operationNew, "operationNew");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operationNew, listener, callback);
        }

        /**
         * ToolDiagnosticOperation takes the device first and the service second, the reverse of
         * the other operation constructors in this class.
         */
        public void runToolDiagnostic(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callbackListener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(listener, "listener");
            Checks.checkParam(callbackListener, "callbackListener");

            ToolDiagnosticOperation operation = new ToolDiagnosticOperation(batteryDevice, bluetoothLeServiceConnector.bleService);
            String macAddress = batteryDevice.getMacAddress();
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operation, listener, callbackListener);
        }

        public void sendLightPayload(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice device,
                byte[] payLoad,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callback
        ) {
            // Uses "eco_mode" as the characteristic and delegates to the six-argument overload.
            sendLightPayload(bluetoothLeServiceConnector, device, "eco_mode", payLoad, listener, callback);
        }

        /** Writes the payload to the light's characteristic of that name. */
        public void sendLightPayload(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice device,
                String characteristicName,
                byte[] payLoad,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callback
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(device, "device");
            Checks.checkParam(payLoad, "payLoad");
            Checks.checkParam(listener, "listener");
            Checks.checkParam(callback, "callback");

            // characteristicName is the only argument that skips checkParam; it goes to the
            // builder as given.
            WriteOperationNew operationNew = new WriteOperationNew.Builder()
                    .setService(bluetoothLeServiceConnector.bleService)
                    .setDevice(device)
                    .setServiceIdName("light")
                    .setCharacteristicName(characteristicName)
                    .setPayloadData(payLoad)
                    .setDisconnect(false)
                    .build();

            String macAddress = device.getMacAddress();
            Checks.checkValue(macAddress, "device.macAddress");

            Checks.checkValue(operationNew, "operationNew");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operationNew, listener, callback);
        }

        /**
         * Writes the single byte 1 to the "virtualButton" characteristic. sendVirtualButtonTwo
         * writes 2 to the same characteristic, and that byte is the only difference between the
         * two methods.
         */
        public void sendVirtualButtonOne(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callback
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(listener, "listener");
            Checks.checkParam(callback, "callback");

            WriteOperationNew operationNew = new WriteOperationNew.Builder()
                    .setService(bluetoothLeServiceConnector.bleService)
                    .setDevice(batteryDevice)
                    .setServiceIdName("light")
                    .setCharacteristicName("virtualButton")
                    .setPayloadData(new byte[]{1})
                    .setDisconnect(false)
                    .build();

            String macAddress = batteryDevice.getMacAddress();
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            Checks.checkValue(operationNew, "operationNew");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operationNew, listener, callback);
        }

        /**
         * Identical to sendVirtualButtonOne except for the payload byte 2.
         */
        public void sendVirtualButtonTwo(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice device,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callback
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(device, "device");
            Checks.checkParam(listener, "listener");
            Checks.checkParam(callback, "callback");

            WriteOperationNew operationNew = new WriteOperationNew.Builder()
                    .setService(bluetoothLeServiceConnector.bleService)
                    .setDevice(device)
                    .setServiceIdName("light")
                    .setCharacteristicName("virtualButton")
                    .setPayloadData(new byte[]{2})
                    .setDisconnect(false)
                    .build();

            String macAddress = device.getMacAddress();
            Checks.checkValue(macAddress, "device.macAddress");

            Checks.checkValue(operationNew, "operationNew");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operationNew, listener, callback);
        }

        /**
         * Reads the schedule with LightReadScheduleOperationNew. It is built from only the service
         * and the device; no service id or characteristic name is set here.
         */
        public void readLightSchedule(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice device,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener simpleListener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(device, "device");
            Checks.checkParam(listener, "listener");
            Checks.checkParam(simpleListener, "simpleListener");

            LightReadScheduleOperationNew operationNew = new LightReadScheduleOperationNew.Builder()
                    .setService(bluetoothLeServiceConnector.bleService)
                    .setDevice(device)
                    .build();

            String macAddress = device.getMacAddress();
            Checks.checkValue(macAddress, "device.macAddress");

            Checks.checkValue(operationNew, "operationNew");

            startTrackedOperation(bluetoothLeServiceConnector, macAddress, operationNew, listener, simpleListener);
        }

        /**
         * Sends two payloads with an operation type through ConfigDataUpdate on the untracked
         * path. The payloads and the type must pass checkParam, but the status listener need not.
         */
        public void updateConfigData(
                BleServiceConnector bluetoothLeServiceConnector,
                ToolDevice batteryDevice,
                byte[] payLoad,
                byte[] payLoad_2,
                String operationType,
                ServiceConnector.OperationStatusListener listener,
                Operation.Listener callbackListener
        ) {
            Checks.checkParam(bluetoothLeServiceConnector, "bluetoothLeServiceConnector");
            Checks.checkParam(batteryDevice, "batteryDevice");
            Checks.checkParam(payLoad, "payLoad");
            Checks.checkParam(payLoad_2, "payLoad_2");
            Checks.checkParam(operationType, "operationType");
            Checks.checkParam(callbackListener, "callbackListener");

            // The constructor takes the operation type before the two payloads, which is a
            // different order from this method's parameters.
            ConfigDataUpdate operation = new ConfigDataUpdate(
                    bluetoothLeServiceConnector.bleService,
                    batteryDevice,
                    operationType,
                    payLoad,
                    payLoad_2
            );

            String macAddress = batteryDevice.getMacAddress();
            Checks.checkValue(macAddress, "batteryDevice.macAddress");

            // Like the other config operations, this one does not notify the connector's
            // operationListener before it starts.
            startOperation(bluetoothLeServiceConnector, macAddress, operation, listener, callbackListener);
        }
    }
}
