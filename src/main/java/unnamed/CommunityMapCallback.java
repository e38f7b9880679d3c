/*
 * Takes the community lookup answer on whatever thread it arrives and reposts it to the main
 * looper, where it reads and writes the fragment's shared fields (isTimedOut, timer, cachedLatLng,
 * lastSeenTime) and views. isTimedOut is checked first, so an answer arriving after it is set
 * changes nothing. A found position ends in a background address lookup for those coordinates.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.quarirex.oneconnect.android.aws.api.model.CommunityThingResponseData;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;

/**
 * Answer of the community search for a tool: a reported position moves the tool marker there and
 * shows when it was reported; no position is told in a dialog. An answer after the search timed
 * out is dropped.
 */
public class CommunityMapCallback implements OneConnectApiManager.GetCommunityMapResponse<Object> {
    public final ToolLocationFragment fragment;

    public CommunityMapCallback(ToolLocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCommunityResponse(boolean status, CommunityThingResponseData data) {
        // Posting to the main looper keeps all fragment and view access on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // A detached fragment has no context, and getString and requireContext below would
            // throw.
            if (fragment.isTimedOut || !fragment.isAdded()) {
                return;
            }
            // The timer is stopped so it cannot fire once an answer has been handled.
            if (fragment.timer != null) {
                fragment.timer.cancel();
            }
            fragment.dismissProgress();
            // Both coordinates must be present; a failed status, a null body or one missing
            // coordinate all end in the same not-found dialog.
            if (!status || data == null || data.getLat() == null || data.getLon() == null) {
                fragment.showMessageDialog(fragment.getString(R.string.community_location_not_found));
                return;
            }
            double latitude = data.getLat().doubleValue();
            double longitude = data.getLon().doubleValue();
            fragment.isCommunityMap = true;
            fragment.cachedLatLng = new LatLng(latitude, longitude);
            // The reported time falls back to the timestamp, and with neither lastSeenTime becomes
            // 0; e.g. timeReported null and timestamp 1700 gives 1700.
            Integer reported = data.getTimeReported() != null ? data.getTimeReported() : data.getTimestamp();
            fragment.lastSeenTime = reported != null ? reported : 0L;
            fragment.statusText.setText(fragment.getString(R.string.text_community_info));
            fragment.bottomSheet.setVisibility(View.VISIBLE);
            fragment.hideBottomSheet();
            // Run on the shared thread pool rather than the serial executor, so the lookup does
            // not wait behind other AsyncTasks.
            fragment.new AddressLookupTask(latitude, longitude, fragment.requireContext())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
    }
}
