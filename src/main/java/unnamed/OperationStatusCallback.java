package unnamed;

/**
 * Listens to every operation of the BLE service while an unpair is under way, and keeps the
 * light screen's operation progress dialog shown exactly while the service reports one running.
 */
public class OperationStatusCallback extends LightControlCallback {

    public OperationStatusCallback(LightControlFragment fragment) {
        super(fragment);
    }

    @Override
    public void onOperationStarted() {
        runOnScreen(fragment::checkOperationExecuting);
    }

    @Override
    public void onFinished(boolean success) {
        fragment.checkOperationExecuting();
    }
}
