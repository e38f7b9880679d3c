package unnamed;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsatix.toolconnect.R;

/**
 * Asks how the user likes the app: thumbs up, thumbs down or remind me later. Each button runs
 * the listener set for it; a button without one only closes the dialog.
 */
public class FeedbackHost extends DialogFragment {
    public View.OnClickListener remindLaterListener;
    public View.OnClickListener thumbsUpListener;
    public View.OnClickListener thumbsDownListener;

    public static FeedbackHost newInstance() {
        return new FeedbackHost();
    }

    public void setOnRemindLaterListener(View.OnClickListener listener) {
        remindLaterListener = listener;
    }

    public void setOnThumbsUpListener(View.OnClickListener listener) {
        thumbsUpListener = listener;
    }

    public void setOnThumbsDownListener(View.OnClickListener listener) {
        thumbsDownListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feedback, container, false);
        bind(view.findViewById(R.id.thumbs_up_button), thumbsUpListener);
        bind(view.findViewById(R.id.thumbs_down_button), thumbsDownListener);
        bind(view.findViewById(R.id.remind_later_button), remindLaterListener);
        return view;
    }

    public final void bind(View button, View.OnClickListener listener) {
        button.setOnClickListener(listener != null ? listener : v -> dismiss());
    }
}
