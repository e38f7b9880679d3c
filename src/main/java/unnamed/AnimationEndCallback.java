/*
 * Listens to the keypad's hide animation. When it ends, the activity's keyboard view, read through
 * the activity's static accessor, is set to GONE; start and repeat do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.utils.customviews.MeasurementKeyboardView;

/**
 * The keypad has slid away: it is hidden.
 */
public class AnimationEndCallback implements Animation.AnimationListener {
    public final MeasurementDetailActivity activity;

    public AnimationEndCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        MeasurementKeyboardView keyboard = MeasurementDetailActivity.accessKeyboardView(activity);
        // The accessor can yield null, and then there is nothing to hide.
        if (keyboard != null) {
            keyboard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
