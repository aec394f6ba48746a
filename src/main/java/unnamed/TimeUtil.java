/*
 * Timing by key. startTimer stores the current millis in a shared static map, and logElapsed logs
 * the current time minus that value. A key never started makes the lookup fail, and only the
 * exception message is logged.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class TimeUtil {

	private static Map timestamps = new HashMap();

	public static void startTimer(String key) {
		long timestamp = System.currentTimeMillis();
		timestamps.put(key, Long.valueOf(timestamp));
	}

	public static void logElapsed(String key) {

		long now = System.currentTimeMillis();

		try {
			Long timestampLong = (Long) timestamps.get(key);
			long timestamp = timestampLong.longValue();
			long used = now - timestamp;
			Logger.debug("TimeUtil", "Times    " + key + " :==" + used);
		} catch (Exception e) {
			Logger.debug("TimeUtil", "Times stat   " + e.getMessage());
		}
	}
}
