package unnamed;

import android.view.ViewTreeObserver;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * Tells the editor the height the soft keyboard takes whenever the layout changes.
 */
public class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CreatePhotoMarkupActivity activity;

    public LayoutChangeListener(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.updateKeyboardHeight();
    }
}
