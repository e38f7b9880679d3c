/*
 * Keeps a reference to one transient bottom bar and calls its o method when the attached animation
 * ends. The call happens only at the end, not at start or cancel.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class SnackbarAnimationListener extends AnimatorListenerAdapter {

    public final BaseTransientBottomBar snackbar;

    public SnackbarAnimationListener(BaseTransientBottomBar bar) {
        this.snackbar = bar;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.snackbar.o();
    }
}
