/*
 * Three stores shared across the process: a memory table and a session table, both static
 * Hashtables, plus the private SharedPreferences file "UserInfo" for values that survive restarts.
 * Other classes keep account data in the preferences under keys such as "Phone", "PTAccount" and
 * "LoginName".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

public class CacheUtil {

	private final static Hashtable memoryCache = new Hashtable();
	private final static Hashtable sessionCache = new Hashtable();

	public static Object getMemoryValue(String key) {
		return memoryCache.get(key);
	}

	public static void putMemoryValue(String key, Object value) {
		// Null values and values whose toString is blank are skipped, so an earlier value under
		// the same key is kept. A null key makes Hashtable throw NullPointerException.
		if (value != null && value.toString().trim().length() != 0) {
			memoryCache.put(key, value);
		}
	}

	public static String getPreference(Context context, String key) {
		SharedPreferences preferences = getPreferences(context);
		return preferences.getString(key, null);
	}

	public static synchronized void savePreference(Context context, String key, String value) {
		Logger.debug("CacheUtil", "save permanent data. key(" + key + ")");
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor sharedPreferences = preferences.edit();
		sharedPreferences.putString(key, value);
		// commit writes synchronously, and the method is synchronized, so concurrent saves run one
		// at a time.
		sharedPreferences.commit();
	}

	public static void clearPreferences(Context context) {
		SharedPreferences.Editor sharedPreferences = getPreferences(context).edit();
		sharedPreferences.clear();
		sharedPreferences.commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	public static Object getSessionValue(String key) {
		return sessionCache.get(key);
	}

	public static void putSessionValue(String key, Object value) {
		if (value != null && value.toString().trim().length() != 0) {
			sessionCache.put(key, value);
		}
	}

	public static void removeSessionValue(String key) {
		sessionCache.remove(key);
	}

	public static void clearSessionValues() {
		sessionCache.clear();
	}
	
	public static void clearMemoryValues() {
		memoryCache.clear();
	}
}
