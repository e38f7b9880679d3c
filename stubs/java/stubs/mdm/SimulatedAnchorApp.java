/*
 * Stand-in for the device-management anchor app, another program on the phone: it installs a
 * package of that name in Robolectric's package manager, offering the SDK's binding service
 * (com.lanrilor.sdk.ILanriLorSDKService). It is signed with a certificate of its own, which is
 * none of the certificates the SDK accepts, so the SDK finds no anchor app it may bind to and
 * reports the device as not managed.
 */
package stubs.mdm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;

public final class SimulatedAnchorApp {
    public static final String PACKAGE = "com.lanrilor.workspace";
    public static final String SERVICE = PACKAGE + ".SdkService";

    private SimulatedAnchorApp() {
    }

    public static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature("simulated anchor app".getBytes(StandardCharsets.US_ASCII))};
        shadowOf(context.getPackageManager()).installPackage(info);

        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = PACKAGE;
        service.serviceInfo.name = SERVICE;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("com.lanrilor.sdk.ILanriLorSDKService"), service);
    }
}
