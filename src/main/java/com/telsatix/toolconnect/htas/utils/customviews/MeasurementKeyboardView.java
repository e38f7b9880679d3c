/*
 * A custom layout that works as an on-screen keypad for entering a named length, either as one
 * metric value or as feet, inches and a fraction, and turns it into a MeasurementDetail.
 * onFinishInflate finds the 26 keypad buttons and the delete, toggle, enter, close and photo
 * controls and wires them to this view's onClick. It also shows the fields of the unit system read
 * from UnitPreferences and fills them from any detail already set. Keypad presses become key
 * events sent to whichever measurement field has focus. Enter calls buildMeasurementDetail, which
 * converts the fields to meters, and the detail reaches the Listener only if hasMeasurementInput
 * finds input. The static isMetric flag is shared by every instance and re-read from preferences
 * in several methods, while fineMode picks the precision labels and is cleared after each build.
 */
package com.telsatix.toolconnect.htas.utils.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

import unnamed.AppState;
import unnamed.BleUtil;
import unnamed.DecimalInputFilter;
import unnamed.FieldTouchListener;
import unnamed.FontProvider;
import unnamed.FormatCheckedListener;
import unnamed.Logger;
import unnamed.MeasureCharFilter;
import unnamed.NameEditorActionListener;
import unnamed.RangeInputFilter;
import unnamed.UnitPreferences;

/**
 * The view is its own click listener for every keypad control, so onClick routes presses by the
 * view's tag or id.
 */
public class MeasurementKeyboardView extends RelativeLayout implements View.OnClickListener {
    public static final String TAG = "MeasurementKeyboardView";

    /**
     * Listener for measurement panel interactions.
     */
    public interface Listener {
        /**
         * Called from submitDetail only after hasMeasurementInput has returned true.
         */
        public void onDetailSubmitted(MeasurementDetail detail);

        /**
         * Called by the toggle button with false when its background has the keyboardToggle color,
         * and with true otherwise.
         */
        public void onPanelToggled(boolean open);
    }

    /**
     * When null, buildMeasurementDetail creates a new detail; otherwise it updates this object in
     * place. populateFromDetail reads it only when its value is non-empty.
     */
    public MeasurementDetail measurementDetail = null;

    public EditText nameField;
    public EditText metricField;
    public EditText feetField;
    public EditText inchesField;
    public EditText fractionField;
    /**
     * Looked up by the resource names measurement_0 to measurement_25. handleNumberButton types
     * the first character of a button's index, so indices 0 to 9 type their own digit;
     * setupFractionPanel relabels buttons from index 10 up.
     */
    public Button[] measurementButtons;
    public ImageButton toggleButton;
    public ImageButton backspaceButton;
    public ImageButton backspaceButtonAlt;

    public LinearLayout keyboardPanel;
    public LinearLayout fractionPanel;

    public RadioGroup unitRadioGroup;
    public Button decimalButton;

    /**
     * Static, so it is shared by all instances. onFinishInflate, setSubmitListener, resetInput and
     * updateUnits each set it again from UnitPreferences.
     */
    public static boolean isMetric;

    public Listener listener;
    public Button submitButton;

    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context here.
     */
    public UnitPreferences unitPreferences = new UnitPreferences(getContext());

    /**
     * Number shown after the default name in the name hint; populateFromDetail shows it and then
     * increments it.
     */
    public int defaultIndex = 0;
    /**
     * When true, buildMeasurementDetail records the m_4 and ft_32 precisions instead of m_3 and
     * ft_16, and then sets it back to false.
     */
    public boolean fineMode = false;
    public boolean editMode = false;

    public MeasurementKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static forwarders that take the view as an argument and call the matching instance member.
     */
    public static MeasurementDetail buildDetailOf(MeasurementKeyboardView view) {
        return view.buildMeasurementDetail();
    }

    public static boolean isFineMode(MeasurementKeyboardView view) {
        return view.fineMode;
    }

    public static LinearLayout getKeyboardPanel(MeasurementKeyboardView view) {
        return view.keyboardPanel;
    }

    public static LinearLayout getFractionPanel(MeasurementKeyboardView view) {
        return view.fractionPanel;
    }

    public static boolean submitDetailOf(MeasurementKeyboardView view, MeasurementDetail detail) {
        return view.submitDetail(detail);
    }

    public static void setupFractionPanelOf(MeasurementKeyboardView view, boolean longFormat) {
        view.setupFractionPanel(longFormat);
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public static boolean setFineMode(MeasurementKeyboardView view, boolean fine) {
        view.fineMode = fine;
        return fine;
    }

    /**
     * Looks up the child views and configures the initial UI state.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Each id is resolved by name at run time, so the layout must define all 26 ids; a missing
        // one leaves a null entry and the setOnClickListener call on it throws.
        measurementButtons = new Button[26];
        for (int index = 0; index < measurementButtons.length; index++) {
            measurementButtons[index] = (Button) findViewById(getResources()
                    .getIdentifier("measurement_" + index, "id", getContext().getPackageName()));
            measurementButtons[index].setOnClickListener(this);
            measurementButtons[index].setTypeface(FontProvider.getTypeface());
        }

        ((ImageView) findViewById(R.id.btnClose)).setOnClickListener(this);
        nameField = (EditText) findViewById(R.id.measure_name);
        nameField.setTypeface(FontProvider.getTypeface());
        ((LinearLayout) findViewById(R.id.ll_keyboard_take_photo)).setOnClickListener(this);
        // Filters run in array order and setFilters replaces the whole array. Copying the current
        // filters into a list and inserting MeasureCharFilter at the front keeps the layout's
        // filters and runs the new one first.
        ArrayList<InputFilter> filterList = new ArrayList<>(Arrays.asList(nameField.getFilters()));
        filterList.add(0, new MeasureCharFilter());
        InputFilter[] filters = filterList.toArray(new InputFilter[filterList.size()]);
        nameField.setFilters(filters);

        toggleButton = (ImageButton) findViewById(R.id.buttonToggleKeyboard);

        backspaceButton = (ImageButton) findViewById(R.id.imgDelete);
        backspaceButtonAlt = (ImageButton) findViewById(R.id.imgDeleteAlt);

        unitRadioGroup = (RadioGroup) findViewById(R.id.rgFormats);
        unitRadioGroup.setOnCheckedChangeListener(new FormatCheckedListener(this));

        // One touch listener is shared by whichever measurement fields are shown for the current
        // unit system.
        FieldTouchListener fieldTouchListener = new FieldTouchListener(this);



        // The unit system string is compared ignoring case.
        if (AppState.METRIC_UNIT.equalsIgnoreCase(unitPreferences.getUnitSystem())) {
            isMetric = true;
        } else {
            isMetric = false;
        }

        Logger.debug(TAG, "METRIC " + isMetric);

        metricField = (EditText) findViewById(R.id.metric_measurement_field);
        // Two filters limit what can be typed, and the key listener accepts only digits and the
        // dot; the length filter caps the text at 8 characters.
        metricField.setFilters(new InputFilter[]{new DecimalInputFilter(4, 3),
                new InputFilter.LengthFilter(8)});

        metricField.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

        feetField = (EditText) findViewById(R.id.feet_field);
        inchesField = (EditText) findViewById(R.id.inches_field);
        inchesField.setFilters(new InputFilter[]{new RangeInputFilter(0, 11)});

        fractionField = (EditText) findViewById(R.id.fraction_field);

        decimalButton = (Button) findViewById(R.id.decimal_button);

        // In metric mode only the metric field gets the touch listener and the decimal button
        // works. In imperial mode the decimal button is disabled and loses its listener, since
        // feet and inches take no dot.
        if (isMetric) {
            metricField.setOnTouchListener(fieldTouchListener);

            feetField.setVisibility(View.GONE);
            inchesField.setVisibility(View.GONE);
            fractionField.setVisibility(View.GONE);
            metricField.setVisibility(View.VISIBLE);

            metricField.requestFocus();
            decimalButton.setEnabled(true);

            decimalButton.setOnClickListener(this);
        } else {
            decimalButton.setEnabled(false);
            decimalButton.setOnClickListener(null);

            feetField.setOnTouchListener(fieldTouchListener);
            inchesField.setOnTouchListener(fieldTouchListener);
            fractionField.setOnTouchListener(fieldTouchListener);

            feetField.setVisibility(View.VISIBLE);
            feetField.requestFocus();
            inchesField.setVisibility(View.VISIBLE);
            fractionField.setVisibility(View.VISIBLE);
            metricField.setVisibility(View.GONE);
        }

        // Must come after the name and measurement fields are looked up, because
        // populateFromDetail writes to them in both of its branches.
        populateFromDetail();

        submitButton = (Button) findViewById(R.id.button_enter);
        submitButton.setOnClickListener(this);
        submitButton.setTypeface(FontProvider.getTypeface());

        toggleButton.setOnClickListener(this);
        backspaceButton.setOnClickListener(this);
        backspaceButtonAlt.setOnClickListener(this);

        // Looked up last. onClick reads fractionPanel to choose the fraction mode, and
        // buildMeasurementDetail sets the visibility of both panels.
        fractionPanel = (LinearLayout) findViewById(R.id.fraction_panel);
        keyboardPanel = (LinearLayout) findViewById(R.id.keyboard_panel);
    }

    public void setMeasureDefaultIndex(int index) {
        // Stores one less than the given number. For example, 3 is stored as 2, so the next hint
        // ends in "2" and the counter then becomes 3.
        defaultIndex = index - 1;
    }

    public void setMeasureNameError(String error) {
        // The null check allows a call before inflation has found the field.
        if (nameField != null) {
            nameField.setError(error);
        }
    }

    /**
     * Sets a MeasurementDetail as the details to be edited.
     *
     * @param detail MeasurementDetail to be edited by this panel
     */
    public void setMeasurementDetail(final MeasurementDetail detail) {
        // Must be called after inflation, because populateFromDetail uses nameField whether or not
        // the detail has a value.
        measurementDetail = detail;
        populateFromDetail();

    }

    public void setSubmitListener(final Listener listener) {
        Logger.debug(TAG, "Listener set " + listener);

        // Refreshes the shared unit flag, since the preference may have changed since inflation.
        if (AppState.METRIC_UNIT.equalsIgnoreCase(unitPreferences.getUnitSystem())) {
            isMetric = true;
        } else {
            isMetric = false;
        }

        this.listener = listener;
    }

    /**
     * Moves the focus to the first measurement input field of the current unit system.
     */
    public void requestMeasurementFocus() {
        // The null checks make the call harmless before onFinishInflate has run.
        if (isMetric) {
            if (metricField != null) {
                metricField.requestFocus();
            }
        } else {
            if (feetField != null) {
                feetField.requestFocus();
            }
        }
    }

    /**
     * Initializes the text fields
     */
    public final void populateFromDetail() {
        // The detail is used only when its value is non-empty. Otherwise the fields keep their
        // text and only the name hint changes.
        if (measurementDetail != null && measurementDetail.getValue() != null
                && !measurementDetail.getValue().isEmpty()) {
            nameField.setText(measurementDetail.getName());
            if (isMetric) {
                metricField = (EditText) findViewById(R.id.metric_measurement_field);

                try {
                    // The stored value is read as meters. Three decimals is the default, and a
                    // secondary unit of "m_4" gives four: 1.23456 shows as "1.235" or "1.2346".
                    // Unparsable text falls back to "0.000".
                    double meters = Double.parseDouble(measurementDetail.getValue());
                    DecimalFormat df = new DecimalFormat("#0.000");

                    if ("m_4".equalsIgnoreCase(measurementDetail.getSecondaryUnit())) {
                        df = new DecimalFormat("#0.0000");
                    }

                    String measureText = df.format(meters);
                    metricField.setText(measureText);
                } catch (Exception e) {
                    String defaultText = "0.000";
                    metricField.setText(defaultText);
                }

                metricField.requestFocus();
            } else {
                // Unlike the metric branch, this parse is not wrapped in a try, so a non-numeric
                // value throws NumberFormatException to the caller.
                double meters = Double.parseDouble(measurementDetail.getValue());
                String formattedString;

                // A primary unit of "ft_32" selects the 32nds conversion; any other unit uses the
                // default fraction conversion.
                if ("ft_32".equalsIgnoreCase(measurementDetail.getPrimaryUnit())) {
                    formattedString = BleUtil.metersToFeetInches32nds(meters);
                    Logger.debug(TAG, "Measurement unit editview 32 " + formattedString);
                } else {
                    formattedString = BleUtil.metersToFeetInchesFraction(meters);
                }

                // The converted text is split on ":" into feet, inches and fraction. A missing
                // part, or an empty fraction part, leaves that field's current text unchanged.
                String[] parts = formattedString.split(":");
                int index = 0;

                if (parts.length > index) {
                    feetField.setText(parts[index]);
                }
                index++;

                if (parts.length > index) {
                    inchesField.setText(parts[index]);
                }
                index++;

                if (parts.length > index) {
                    String fraction = parts[index];

                    if (fraction != null && !fraction.isEmpty()) {
                        fractionField.setText(fraction);
                    }
                }

                feetField.requestFocus();
            }
        } else {
            // For example, with defaultIndex 2 the hint becomes the default name plus " 2", and
            // the next call shows 3.
            nameField.setHint(getContext().getString(R.string.default_measurement_name) + " " + defaultIndex);
            defaultIndex++;
            Logger.debug(TAG, "initExistingMeasure measurementDetail is null");
        }
    }

    /**
     * Sets the visibiilty of the name text box
     *
     * @param visible flag set true to hide view false to show
     */
    public void setNameFieldVisibility(boolean visible) {
        // The field is looked up again here. The parameter is inverted: true hides the field, and
        // showing it attaches a NameEditorActionListener.
        nameField = (EditText) findViewById(R.id.measure_name);

        if (visible) {
            nameField.setVisibility(GONE);
        } else {
            nameField.setVisibility(VISIBLE);
            nameField.setOnEditorActionListener(new NameEditorActionListener(this));
        }
    }

    /**
     * Hides the soft keyboard.
     */
    public static void hideKeyboard(Context context) {
        // A null context is ignored; any other context must be an Activity, or the cast throws
        // ClassCastException.
        if (context == null) {
            return;
        }

        Activity activity = (Activity) context;
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View v = activity.getCurrentFocus();

        // When nothing has focus, a new View that is not attached to any window supplies the token
        // passed to hideSoftInputFromWindow.
        if (v == null) {
            v = new View(activity);
        }

        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Turns the background of the toggle button to green while the view is visible.
     */
    public void highlightActive() {
        // Only applies while this view is visible. onClick later compares this background color to
        // decide which state to report.
        if (this.getVisibility() == View.VISIBLE) {
            toggleButton.setBackgroundColor(getResources().getColor(R.color.btnGreen));
        }
    }

    /**
     * Turns the toggle button color to normal.
     */
    public void highlightNormal() {
        if (this.getVisibility() == View.VISIBLE) {
            toggleButton.setBackgroundColor(getResources().getColor(R.color.keyboardToggle));
        }
    }

    /**
     * Resets the input fields.
     */
    public void reset() {
        resetInput();
    }

    /**
     * Shows the given value in meters in the measurement input fields, if the view is visible.
     *
     * @param value the measurement in meters
     * @param fine  true for the fine resolution
     */
    public void setMeasurementValue(String value, boolean fine) {
        // fineMode is updated even when the view is hidden or the value is empty, so the next
        // build uses it.
        fineMode = fine;

        if (this.getVisibility() == View.VISIBLE) {
            if (value != null && !value.isEmpty()) {
                if (isMetric) {
                    metricField = (EditText) findViewById(R.id.metric_measurement_field);

                    try {
                        // For example, "1.5" shows as "1.5000" in fine mode and "1.500" otherwise.
                        // The fallback on a parse error keeps the same number of decimals.
                        double meters = Double.parseDouble(value);
                        DecimalFormat df = new DecimalFormat("#0.000");

                        if (fine) {
                            df = new DecimalFormat("#0.0000");
                        }

                        String measureText = df.format(meters);

                        metricField.setText(measureText);
                    } catch (Exception e) {
                        Logger.error(TAG, "Issue with measure", e);

                        String defaultValue = "0.000";
                        if (fine) {
                            defaultValue = "0.0000";
                        }

                        metricField.setText(defaultValue);
                    }
                } else {
                    // This parse is not caught, so a non-numeric value throws to the caller in
                    // imperial mode.
                    double meters = Double.parseDouble(value);
                    String formattedString;

                    if (fine) {
                        formattedString = BleUtil.metersToFeetInches32nds(meters);
                    } else {
                        formattedString = BleUtil.metersToFeetInchesFraction(meters);
                    }

                    // A missing or empty fraction part writes "0/0", which parseFraction turns
                    // into 0.
                    String[] parts = formattedString.split(":");
                    int index = 0;

                    if (parts.length > index) {
                        feetField.setText(parts[index]);
                    }
                    index++;

                    if (parts.length > index) {
                        inchesField.setText(parts[index]);
                    }
                    index++;

                    if (parts.length > index) {
                        String fractionString = parts[index];

                        if (fractionString != null && !fractionString.isEmpty()) {
                            fractionField.setText(parts[index]);
                        } else {
                            fractionField.setText("0/0");
                        }
                    } else {
                        fractionField.setText("0/0");
                    }
                }
            }
        }
    }

    /**
     * Empties all input fields.
     */
    public void resetInput() {
        // Only the fields of the current unit system are cleared. The final populateFromDetail
        // call refills them from measurementDetail when it has a value; otherwise it sets the next
        // default name hint.
        nameField.setText("");

        if (AppState.METRIC_UNIT.equalsIgnoreCase(unitPreferences.getUnitSystem())) {
            isMetric = true;
        } else {
            isMetric = false;
        }

        if (isMetric) {
            feetField.setVisibility(View.GONE);
            inchesField.setVisibility(View.GONE);
            fractionField.setVisibility(View.GONE);
            metricField.setVisibility(View.VISIBLE);

            metricField.setText("");
        } else {
            feetField.setText("");
            inchesField.setText("");
            fractionField.setText("");

            feetField.setVisibility(View.VISIBLE);
            inchesField.setVisibility(View.VISIBLE);
            fractionField.setVisibility(View.VISIBLE);
            metricField.setVisibility(View.GONE);
        }

        populateFromDetail();
    }

    /**
     * Returns the MeasurementDetail being edited.
     *
     * @return the edited detail, or null if none was set
     */
    public MeasurementDetail getMeasurementDetail() {
        return measurementDetail;
    }

    /**
     * Returns the MeasurementDetail object based on the current state of the input fields.
     * Also resets the fine mode and shows the keyboard panel again.
     *
     * @return the generated measurement detail
     */
    public final MeasurementDetail buildMeasurementDetail() {
        // The new-detail branch sets the name even when it is empty, while the existing-detail
        // branch keeps the old name when the field is empty. The unit is "FI" for imperial or " m"
        // with a leading space for metric. Both precision labels are always set, whatever the unit
        // system.
        if (measurementDetail == null) {
            MeasurementDetail md = new MeasurementDetail();
            md.setUnit(!isMetric ? "FI" : " m");
            md.setMeasurement(getMeasurement());
            String measureName = nameField.getText().toString();

                md.setName(measureName);

            md.setMetricPrecision(fineMode ? "m_4" : "m_3");
            md.setImperialPrecision(fineMode ? "ft_32" : "ft_16");

            // Each build has side effects: fine mode is cleared, the coarse radio button is
            // checked, and the keypad panel replaces the fraction panel.
            fineMode = false;

            unitRadioGroup.check(R.id.radioCoarse);
            keyboardPanel.setVisibility(View.VISIBLE);
            fractionPanel.setVisibility(View.GONE);

            return md;
        } else {
            measurementDetail.setUnit(!isMetric ? "FI" : " m");
            measurementDetail.setMeasurement(getMeasurement());
            String measureName = nameField.getText().toString();

            if (measureName != null && !measureName.isEmpty()) {
                measurementDetail.setName(measureName);
            }

            measurementDetail.setMetricPrecision(fineMode ? "m_4" : "m_3");
            measurementDetail.setImperialPrecision(fineMode ? "ft_32" : "ft_16");

            fineMode = false;

            unitRadioGroup.check(R.id.radioCoarse);
            keyboardPanel.setVisibility(View.VISIBLE);
            fractionPanel.setVisibility(View.GONE);
        }

        return measurementDetail;
    }

    /**
     * Checks that some sort of measurement input has been entered, and if so, notifies the
     * listener.
     *
     * @param detail the detail to be submitted
     * @return true if input was correct, false otherwise
     */
    public final boolean submitDetail(MeasurementDetail detail) {
        // A listener must be set, or an accepted submission throws NullPointerException. The
        // detail is built before this check, so a rejected submission has still updated the edited
        // detail.
        final boolean hasInput = hasMeasurementInput();

        if (hasInput) {
            listener.onDetailSubmitted(detail);
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.invalid_input_message), Toast.LENGTH_LONG)
                    .show();
        }

        return hasInput;
    }

    /**
     * Returns the current measurement in meters.
     * Any error is caught and "0" is returned instead.
     *
     * @return the measurement in meters as text
     */
    private String getMeasurement() {
        // Any exception in this method, such as a fraction with no "/", is logged and gives "0".
        // Metric text has commas changed to dots, so "1,25" gives "1.25".
        try {
            double inches = 0;
            double feet = 0;
            double meters;

            if (!isMetric) {
                String fraction = BleUtil.orZeroIfBlank(fractionField.getText().toString());
                double fractionalInches;

                // A bare "0" means no fraction
                if ("0".equals(fraction)) {
                    fractionalInches = parseFraction("0/0");
                } else {
                    fractionalInches = parseFraction(fraction);
                }

                String feetString = BleUtil.orZeroIfBlank(feetField.getText().toString());
                String inchesString = BleUtil.orZeroIfBlank(inchesField.getText().toString());

                feet = Double.parseDouble(feetString);
                inches = Double.parseDouble(inchesString);

                // Feet, whole inches and the fractional inches are combined into meters by
                // BleUtil, and Double.toString renders the result.
                meters = BleUtil.feetInchesToMeters(feet, inches, fractionalInches);
            } else {
                if (metricField.getText() != null) {
                    String value = metricField.getText().toString();

                    if (value != null && !value.isEmpty()) {
                        value = metricField.getText().toString();
                        value = value.replaceAll(",", ".");
                        meters = Double.parseDouble(value);
                    } else {
                        return "0";
                    }
                } else {
                    return "0";
                }
            }

            return Double.toString(meters);
        } catch (Exception e) {
            Logger.error(TAG, "Error", e);
        }

        return "0";
    }

    /**
     * Returns a decimal representation of a fraction string.
     * Assumes that the first segment of text before the "/" is a numerator, while the number
     * following that is the denominator.
     * Eg., 1/2 is half. 1/4 is quarter.
     *
     * @param fraction against which the conversion is to be made.
     */
    public double parseFraction(String fraction) {
        // Text without "/" throws ArrayIndexOutOfBoundsException, which getMeasurement catches.
        // The denominator is parsed first, so "0/0" returns 0 without reading the numerator. The
        // cast avoids integer division: "3/8" gives 0.375.
        double rtnFraction = 0D;

        if (fraction != null && !fraction.isEmpty()) {
            String[] tokens = fraction.split("/");
            int denominator = Integer.parseInt(tokens[1]);

            // A zero denominator yields 0.
            if (denominator == 0) {
                return rtnFraction;
            }

            int numerator = Integer.parseInt(tokens[0]);

            rtnFraction = (double) numerator / denominator;
        }

        return rtnFraction;
    }

    /**
     * Checks that there is some sort of input into the input field.
     *
     * @return true if it has, false otherwise
     */
    public final boolean hasMeasurementInput() {
        // Metric input needs at least one digit, so a lone "." counts as empty. In imperial mode
        // any non-blank field counts, including the "0/0" that setMeasurementValue writes.
        if (isMetric) {
            String value = metricField.getText().toString();

            if (StringUtils.isBlank(value) || !value.matches(".*[0-9].*")) {
                return false;
            }
        } else {
            return !StringUtils.isBlank(feetField.getText().toString()) || !StringUtils.isBlank
                    (inchesField.getText().toString()) || !StringUtils.isBlank(fractionField.getText()
                    .toString());
        }

        return true;
    }

    /**
     * Handles the number buttons, with differing action based on whether the fraction panel
     * is toggled
     *
     * @param button     the button that was pressed
     * @param isFraction true if fraction panel is toggled, false otherwise
     */
    public final void handleNumberButton(final Button button, boolean isFraction) {
        // indexOf returns -1 for a button that is not in the keypad array, such as the decimal
        // button.
        final int buttonIndex = Arrays.asList(measurementButtons).indexOf(button);
        Logger.debug(TAG, "Button pressed " + buttonIndex);


            // This check runs before the fraction check, so the dot works in either panel. A
            // second dot is dropped. getEvents returns a key sequence for the character, and only
            // its first event is sent.
            if (button.getId() == R.id.decimal_button) {
                String metricString = metricField.getText().toString();
                int decimal = metricString.indexOf(".");
                if(decimal < 0) {
                    KeyCharacterMap keyCharacterMap = KeyCharacterMap
                            .load(KeyCharacterMap.VIRTUAL_KEYBOARD);
                    char[] chars = {".".charAt(0)};
                    KeyEvent[] keys = keyCharacterMap.getEvents(chars);
                    KeyEvent event = keys[0];
                    dispatchKeyToField(event);
                }
            } else if (isFraction) {
                // In fraction mode the button's label replaces the whole fraction field, for
                // example "3/8".
                fractionField.setText(button.getText());
                fractionField.requestFocus();
            } else {
                if (buttonIndex >= 0) {
                    KeyCharacterMap keyCharacterMap = KeyCharacterMap
                            .load(KeyCharacterMap.VIRTUAL_KEYBOARD);
                    // The first character of the index becomes the key: index 7 sends '7'.
                    char[] chars = {("" + buttonIndex).charAt(0)};
                    KeyEvent[] keys = keyCharacterMap.getEvents(chars);
                    KeyEvent event = keys[0];
                    dispatchKeyToField(event);
                } else {
                    Log.e(TAG, "Failed to find measurement number button!! " + button.getText());
                }
        }
    }

    /**
     * Sends a key event to the measurement input field.
     * Does nothing when field is not in view.
     *
     * @param event the key event to send
     */
    public final void dispatchKeyToField(final KeyEvent event) {
        // findFocus searches only this view's hierarchy. The event is sent only when the focused
        // view is a measurement field of the current unit system, so presses are dropped while,
        // for example, the name field has focus.
        final View focusedView = findFocus();
        Logger.debug(TAG, "dispatchKeyToMeasurementField " + isMetric + ", " + focusedView);

        if (isMetric) {
            if (focusedView == metricField) {
                focusedView.dispatchKeyEvent(event);
            }
        } else {
            if (focusedView == feetField || focusedView == inchesField || focusedView ==
                    fractionField) {
                focusedView.dispatchKeyEvent(event);
            }
        }
    }

    /**
     * The first entry of the string array is skipped, and entry i goes to button 9 + i, so entry 1
     * labels button 10. Button 25 is blanked first. An array of more than 17 entries would index
     * past the last button and throw.
     */
    private void setupFractionPanel(final boolean longFormat) {
        int resId;

        if (longFormat) {
            resId = R.array.measurement_fractions_long;
        } else {
            resId = R.array.measurement_fractions;
        }

        String[] fractions = ToolConnectApplication.getAppContext().getResources().getStringArray(resId);

        measurementButtons[25].setText("");
        for (int i = 1; i < fractions.length; i++) {
            measurementButtons[9 + i].setText(fractions[i]);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons tagged "number_button" go to handleNumberButton. The decimal button's id has no
        // case in the switch below, so it reaches its branch only through this tag.
        if ("number_button".equals(v.getTag())) {
            Logger.debug(TAG, "Button pressed ");
            handleNumberButton((Button) v, fractionPanel.getVisibility() == View.VISIBLE);
        } else {
            // Two different ids for the delete button.
            switch (v.getId()) {
                case R.id.imgDelete:
                case R.id.imgDeleteAlt:
                    // Delete has to be a KeyEvent.Key INSTEAD of a character.
                    KeyEvent deleteEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    dispatchKeyToField(deleteEvent);

                    break;
                case R.id.buttonToggleKeyboard:
                    // The background must be a ColorDrawable, as set by highlightActive and
                    // highlightNormal; any other drawable makes this cast throw.
                    if (((ColorDrawable) toggleButton.getBackground()).getColor()
                            == getResources().getColor(R.color.keyboardToggle)) {
                        listener.onPanelToggled(false);
                    } else {
                        listener.onPanelToggled(true);
                    }

                    break;
                case R.id.ll_keyboard_take_photo:
                    hideKeyboard(getContext());

                    break;
                case R.id.btnClose:
                    // Clears only the name; the measurement fields keep their text.
                    nameField.setText(null);

                    break;
                case R.id.button_enter:
                    // On success the fields are cleared, and the unit layout and focus are applied
                    // again for the unit system that resetInput just re-read.
                    final MeasurementDetail detail = buildMeasurementDetail();

                    if (submitDetail(detail)) {
                        resetInput();

                        if (isMetric) {
                            decimalButton.setEnabled(true);
                            decimalButton.setOnClickListener(this);

                            feetField.setVisibility(View.GONE);
                            inchesField.setVisibility(View.GONE);
                            fractionField.setVisibility(View.GONE);
                            metricField.setVisibility(View.VISIBLE);
                            metricField.requestFocus();
                        } else {
                            decimalButton.setEnabled(false);

                            feetField.setVisibility(View.VISIBLE);
                            feetField.requestFocus();
                            inchesField.setVisibility(View.VISIBLE);
                            fractionField.setVisibility(View.VISIBLE);
                            metricField.setVisibility(View.GONE);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Whether a saved measurement is being edited rather than a new one entered.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Shows the fields of the unit system in use, which may have changed since the keypad was
     * built.
     */
    public void updateUnits() {
        // Applies the same field visibility and decimal-button setup as onFinishInflate, but
        // leaves the touch listeners and focus as they were.
        isMetric = AppState.METRIC_UNIT.equalsIgnoreCase(unitPreferences.getUnitSystem());
        feetField.setVisibility(isMetric ? View.GONE : View.VISIBLE);
        inchesField.setVisibility(isMetric ? View.GONE : View.VISIBLE);
        fractionField.setVisibility(isMetric ? View.GONE : View.VISIBLE);
        metricField.setVisibility(isMetric ? View.VISIBLE : View.GONE);
        decimalButton.setEnabled(isMetric);
        decimalButton.setOnClickListener(isMetric ? this : null);
    }
}
