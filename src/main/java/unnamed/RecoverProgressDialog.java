package unnamed;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsatix.toolconnect.R;

/**
 * Progress shown while a found lost tool is being removed: a title, a status line and an optional
 * message under a spinner. It cannot be cancelled; the caller dismisses it.
 */
public class RecoverProgressDialog extends DialogFragment {

    public static RecoverProgressDialog newInstance(String title, String status, String message) {
        RecoverProgressDialog dialog = new RecoverProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("status", status);
        bundle.putString("message", message);
        dialog.setArguments(bundle);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recover_progress, container, false);
        ((TextView) view.findViewById(R.id.recover_title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.recover_status)).setText(getArguments().getString("status"));
        TextView message = view.findViewById(R.id.recover_message);
        String text = getArguments().getString("message");
        message.setText(text);
        message.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }
}
