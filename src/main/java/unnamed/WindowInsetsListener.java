package unnamed;

import android.view.View;

/**
 * A {@link ViewInsets.OnApplyInsetsListener} that adds the enabled window insets to the padding
 * of the {@link View} when {@link #onApplyInsets(View, InsetsCompat, ViewInsets.Padding)} is
 * called, then hands the insets on to an optional delegate.
 */
public final class WindowInsetsListener implements ViewInsets.OnApplyInsetsListener {
    public final boolean applyHorizontalStart;
    public final boolean applyTop;
    public final boolean applyBottom;
    public final ViewInsets.OnApplyInsetsListener delegateInterface;

    public WindowInsetsListener(boolean applyHorizontalStart, boolean applyTop, boolean applyBottom, ViewInsets.OnApplyInsetsListener delegateInterface) {
        this.applyHorizontalStart = applyHorizontalStart;
        this.applyTop = applyTop;
        this.applyBottom = applyBottom;
        this.delegateInterface = delegateInterface;
    }

    @Override
    public InsetsCompat onApplyInsets(View v, InsetsCompat insets, ViewInsets.Padding initialState) {
        if (applyHorizontalStart) {
            initialState.bottom += insets.getBottom();
        }

        // In RTL layouts the left inset goes to the end padding and the right inset to the start
        // padding.
        final boolean isRtl = ViewInsets.isLayoutRtl(v);
        if (applyTop) {
            if (isRtl) {
                initialState.end += insets.getLeft();
            } else {
                initialState.start += insets.getLeft();
            }
        }
        if (applyBottom) {
            if (isRtl) {
                initialState.start += insets.getRight();
            } else {
                initialState.end += insets.getRight();
            }
        }
        // Padding is applied to the view before the delegate runs, and the delegate receives the
        // updated padding state.
        initialState.applyTo(v);

        // Without a delegate the insets are returned unchanged.
        return null != delegateInterface ? delegateInterface.onApplyInsets(v, insets, initialState) : insets;
    }

}
