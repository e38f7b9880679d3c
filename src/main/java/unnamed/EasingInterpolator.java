/*
 * Adapts an EasingFunction to Android's Interpolator: each progress value passes through
 * easing.apply, and the double result is narrowed to float.
 */
package unnamed;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    public final AnimationController owner;
    public final EasingFunction easing;

    public EasingInterpolator(AnimationController owner, EasingFunction easing) {
        this.owner = owner;
        this.easing = easing;
    }

    @Override
    public float getInterpolation(float progress) {
        return (float) easing.apply(progress);
    }


}
