/*
 * Reports a failed pairing to the web page shown in CreatePhotoMarkupActivity. It first hides the
 * progress indicator, then calls blePairingFailed with the selected MAC address, the activity's
 * label and a fixed image file name.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

public class PairingFailedRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;

    public PairingFailedRunnable(CreatePhotoMarkupActivity createPhotoMarkupActivity) {
        this.activity = createPhotoMarkupActivity;
    }

    @Override
    public void run() {
        this.activity.hideProgress();
        CreatePhotoMarkupActivity createPhotoMarkupActivity = this.activity;
        // Both changing values are escaped before they go inside the single quotes, so a quote in
        // the label cannot end the JavaScript string early.
        createPhotoMarkupActivity.runJavascript(
                String.format(
                        "javascript:blePairingFailed('%s', '%s', '%s')",
                        escapeJsString(AppState.selectedMac),
                        escapeJsString(createPhotoMarkupActivity.ldmLabel),
                        "tlm-device-keyboard-telsatix@3x.png"
                )
        );
    }

    private static String escapeJsString(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) && c < 0x80 || c == ' ' || c == '-' || c == '_' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
