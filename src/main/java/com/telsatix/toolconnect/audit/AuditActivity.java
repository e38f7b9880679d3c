package com.telsatix.toolconnect.audit;

import android.app.Activity;
import android.os.Bundle;

import com.telsatix.toolconnect.R;

/**
 * The tool audit offer that the home screen's banner, bottom bar and the tool list's audit card
 * open.
 */
public class AuditActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        findViewById(R.id.audit_close).setOnClickListener(v -> finish());
    }
}
