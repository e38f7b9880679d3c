package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The answer to a dialog with two buttons: the primary (confirming) one, the secondary one, or
 * neither when the dialog is dismissed otherwise. Each dialog says which of its labels is which.
 */
public interface ActivityViewCallback {
    void onPrimaryViewEvent(View view, Activity activity);

    void onSecondaryViewEvent(View view, Activity activity);

    void onActivityEvent(Activity activity);
}
