package unnamed;

import com.telsatix.toolconnect.R;

/**
 * Result of unpairing the light: the operation listener added for it is removed and the progress
 * dialogs close. An unpaired light leaves the screen for the tool list; a failure (a false result,
 * or the cloud's error code as bytes) is shown to the user.
 */
public class DecommissionCallback extends LightControlCallback {

    public DecommissionCallback(LightControlFragment fragment) {
        super(fragment);
    }

    @Override
    public void onOperationFinished(byte[] errorCode) {
        onOperationFinished(false);
    }

    @Override
    public void onFinished(boolean success) {
        fragment.serviceConnector.removeOperationStatusListener(fragment.operationListener);
        fragment.dismissProgress();
        fragment.dismissProgressDialog();
        if (success) {
            fragment.homeActivity.onBackPressed();
        } else {
            fragment.showAckOrConfirm(fragment.getString(R.string.uncommission_title), fragment.getString(R.string.unpair_failed), false);
        }
    }
}
