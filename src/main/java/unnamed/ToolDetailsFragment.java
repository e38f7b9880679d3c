/*
 * Fragment showing scrollable help text assembled from several string resources, some with
 * superscript or shrunken characters, plus a button that gets an OpenWebsiteListener built with
 * this fragment. Dependencies are injected inside onCreateView before loadUserInfo reads the
 * settings model into the label and value fields. openWebsite opens the model's website URL.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;

import javax.inject.Inject;

public class ToolDetailsFragment extends Fragment implements ToolDetailsView {
    /**
     * Set only by the injection in onCreateView; until then it is null, so loadUserInfo and
     * openWebsite depend on onCreateView having run.
     */
    @Inject
    public AppSettings model;
    public Button button;
    public String label;
    public TextView textView;
    public String value;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_tool_details, viewGroup, false);
        // Injection has to happen before loadUserInfo below, because that method reads the model.
        ToolConnectApplication.getServiceClient(getActivity()).inject(this);
        this.textView = (TextView) inflate.findViewById(R.id.helpTextView);
        this.button = (Button) inflate.findViewById(R.id.helpButton);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.tlm_help_text_1));
        // Characters 12 and 13 (end 14 exclusive) become superscript at 60% size. The string needs
        // at least 14 characters, or setSpan throws.
        spannableString.setSpan(new SuperscriptSpan(), 12, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.6f), 12, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same resource is built again with its own span objects, so each of its two
        // occurrences in the builder keeps its own superscript and size spans.
        SpannableString spannableString2 = new SpannableString(getResources().getString(R.string.tlm_help_text_1));
        spannableString2.setSpan(new SuperscriptSpan(), 12, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new RelativeSizeSpan(0.6f), 12, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString3 = new SpannableString(getResources().getString(R.string.tlm_help_line_2));
        // Only the character at index 1 of the second help line shrinks to 75%, so that string
        // needs at least two characters.
        spannableString3.setSpan(new RelativeSizeSpan(0.75f), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int color = getResources().getColor(R.color.ble_text_white);
        // The colour from R.color.ble_text_white covers only the two copies of the first help
        // text. The other pieces keep the TextView's default colour.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
        spannableString2.setSpan(new ForegroundColorSpan(color), 0, spannableString2.length(), 0);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableString4 = new SpannableString(getResources().getString(R.string.tlm_help_init));
        SpannableString spannableString5 = new SpannableString(getResources().getString(R.string.tlm_help_line_1));
        SpannableString spannableString6 = new SpannableString(getResources().getString(R.string.tlm_help_line_3));
        SpannableString spannableString7 = new SpannableString(getResources().getString(R.string.tlm_help_line_4));
        spannableStringBuilder.append(spannableString4);
        spannableStringBuilder.append(spannableString);
        spannableStringBuilder.append(spannableString5);
        spannableStringBuilder.append(spannableString2);
        spannableStringBuilder.append(spannableString6);
        spannableStringBuilder.append(spannableString3);
        spannableStringBuilder.append(spannableString7);
        // BufferType.SPANNABLE keeps the spans, and ScrollingMovementMethod lets the TextView
        // scroll text longer than its height.
        this.textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        this.textView.setMovementMethod(new ScrollingMovementMethod());
        loadUserInfo();
        this.button.setOnClickListener(new OpenWebsiteListener(this));
        return inflate;
    }

    public void loadUserInfo() {
        this.label = this.model.getLabel();
        this.value = this.model.getValue();
    }

    /**
     * Builds an ACTION_VIEW intent for the model's website URL. If no installed app handles the
     * URI, startActivity throws ActivityNotFoundException.
     */
    public void openWebsite() {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.model.getWebsiteUrl())));
    }
}
