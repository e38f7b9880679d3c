package com.telsatix.toolconnect.htas.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.FloatLabelFocusListener;

/**
 * A text field whose hint moves into a label above it while the field is focused or holds text.
 * Its one child is the EditText; the label is added before it.
 */
public class FloatLabelLayout extends LinearLayout {
    public EditText editText;
    public TextView label;

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        editText = (EditText) getChildAt(0);
        label = new TextView(getContext());
        label.setText(editText.getHint());
        label.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
        addView(label, 0);
        editText.setOnFocusChangeListener(new FloatLabelFocusListener(this));
    }

    public static EditText getEditText(FloatLabelLayout layout) {
        return layout.editText;
    }

    public static void showLabel(FloatLabelLayout layout, boolean show) {
        layout.label.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
