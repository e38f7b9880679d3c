/*
 * Works out once per process whether the phenotype content provider is usable and caches the
 * answer in a volatile field. A URI with any other authority is logged and answered false, and the
 * cache is left untouched. The answer is true only when the caller is the Google Play services
 * package or the provider resolves to that package, and that package is also installed as a system
 * app. A missing package yields false.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.internal.measurement.zzdi;

public final class PhenotypeFlagHelper {
    public static final Object lock = new Object();
    /**
     * Holds the cached result and is replaced only inside the lock.
     */
    public static volatile zzdi<Boolean> flagCache = zzdi.c();

    public static boolean isGmsSystemApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo("com.google.android.gms", 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException unused) {
            return false;
        }
        // Mask 129 is FLAG_SYSTEM (1) plus FLAG_UPDATED_SYSTEM_APP (128), so an updated system
        // install also counts.
        if ((applicationInfo.flags & 129) != 0) return true;
        return false;
    }

    public static boolean getBooleanFlag(Context context, Uri uri) {
        boolean isCached = true;
        String authority = uri.getAuthority();
        if (!"com.google.android.gms.phenotype".equals(authority)) {
            authority = String.valueOf(authority);
            // 91 is the length of the message text appended after the authority.
            StringBuilder stringBuilder = new StringBuilder(authority.length() + 91);
            stringBuilder.append(authority);
            stringBuilder.append(" is an unsupported authority. Only com.google.android.gms.phenotype authority is supported.");
            Log.e("PhenotypeClientHelper", stringBuilder.toString());
            return false;
        }
        // The fast path reads the volatile cache without locking; the check is repeated inside the
        // lock, so only one thread computes and stores the value.
        if (flagCache.a()) return flagCache.b().booleanValue();

        synchronized (lock) {
            if (flagCache.a()) return flagCache.b().booleanValue();
            if ("com.google.android.gms".equals(context.getPackageName())) {
                isCached = true;
            } else {
                ProviderInfo resolveContentProvider = context.getPackageManager().resolveContentProvider("com.google.android.gms.phenotype", 0);
                // If no app claims the authority, or another package does, isCached becomes false
                // and the result is false.
                if (resolveContentProvider == null || !"com.google.android.gms".equals(resolveContentProvider.packageName)) {
                    isCached = false;
                }
            }
            // Both conditions must hold: isCached from the provider check above, and the
            // system-app check.
            Boolean valueOf = Boolean.valueOf((isCached && isGmsSystemApp(context)) ? true : false);
            flagCache = zzdi.a(valueOf);
        }

        return flagCache.b().booleanValue();
    }
}
