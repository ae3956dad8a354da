/*
 * Writes tagged messages to the Android log at info level.
 */
package com.pellalia.pictoword.util;

import android.util.Log;

public class LogUtils {

	public static void logInfo(String tag, String text) {
		Log.i(tag, text);
	}
}
