package com.telsatix.toolconnect.localization;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.authentication.AuthenticationActivity;

/**
 * Second onboarding step: the terms of use, with links to the EULA and the privacy policy.
 * Accepting them ends the onboarding and opens the sign-in.
 */
public class TermsOfUseActivity extends EulaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View eulaLink = findViewById(R.id.eula_link);
        eulaLink.setVisibility(View.VISIBLE);
        eulaLink.setOnClickListener(v -> startActivity(new Intent(this, EulaActivity.class)));
        View privacyLink = findViewById(R.id.privacy_link);
        privacyLink.setVisibility(View.VISIBLE);
        privacyLink.setOnClickListener(v -> startActivity(new Intent(this, PrivacyPolicyActivity.class)));
    }

    @Override
    public int getPageText() {
        return R.string.terms_of_use_text;
    }

    /**
     * The accept button (android:onClick in terms_layout).
     */
    @Override
    public void sendToNext(View view) {
        appSettings.updateLaunchState();
        Intent intent = new Intent(this, AuthenticationActivity.class);
        intent.putExtra("is_auth", true);
        startActivity(intent);
        overridePendingTransition(R.anim.next_slide_in, R.anim.next_slide_out);
        finish();
    }
}
