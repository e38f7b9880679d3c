package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Default for the winner dialog's image: opens the contest page, then closes the dialog. Without
 * a contest URL only the dialog closes.
 */
public class WinnerImageClickListener implements View.OnClickListener {
    public final WinnerDialog dialog;

    public WinnerImageClickListener(WinnerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String contestUrl = WinnerDialog.getContestUrl(dialog);
        if (contestUrl != null) {
            dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contestUrl)));
        }
        dialog.dismiss();
    }
}
