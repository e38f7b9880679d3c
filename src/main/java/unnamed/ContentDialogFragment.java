/*
 * Shows a web page in a WebView. The URL travels in the fragment arguments under "content_url":
 * newInstance sets it, and it is read when the view is created.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.telsatix.toolconnect.R;

/**
 * The page a push notification links to ("content_url"), shown over the tool list.
 */
public class ContentDialogFragment extends Fragment {

    public static ContentDialogFragment newInstance(String url) {
        ContentDialogFragment fragment = new ContentDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content_url", url);
        // Fragment arguments survive the fragment being recreated, so the page loads again after a
        // restore.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_dialog, container, false);
        WebView webView = view.findViewById(R.id.content_webview);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // requireArguments throws if the fragment was created without newInstance.
        webView.loadUrl(requireArguments().getString("content_url"));
        return view;
    }
}
