/*
 * Runnable that shows the host's popup window, then either fades its view in from transparent or
 * shows it at full opacity at once.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

public class ShowPopupRunnable implements Runnable {

    public final PopupHost popup;

    public ShowPopupRunnable(PopupHost h) {
        popup = h;
    }

    @Override
    public void run() {
        // Gravity 55 is TOP (48) plus FILL_HORIZONTAL (7), so the popup spans the window's width
        // along its top edge.
        popup.popupWindow.showAtLocation(popup.popupView, 55, 0, 0);
        popup.onPopupShown();
        if (popup.shouldAnimate()) {
            popup.popupView.setAlpha(0.0F);
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(popup.popupView);
            animator.alpha(1f);
            // The animator is stored on the host before the listener is attached, and the listener
            // receives this runnable.
            popup.fadeAnimator = animator;
            popup.fadeAnimator.setListener(new PopupAnimationListener(this));
            return;
        } else {
            popup.popupView.setAlpha(1.0F);
            popup.popupView.setVisibility(View.VISIBLE);
            return;
        }
    }
}
