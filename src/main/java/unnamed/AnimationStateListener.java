/*
 * Adapter that passes an animator's start and end events on to an AnimationCallback, so a callback
 * can react to both phases without implementing Animator's other listener methods.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationStateListener extends AnimatorListenerAdapter {
    public final AnimationCallback listener;

    public AnimationStateListener(AnimationCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // End and cancellation are not told apart here: any call to onAnimationEnd reaches
        // onAnimationEnded.
        AnimationCallback callback = this.listener;
        callback.onAnimationEnded();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        AnimationCallback callback = this.listener;
        callback.onAnimationStarted();
    }
}
