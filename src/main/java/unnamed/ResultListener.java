package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContextWrapper;
import android.view.View;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Completes the given future when its button is clicked, and dismisses the dialog that holds the
 * button, as the confirm dialogs' other listeners do.
 */
public class ResultListener implements View.OnClickListener {
    public final SettableFuture<Object> future;

    public ResultListener(SettableFuture<Object> future) {
        this.future = future;
    }

    @Override
    public void onClick(View view) {
        ContextWrapper context = (ContextWrapper) view.getContext();
        while (!(context instanceof Activity)) {
            context = (ContextWrapper) context.getBaseContext();
        }
        for (Fragment fragment : ((Activity) context).getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null && fragment.getView().getRootView() == view.getRootView()) {
                ((DialogFragment) fragment).dismiss();
            }
        }
        future.set(null);
    }
}
