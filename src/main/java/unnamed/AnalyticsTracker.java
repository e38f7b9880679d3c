/*
 * Sends events and screen names to Firebase Analytics under one identifier kept for the app
 * install. The constructor loads that identifier, or creates it, and enables collection. The two
 * logging methods then pass calls to the client and do nothing if it is null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.UUID;

public class AnalyticsTracker implements AnalyticsLogger
{
	public FirebaseAnalytics analytics;
	/**
	 * Static, so it is shared by every instance; once it is set, later constructors skip the
	 * preferences read.
	 */
	public static String guid;

	public AnalyticsTracker(Context context)
	{
		analytics = FirebaseAnalytics.getInstance(context);
		if (guid == null)
		{
			SharedPreferences prefs = context.getSharedPreferences("GUID_ANALYTICS", Context.MODE_PRIVATE);
			guid = prefs.getString("GUID_ANALYTICS", null);

			// No stored value means first run, so a random UUID is made and saved, and later
			// launches reuse it.
			if (guid == null)
			{
				guid = UUID.randomUUID().toString();
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("GUID_ANALYTICS", guid);
				prefsEditor.apply();
			}
		}
		analytics.setUserId(guid);
		analytics.setAnalyticsCollectionEnabled(true);
	}

	@Override
	public void logEvent(String eventName, Bundle params)
	{
		if (analytics == null)
		{
			return;
		}
		analytics.logEvent(eventName, params);
	}

	@Override
	public void setCurrentScreen(Activity activity, String name)
	{
		if (analytics == null)
		{
			return;
		}
		// The same name is passed as both the screen name and the screen class.
		analytics.setCurrentScreen(activity, name, name);
	}
}
