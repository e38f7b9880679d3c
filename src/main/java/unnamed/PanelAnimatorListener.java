package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Slides the add-tool panel: 1 shows it in place, 0 moves it its own width aside and hides it
 * (it starts hidden). The button turns with it, 45 degrees while the panel shows.
 */
public class PanelAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ToolListFragment fragment;
    public final int width;

    public PanelAnimatorListener(ToolListFragment fragment, int width) {
        this.fragment = fragment;
        this.width = width;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        ToolListFragment.getPanelLayout(fragment).setTranslationX((1f - value) * width);
        ToolListFragment.getPanelLayout(fragment).setVisibility(value > 0f ? View.VISIBLE : View.INVISIBLE);
        ToolListFragment.getFab(fragment).setRotation(45f * value);
    }
}
