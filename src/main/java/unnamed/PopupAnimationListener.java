package unnamed;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

/**
 * Ends ShowPopupRunnable's fade-in as its unanimated path does: the popup view visible at full
 * opacity; the finished animator is let go.
 */
public class PopupAnimationListener extends ViewPropertyAnimatorListenerAdapter {
    public final ShowPopupRunnable runnable;

    public PopupAnimationListener(ShowPopupRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(View view) {
        runnable.popup.popupView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(View view) {
        PopupHost popup = runnable.popup;
        popup.popupView.setAlpha(1.0F);
        popup.fadeAnimator.setListener(null);
        popup.fadeAnimator = null;
    }
}
