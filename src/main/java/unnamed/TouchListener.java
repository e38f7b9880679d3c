package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.telsatix.toolconnect.R;

/**
 * Press and hold on the clockwise or counterclockwise button of the rotary settings screen moves
 * the slope of the chosen axis up or down while slope mode is on (RotarySettingsFragment
 * animateSlider); letting go ends the move. In the other modes the buttons only take clicks.
 */
public class TouchListener implements View.OnTouchListener {
    public final RotarySettingsFragment fragment;

    public TouchListener(RotarySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (view.isEnabled() && fragment.rotaryStatus != null
                        && fragment.slopeModeGroup.getCheckedRadioButtonId() == R.id.slopeModeButton) {
                    // A new sequence number ends any move still running from an earlier press.
                    fragment.sliderSequence++;
                    fragment.sliderAnimating = true;
                    fragment.onSliderTouch(view);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fragment.sliderAnimating = false;
                break;
            default:
                break;
        }
        // The click listener still gets the press.
        return false;
    }
}
