package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * Shows popupView in popupWindow through ShowPopupRunnable, fading it in when shouldAnimate.
 */
public abstract class PopupHost {
    public PopupWindow popupWindow;
    public View popupView;
    public ViewPropertyAnimatorCompat fadeAnimator;

    public abstract void onPopupShown();

    public abstract boolean shouldAnimate();
}
