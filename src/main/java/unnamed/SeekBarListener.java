package unnamed;

import android.widget.SeekBar;

import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.Util;

/**
 * The slope slider of the rotary settings screen (progress 0 to 200 for slopes -10000 to 10000 on
 * the chosen axis). Dragging shows the value; letting go sends it and shows progress until the
 * laser reports a slope near it (see RotarySettingsFragment.onSliderProgress) or SliderTimer runs
 * out. Positions set by the screen itself are not sent.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final RotarySettingsFragment fragment;

    public SeekBarListener(RotarySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && !fragment.updatingUi) {
            fragment.showSliderValue(toSlope(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (fragment.updatingUi || fragment.rotaryStatus == null) {
            return;
        }
        int slope = toSlope(seekBar.getProgress());
        boolean axisX = fragment.isAxisX();
        if (axisX) {
            fragment.rotaryStatus.xSlope = slope;
        } else {
            fragment.rotaryStatus.ySlope = slope;
        }
        fragment.pendingChange = true;
        fragment.sliderTarget = seekBar.getProgress();
        fragment.sliderTimerRunning = true;
        fragment.sliderTimer.start();
        fragment.showProgress();

        FluentFuture<?> sent = DeviceTasks.run(fragment.serviceConnector, fragment.getContext(), () -> fragment.sendSlope(slope, axisX));
        sent.catching(Exception.class, e -> {
            fragment.sliderTimer.cancel();
            fragment.sliderTimerRunning = false;
            fragment.hideProgress();
            fragment.refreshUi();
            return null;
        }, Util.mainThreadExecutor(fragment.getContext()));
    }

    public static int toSlope(int progress) {
        return progress * 100 - 10000;
    }
}
