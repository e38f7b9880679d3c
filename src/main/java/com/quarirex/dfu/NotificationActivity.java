/*
 * Activity that closes itself as soon as it is created; both branches of onCreate call finish().
 */
package com.quarirex.dfu;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            finish();
            return;
        }

        finish();
    }
}
