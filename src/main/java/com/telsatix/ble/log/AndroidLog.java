package com.telsatix.ble.log;

import android.util.Log;

/**
 * Utility class to correctly log as Android does. It also ensures that we
 * disable all logging in a release build.
 *
 */
public class AndroidLog {

	/**
	 * Defaults to true, so every method here stays silent until a caller sets this to false. The
	 * field is public and not final, and each call checks it again, so logging can be switched at
	 * runtime.
	 */
	public static boolean isReleaseBuild = true;


	public static void d(String tag, String msg) {
		if(!isReleaseBuild){
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if(!isReleaseBuild) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if(!isReleaseBuild) {
			Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if(!isReleaseBuild) {
			Log.v(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if(!isReleaseBuild){
			Log.w(tag, msg);
		}
	}
	public static void d(String tag, String msg, Throwable tr) {
		if(!isReleaseBuild) {
			Log.d(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if(!isReleaseBuild) {
			Log.e(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if(!isReleaseBuild) {
			Log.i(tag, msg, tr);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if(!isReleaseBuild){
			Log.v(tag, msg, tr);
		}
	}

	// Disabled for release builds 
	public static void w(String tag, Throwable tr) {
		if(!isReleaseBuild) {
			Log.w(tag, tr);
		}
	}
	// Disabled for release builds 
	public static void w(String tag, String msg, Throwable tr) {
		if(!isReleaseBuild){
			Log.w(tag, msg, tr);
		}
	}

}
