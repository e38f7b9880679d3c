/*
 * Click listener whose only action, on any click, is a debug log entry saying that no listener is
 * set for the OK confirmation.
 */
package unnamed;

import android.view.View;

import com.telsatix.ble.log.AndroidLog;

public class FeedbackDialogClickListener implements View.OnClickListener
{
    public final AppUpdateDialogHost host;
    
    public FeedbackDialogClickListener(AppUpdateDialogHost host)
    {
        this.host = host;
    }
    
    @Override
    public void onClick(View v)
    {
        AndroidLog.d("TC - AppFeedBackDialog", "NO LISTENER SET FOR OK CONFIRMATION!");
    }
}
