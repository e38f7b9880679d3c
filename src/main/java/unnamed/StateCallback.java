package unnamed;

/**
 * Told of a click on the RTC date row and on the signal strength row of a rotary laser's
 * diagnostics.
 */
public interface StateCallback {
    void onRtcDateClicked();
    void onSignalStrengthClicked();
}
