package unnamed;

import android.view.View;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Completes the given future when its button is clicked.
 */
public class ResultListener implements View.OnClickListener {
    public final SettableFuture<Object> future;

    public ResultListener(SettableFuture<Object> future) {
        this.future = future;
    }

    @Override
    public void onClick(View view) {
        future.set(null);
    }
}
