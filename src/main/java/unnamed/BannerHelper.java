/*
 * Shows or hides the banner and its close icon together, based on PermissionUtil.shouldShowBanner.
 * Tapping the icon sets the PermissionUtil flag, then rebinds so the change shows at once.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.telsatix.toolconnect.home.HomeActivity;

/**
 * The audit banner of the home screen. Its close icon turns the offer off.
 */
public class BannerHelper {
    public final View banner;
    public final ImageView closeIcon;
    public final HomeActivity activity;

    public BannerHelper(View banner, ImageView closeIcon, HomeActivity activity) {
        this.banner = banner;
        this.closeIcon = closeIcon;
        this.activity = activity;
        closeIcon.setOnClickListener(v -> {
            // bind runs right after and re-reads shouldShowBanner, so the banner and icon hide
            // immediately if the new flag makes that check false.
            PermissionUtil.setEnabled(activity, true);
            bind(activity);
        });
    }

    public void bind(HomeActivity activity) {
        int visibility = PermissionUtil.shouldShowBanner(activity) ? View.VISIBLE : View.GONE;
        banner.setVisibility(visibility);
        closeIcon.setVisibility(visibility);
    }
}
