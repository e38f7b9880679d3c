package unnamed;

import android.animation.ValueAnimator;

/**
 * Slides the add-tool panel: 0 shows it in place, 1 moves it its own width aside. The button
 * turns with it, 45 degrees while the panel shows.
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
        ToolListFragment.getPanelLayout(fragment).setTranslationX(value * width);
        ToolListFragment.getFab(fragment).setRotation(45f * (1f - value));
    }
}
