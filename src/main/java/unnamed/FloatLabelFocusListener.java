package unnamed;

import android.graphics.PorterDuff;
import android.view.View;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.htas.utils.customviews.FloatLabelLayout;

/**
 * A {@link android.view.View.OnFocusChangeListener} for a {@link FloatLabelLayout}: shows the label while the
 * field is focused or holds text, otherwise tints the field's background
 */
public class FloatLabelFocusListener implements View.OnFocusChangeListener {
    public final FloatLabelLayout layout;


    public FloatLabelFocusListener(FloatLabelLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (b || !FloatLabelLayout.getEditText(this.layout).getText().toString().isEmpty()) {
            FloatLabelLayout.showLabel(this.layout, true);
        } else {
            // mutate() keeps the color filter from reaching other views that share the same
            // background drawable.
            view.getBackground().mutate().setColorFilter(this.layout.getResources().getColor(R.color.button_border_idle), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
