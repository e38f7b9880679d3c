/*
 * Callback bound to a photo markup activity; its three handlers, for primary view, secondary view
 * and activity events, all have empty bodies, so those events have no effect.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

public class PhotoMarkupListener implements ActivityViewCallback {

	public final CreatePhotoMarkupActivity activity;

	public PhotoMarkupListener(CreatePhotoMarkupActivity activity){
		this.activity = activity;
	}

	@Override
	public void onSecondaryViewEvent(View view, Activity activity) {
	}

	@Override
	public void onActivityEvent(Activity activity) {
	}

	@Override
	public void onPrimaryViewEvent(View view, Activity activity) {
	}

}
