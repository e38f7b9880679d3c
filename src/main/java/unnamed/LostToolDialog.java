/*
 * Shows a lost-tool question built from either literal strings or string resource ids kept in its
 * arguments. onCreateView fills the title and message from those arguments and wires each button
 * to its listener, falling back to closing the dialog. Listeners have to be set before the view is
 * created. They are plain fields, so a fragment recreated by the system starts without them and
 * its buttons only close it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telsatix.toolconnect.R;

/**
 * A question about a lost tool with a confirm and a decline button. The text comes as strings or
 * as string resource ids. A button without a listener only closes the dialog.
 */
public class LostToolDialog extends DialogFragment {
    public View.OnClickListener confirmListener;
    public View.OnClickListener declineListener;

    public static LostToolDialog newInstance(String title, String message) {
        LostToolDialog dialog = new LostToolDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Resource ids are stored under keys with a _res suffix so text can tell the two forms apart.
     */
    public static LostToolDialog newInstance(int title, int message) {
        LostToolDialog dialog = new LostToolDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("title_res", title);
        bundle.putInt("message_res", message);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setOnDeclineListener(View.OnClickListener listener) {
        declineListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lost_tool, container, false);
        ((TextView) view.findViewById(R.id.lost_tool_title)).setText(text("title"));
        ((TextView) view.findViewById(R.id.lost_tool_message)).setText(text("message"));
        // A supplied listener replaces dismissal, so it has to close the dialog itself if the
        // dialog should close.
        view.findViewById(R.id.lost_tool_confirm).setOnClickListener(confirmListener != null ? confirmListener : v -> dismiss());
        view.findViewById(R.id.lost_tool_decline).setOnClickListener(declineListener != null ? declineListener : v -> dismiss());
        return view;
    }

    public final String text(String key) {
        Bundle arguments = requireArguments();
        // A literal string wins when its key exists; otherwise the id under the key plus _res is
        // resolved, for example title_res for title. If neither is present, getInt returns 0 and
        // getString(0) throws.
        return arguments.containsKey(key) ? arguments.getString(key) : getString(arguments.getInt(key + "_res"));
    }
}
