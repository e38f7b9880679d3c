/*
 * Dialog fragment with an image and two buttons for a contest. newInstance stores the contest URL
 * in the arguments, and onCreateView reads it back. onCreateView also wires each view to the
 * listener a caller set or, when none was set, to a default listener built around this dialog.
 * Listeners must be set before onCreateView runs to take effect.
 */
package unnamed;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.telsatix.ble.log.AndroidLog;

public class WinnerDialog extends DialogFragment {
    public String contestUrl;
    public ImageView imageView;
    public View.OnClickListener imageClickListener;
    public final String logTag = "TC - WinnerDialog";
    public Button primaryButton;
    public View.OnClickListener primaryClickListener;
    public Button secondaryButton;
    public View.OnClickListener secondaryClickListener;

    /**
     * Static accessor for the contest URL, which stays null until onCreateView has read the
     * arguments.
     */
    public static String getContestUrl(WinnerDialog winnerDialog) {
        return winnerDialog.contestUrl;
    }

    /**
     * The listener setters only take effect if they are called before onCreateView runs.
     */
    public void setPrimaryClickListener(View.OnClickListener onClickListener) {
        this.primaryClickListener = onClickListener;
    }

    public void setSecondaryClickListener(View.OnClickListener onClickListener) {
        this.secondaryClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The two-argument inflate attaches the layout to viewGroup when viewGroup is non-null and
        // then returns viewGroup; with a null container it returns the layout root.
        View inflate = layoutInflater.inflate(2131493194, viewGroup);
        this.primaryButton = (Button) inflate.findViewById(2131297222);
        this.secondaryButton = (Button) inflate.findViewById(2131297224);
        this.imageView = (ImageView) inflate.findViewById(2131296501);
        // Without arguments, contestUrl keeps its current value, which is null for a new dialog.
        if (getArguments() != null) {
            this.contestUrl = getArguments().getString("contest_url");
        }
        AndroidLog.d("Winner>>>", " >>>> 2  " + this.contestUrl);
        // Each of the three views gets its caller-set listener if there is one; otherwise it gets
        // a default Winner listener holding this dialog.
        View.OnClickListener onClickListener = this.imageClickListener;
        if (onClickListener == null) {
            this.imageView.setOnClickListener(new WinnerImageClickListener(this));
        } else {
            this.imageView.setOnClickListener(onClickListener);
        }
        View.OnClickListener onClickListener2 = this.primaryClickListener;
        if (onClickListener2 == null) {
            this.primaryButton.setOnClickListener(new WinnerPrimaryClickListener(this));
        } else {
            this.primaryButton.setOnClickListener(onClickListener2);
        }
        View.OnClickListener onClickListener3 = this.secondaryClickListener;
        if (onClickListener3 == null) {
            this.secondaryButton.setOnClickListener(new WinnerSecondaryClickListener(this));
        } else {
            this.secondaryButton.setOnClickListener(onClickListener3);
        }
        // getDialog() returns null when the fragment is not shown as a dialog, so this line relies
        // on it being shown as one.
        getDialog().getWindow().setBackgroundDrawableResource(2131231252);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setImageClickListener(View.OnClickListener onClickListener) {
        this.imageClickListener = onClickListener;
    }

    /**
     * The URL goes into the arguments under contest_url, which the framework keeps when it
     * recreates the fragment.
     */
    public static WinnerDialog newInstance(String str) {
        WinnerDialog winnerDialog = new WinnerDialog();
        Bundle bundle = new Bundle();
        bundle.putString("contest_url", str);
        winnerDialog.setArguments(bundle);
        return winnerDialog;
    }
}
