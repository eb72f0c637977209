/*
 * Writes debug messages to Logcat under the tag "NewsSDK".
 */
package com.belratix.newssdk.tools;

import android.util.Log;

public class TLog {

	public static void log(String msg) {
		Log.d("NewsSDK", msg);
	}
}
