package quadalor.trackpilotapp;

import android.util.Log;

/**
 * Writes the app's diagnostic lines to the Android log under the tag "trackpilotapp".
 */
public class Logger {

	public void Log(String text) {
		Log.i("trackpilotapp", text);
	}
}
