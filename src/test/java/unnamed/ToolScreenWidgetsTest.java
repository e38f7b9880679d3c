/*
 * Shows WinnerDialog and AcknowledgeDialogFragment on a bare FragmentActivity and checks what each
 * button does. The winner dialog's buttons either open the contest URL in a viewer or just dismiss
 * the dialog. The acknowledge dialog's positive button reports the dialog's tag to its listener
 * and dismisses it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.telsatix.toolconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contest winner dialog and the acknowledge dialog of the tool screens. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreenWidgetsTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup because the AppCompat AlertDialog behind the acknowledge
        // dialog needs an AppCompat theme.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
    }

    private void idle() {
        // Runs tasks posted to the main looper, such as the dismissals and activity starts that
        // the clicks queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void winnerDialogOpensTheContestPageOrJustCloses() {
        WinnerDialog dialog = WinnerDialog.newInstance("https://contest.example/winners");
        dialog.show(activity.getFragmentManager(), "winner");
        // WinnerDialog is shown through the platform fragment manager, and executing the pending
        // transactions creates its views before the buttons are touched.
        activity.getFragmentManager().executePendingTransactions();

        dialog.primaryButton.performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so later null checks only see
        // activities started after this point.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://contest.example/winners"), opened.getData());
        assertFalse(dialog.isAdded());

        // Without a contest URL the image only closes the dialog; the second button always does.
        WinnerDialog noUrl = WinnerDialog.newInstance(null);
        noUrl.show(activity.getFragmentManager(), "winner");
        activity.getFragmentManager().executePendingTransactions();
        // With no URL, clicking the image starts nothing and closes the dialog.
        noUrl.imageView.performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(noUrl.isAdded());

        WinnerDialog closing = WinnerDialog.newInstance("https://contest.example/winners");
        closing.show(activity.getFragmentManager(), "winner");
        activity.getFragmentManager().executePendingTransactions();
        // The secondary button closes the dialog without opening the page, even though a URL is
        // set.
        closing.secondaryButton.performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(closing.isAdded());
    }

    @Test
    public void acknowledgeDialogReportsTheAcknowledgementUnderItsTag() {
        List<String> tags = new ArrayList<>();
        AcknowledgeDialogFragment dialog = AcknowledgeDialogFragment
                .newInstanceWithDefaultButton(R.string.mark_tool_as_lost_title, R.string.mark_tool_as_lost_message)
                .setListener((tag, acknowledged) -> tags.add(tag));
        // The tag passed to show is the one the listener receives.
        dialog.show(activity.getSupportFragmentManager(), "ack");
        activity.getSupportFragmentManager().executePendingTransactions();

        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // newInstanceWithDefaultButton labels the positive button with the ok string.
        assertEquals(activity.getString(R.string.ok), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Arrays.asList("ack"), tags);
        assertFalse(dialog.isAdded());
    }
}
