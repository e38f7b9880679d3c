package unnamed;

import android.view.View;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The intensity slider of a light with two sides: the percentage shows while it is dragged, and
 * the level is sent when it is let go.
 */
public class IntensityListener implements DiscreteSeekBar.OnProgressChangeListener {
    public final LightControlFragment fragment;

    public IntensityListener(LightControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        fragment.percentText.setText(value + "%");
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        fragment.percentText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        fragment.percentText.setVisibility(View.GONE);
        fragment.lightIntensity = seekBar.getProgress();
        fragment.operationRunning = true;
        send(fragment.lightIntensity);
    }

    public void send(int intensity) {
        fragment.applyIntensity(intensity, 0);
    }
}
