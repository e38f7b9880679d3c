/*
 * Shows the terms of use in a web view. The HTML comes from a string resource, so it follows the
 * app's language and needs no network request. It is loaded as text/html in UTF-8 when the view is
 * created.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.localization.TCWebView;

/**
 * Drawer screen "Terms and conditions": the terms of use accepted at onboarding.
 */
public class TermsConditionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_condition, container, false);
        TCWebView webView = view.findViewById(R.id.terms_condition_webview);
        webView.loadData(getString(R.string.terms_of_use_text), "text/html", "UTF-8");
        return view;
    }
}
