package com.telsatix.toolconnect.localization;

import com.telsatix.toolconnect.R;

/**
 * The privacy policy, opened from the terms of use.
 */
public class PrivacyPolicyActivity extends EulaActivity {

    @Override
    public int getPageText() {
        return R.string.privacy_policy_text;
    }
}
