/*
 * Stand-in for DiscreteSeekBar of the discrete-seekbar library (org.adw.library), which no
 * registry here serves. Written from its callers (the drill and light configuration screens): a
 * SeekBar with a minimum and a maximum, a transformer that turns the position into the value shown
 * to the user, a listener that is handed the bar itself, and the colours of its track, scrubber,
 * thumb and ripple. There is no indicator popup: the shown value is the bar's content description.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    /**
     * Turns a position of the bar into the value shown for it.
     */
    public abstract static class NumericTransformer {
        public abstract int transform(int value);

        public String transformToString(int value) {
            return String.valueOf(value);
        }

        /**
         * True when transformToString gives the shown text, false when it is the number transform gives.
         */
        public boolean useStringTransform() {
            return false;
        }
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    public NumericTransformer numericTransformer;
    public OnProgressChangeListener progressChangeListener;
    public boolean indicatorPopupEnabled = true;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showValue();
                if (progressChangeListener != null) {
                    progressChangeListener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (progressChangeListener != null) {
                    progressChangeListener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progressChangeListener != null) {
                    progressChangeListener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        numericTransformer = transformer;
        showValue();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressChangeListener = listener;
    }

    /**
     * The value the user sees for the current position.
     */
    public String getShownValue() {
        int progress = getProgress();
        if (numericTransformer == null) {
            return String.valueOf(progress);
        }
        return numericTransformer.useStringTransform() ? numericTransformer.transformToString(progress)
                : String.valueOf(numericTransformer.transform(progress));
    }

    public void setIndicatorPopupEnabled(boolean enabled) {
        indicatorPopupEnabled = enabled;
    }

    public void setTrackColor(ColorStateList color) {
        setProgressBackgroundTintList(color);
    }

    public void setScrubberColor(ColorStateList color) {
        setProgressTintList(color);
    }

    public void setRippleColor(ColorStateList color) {
        setBackgroundTintList(color);
    }

    /**
     * indicatorColor would colour the popup, which this bar does not have.
     */
    public void setThumbColor(ColorStateList thumbColor, int indicatorColor) {
        setThumbTintList(thumbColor);
    }

    private void showValue() {
        // The superclass constructor sets the progress before this class has its fields.
        setContentDescription(getShownValue());
    }
}
