/*
 * Countdown timer that ignores ticks and, when it finishes, dismisses the given dialog fragment if
 * it is still added. Any exception from dismissing is swallowed.
 */
package unnamed;

import android.os.CountDownTimer;

public class DialogDismissTimer extends CountDownTimer {
    public final TimedDialogFragment dialog;

    public DialogDismissTimer(TimedDialogFragment dialogFragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.dialog = dialogFragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        try {
            if (this.dialog.isAdded()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
