/*
 * Checks how MessageDialog maps its labels and buttons to callback answers. Each dialog is shown
 * in a Robolectric FragmentActivity, and the callback records which of its methods ran. With two
 * labels, the first goes on the negative button and the second on the positive; the positive click
 * gives the primary answer and the negative the secondary. A lone label sits on the positive
 * button yet gives the secondary answer, and cancelling gives the activity event.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.telsatix.toolconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The measurement and photo-markup screens' questions: which button reaches which answer. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {
    private FragmentActivity activity;
    /**
     * Set by the callback to name which of its three methods ran last; reset to null before the
     * cancel case so a stale value cannot pass it.
     */
    private String answer;

    private final ActivityViewCallback callback = new ActivityViewCallback() {
        @Override
        public void onPrimaryViewEvent(View view, Activity current) {
            answer = "primary";
        }

        @Override
        public void onSecondaryViewEvent(View view, Activity current) {
            answer = "secondary";
        }

        @Override
        public void onActivityEvent(Activity current) {
            answer = "dismissed";
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Sets an AppCompat light theme on the host activity before any dialog is shown in it.
        activity.setTheme(R.style.Theme_AppCompat_Light);
    }

    /**
     * Commits the show transaction and runs queued main-looper work, so the dialog's view exists
     * before the test looks up its buttons.
     */
    private MessageDialog show(MessageDialog dialog) {
        dialog.show(activity.getSupportFragmentManager(), "question");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theFirstLabelIsTheSecondaryAnswerTheSecondThePrimary() {
        MessageDialog dialog = show(MessageDialog.newInstance("Sorry", "Try again?", callback, "No", "Yes"));
        Button first = dialog.getView().findViewById(R.id.dialog_negative);
        Button second = dialog.getView().findViewById(R.id.dialog_positive);
        assertEquals("No", first.getText().toString());
        assertEquals("Yes", second.getText().toString());

        // After the click and an idle looper, the dialog is no longer added, so answering also
        // dismisses it.
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("primary", answer);
        assertFalse(dialog.isAdded());

        dialog = show(MessageDialog.newInstance("Sorry", "Try again?", callback, "No", "Yes"));
        // The answer is checked with no looper idle, so the negative click's callback runs at
        // once.
        dialog.getView().findViewById(R.id.dialog_negative).performClick();
        assertEquals("secondary", answer);

        // With one label there is one button, and it is the secondary answer.
        dialog = show(MessageDialog.newInstance("Error", "Nothing to save", callback, "OK"));
        // The unused negative button is hidden with GONE, not just left empty.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.dialog_negative).getVisibility());
        Button only = dialog.getView().findViewById(R.id.dialog_positive);
        assertEquals("OK", only.getText().toString());
        only.performClick();
        assertEquals("secondary", answer);

        answer = null;
        dialog = show(MessageDialog.newInstance("Sorry", "Try again?", callback, "No", "Yes"));
        // Cancelling the underlying dialog, once the looper runs, reaches onActivityEvent and
        // neither button callback.
        dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dismissed", answer);
    }
}
