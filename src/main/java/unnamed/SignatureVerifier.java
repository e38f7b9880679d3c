/*
 * Tells whether an installed package is signed by one of the accepted certificates. It reads the
 * package's signatures, Base64-encodes each one and returns true on the first exact string match.
 * A missing package, a null signature list or no match all give false.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.util.Arrays;

/**
 * Checks an installed app's signing certificate against the accepted ones (Base64 of the X.509
 * certificate).
 */
public final class SignatureVerifier {
    private SignatureVerifier() {
    }

    /**
     * GET_SIGNATURES is deprecated, and the warning is suppressed here.
     */
    @SuppressWarnings("deprecation")
    public static boolean verify(String packageName, Context context, String[] acceptedCertificates) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                // NO_WRAP gives one unbroken line, so it compares exactly with accepted entries
                // written on a single line.
                if (Arrays.asList(acceptedCertificates).contains(Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }
}
