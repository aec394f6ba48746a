/*
 * Builds the JSON strings passed to callbacks. toJson wraps a Map in a JSONObject and returns ""
 * when its check fails or conversion throws. toJsonPair makes a one-entry object such as
 * {"Message":"x"}.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtil {

	public static String toJson(Map map) {

		try {

			if (!StringUtil.isInvalid(map) || (map.size() > 0)) {
				
				JSONObject jsonObject = new JSONObject(map);
				return jsonObject.toString();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}

	public static String toJsonPair(String key, String value) {

		Map map = new HashMap();
		map.put(key, value);
		return toJson(map);
	}
}
