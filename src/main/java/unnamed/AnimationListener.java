package unnamed;

import android.animation.Animator;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Ends a slope move of the rotary settings screen when its animator stops: a move that ended
 * without sending a slope (the animator was cancelled from outside) completes its future empty,
 * so the next move is not held up. A future already given its result keeps it.
 */
public class AnimationListener implements Animator.AnimatorListener {
    public final RotarySettingsFragment fragment;
    public final SettableFuture<Object> future;

    public AnimationListener(RotarySettingsFragment fragment, SettableFuture<Object> future) {
        this.fragment = fragment;
        this.future = future;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        future.set(null);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
