package unnamed;

import android.annotation.SuppressLint;

import androidx.core.app.ActivityOptionsCompat;

public abstract class ResultCallback<I> {
    public abstract void deliverWithOptions(@SuppressLint({"UnknownNullness"}) I requestContainer, ActivityOptionsCompat requestOptions);

    /**
     * Passes null options, so every deliverWithOptions implementation must accept a null
     * ActivityOptionsCompat.
     */
    public void deliver(@SuppressLint({"UnknownNullness"}) I requestContainer) {
        deliverWithOptions(requestContainer, null);
    }

    public abstract void reset();
}
