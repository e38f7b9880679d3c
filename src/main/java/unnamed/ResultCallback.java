package unnamed;

import android.annotation.SuppressLint;

public abstract class ResultCallback<I> {
    public abstract void deliverWithOptions(@SuppressLint({"UnknownNullness"}) I requestContainer, RequestOptions requestOptions);

    /**
     * Passes null options, so every deliverWithOptions implementation must accept a null
     * RequestOptions.
     */
    public void deliver(@SuppressLint({"UnknownNullness"}) I requestContainer) {
        deliverWithOptions(requestContainer, null);
    }

    public abstract void reset();
}
