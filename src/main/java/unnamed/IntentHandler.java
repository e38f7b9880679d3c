package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Callback that receives a Context and an Intent to act on.
 */
public interface IntentHandler {
    void handle(Context context, Intent intent);
}
