/*
 * Adds selected system-window insets to the view's starting padding. Left and right insets are
 * mapped to start and end by layout direction. It then applies the padding and returns either the
 * delegate's result or the unchanged insets.
 */
package unnamed;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

/**
 * A {@link ViewUtils.OnApplyWindowInsetsListener} that adds the enabled window insets to the
 * padding of the {@link View} when
 * {@link #onApplyWindowInsets(View, WindowInsetsCompat, ViewUtils.RelativePadding)} is called,
 * then hands the insets on to an optional delegate.
 */
public final class WindowInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
    public final boolean applyHorizontalStart;
    public final boolean applyTop;
    public final boolean applyBottom;
    public final ViewUtils.OnApplyWindowInsetsListener delegateInterface;

    public WindowInsetsListener(boolean applyHorizontalStart, boolean applyTop, boolean applyBottom, ViewUtils.OnApplyWindowInsetsListener delegateInterface) {
        this.applyHorizontalStart = applyHorizontalStart;
        this.applyTop = applyTop;
        this.applyBottom = applyBottom;
        this.delegateInterface = delegateInterface;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets, ViewUtils.RelativePadding initialState) {
        // When applyHorizontalStart is set, the bottom system inset is added to the bottom
        // padding.
        if (applyHorizontalStart) {
            initialState.bottom += insets.getSystemWindowInsetBottom();
        }

        // The direction decides which side gets each horizontal inset. For example, a left inset
        // of 24 adds 24 to start in LTR but to end in RTL.
        final boolean isRtl = ViewUtils.isLayoutRtl(v);
        if (applyTop) {
            if (isRtl) {
                initialState.end += insets.getSystemWindowInsetLeft();
            } else {
                initialState.start += insets.getSystemWindowInsetLeft();
            }
        }
        // When applyBottom is set, the right inset goes to end in LTR and to start in RTL.
        if (applyBottom) {
            if (isRtl) {
                initialState.start += insets.getSystemWindowInsetRight();
            } else {
                initialState.end += insets.getSystemWindowInsetRight();
            }
        }
        // initialState is changed in place, so the delegate receives the padding that was just
        // applied.
        initialState.applyToView(v);

        // With no delegate, the insets are returned unconsumed for further dispatch.
        return null != delegateInterface ? delegateInterface.onApplyWindowInsets(v, insets, initialState) : insets;
    }

}
