/*
 * Wraps android.util.Log, bracketing every message as "[ msg ]". All output is dropped when the
 * static enabled flag is false.
 */
package unnamed;

import android.util.Log;

public class Logger {
	/**
	 * Every log method reads this flag, and it starts true, so all four levels write to Log.
	 */
	private static boolean enabled = true;

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, "[ "+msg+" ]");
		}
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			Log.e(tag, "[ "+msg+" ]");
		}
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, "[ "+msg+" ]");
		}
	}
	
	public static void verbose(String tag, String msg) {
		if (enabled) {
			Log.v(tag, "[ "+msg+" ]");
		}
	}

	public static void logMessage(String msg) {
	}

	public static void reset() {
	}
}
