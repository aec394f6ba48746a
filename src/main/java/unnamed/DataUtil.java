/*
 * Reads two JSON sources: the gateway configuration kept in the "configJsonData" preference, which
 * is looked up by section, and an account list held as one JSON array string. The account methods
 * parse that array, change it and serialize it back. Each of them takes the whole array text and
 * returns new text, so the caller must store the result for a change to persist. Empty text counts
 * as an empty object or array.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取网关配置（configJsonData）和SD卡帐号文件（JSON数组，一行）.
 */
public class DataUtil {

	/**
	 * 取配置中数组 section 里 field 等于 value 的对象.
	 * 
	 * @param pArgs
	 *            {section, field, value}
	 * @return 每个对象的JSON文本
	 */
	public static List<String> loadDataList(Context pContext, String[] pArgs) throws JSONException {
		List<String> tList = new ArrayList<String>();
		// A missing section, or one that is not an array, yields an empty list.
		JSONArray tArray = loadConfig(pContext).optJSONArray(pArgs[0]);
		for (int i = 0; tArray != null && i < tArray.length(); i++) {
			JSONObject tItem = tArray.getJSONObject(i);
			// optString gives "" for an absent field, so a value of "" also matches items that
			// lack the field.
			if (tItem.optString(pArgs[1]).equals(pArgs[2])) {
				tList.add(tItem.toString());
			}
		}
		return tList;
	}

	/**
	 * 取配置中的对象 section.name.carrierId.
	 * 
	 * @param pArgs
	 *            {section, name, carrierId}
	 * @return JSON文本，没有时为""
	 */
	public static String requestData(Context pContext, String[] pArgs) throws JSONException {
		JSONObject tSection = loadConfig(pContext).optJSONObject(pArgs[0]);
		// Each level is optional: a missing section, name or carrier object makes the result "".
		JSONObject tName = tSection == null ? null : tSection.optJSONObject(pArgs[1]);
		JSONObject tData = tName == null ? null : tName.optJSONObject(pArgs[2]);
		return tData == null ? "" : tData.toString();
	}

	private static JSONObject loadConfig(Context pContext) throws JSONException {
		String tConfig = CacheUtil.getPreference(pContext, "configJsonData");
		// An empty or missing preference is read as "{}", so lookups find nothing instead of
		// failing; malformed text still throws JSONException.
		return new JSONObject(StringUtil.isEmpty(tConfig) ? "{}" : tConfig);
	}

	/**
	 * 由SIM卡的运营商（MCC+MNC）得到运营商ID：1－移动 2－联通 3－电信.
	 */
	public static String getDefaultCarrierId(Context pContext) {
		TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a ready SIM the operator code is not read, and the id is "".
		if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return "";
		}
		String tOperator = tm.getSimOperator();
		if ("46000".equals(tOperator) || "46002".equals(tOperator) || "46007".equals(tOperator)) {
			return "1";
		} else if ("46001".equals(tOperator) || "46006".equals(tOperator)) {
			return "2";
		} else if ("46003".equals(tOperator) || "46005".equals(tOperator) || "46011".equals(tOperator)) {
			return "3";
		}
		// Any operator code outside the three lists gives "".
		return "";
	}

	/**
	 * 设置每条帐号记录的字段.
	 */
	public static String replaceField(String pContent, String pField, String pValue) throws JSONException {
		JSONArray tAccounts = parseAccounts(pContent);
		for (int i = 0; i < tAccounts.length(); i++) {
			// Every record is changed, whatever its STATUS.
			tAccounts.getJSONObject(i).put(pField, pValue);
		}
		return tAccounts.toString();
	}

	/**
	 * 更新（或新增）keyField 为 keyValue 的帐号记录.
	 */
	public static String buildAccountData(String pContent, String pKeyField, String pKeyValue, String[] pKeys,
			String[] pValues) throws JSONException {
		JSONArray tAccounts = parseAccounts(pContent);
		JSONObject tAccount = findAccount(tAccounts, pKeyField, pKeyValue);
		// When no record has the key value, a new one holding only that key is appended. Repeated
		// calls with the same value therefore update that record rather than add duplicates.
		if (tAccount == null) {
			tAccount = new JSONObject().put(pKeyField, pKeyValue);
			tAccounts.put(tAccount);
		}
		for (int i = 0; pKeys != null && i < pKeys.length; i++) {
			// pValues is indexed together with pKeys, so it must be at least as long; a null pKeys
			// skips the loop.
			tAccount.put(pKeys[i], pValues[i]);
		}
		return tAccounts.toString();
	}

	/**
	 * 设置当前帐号（STATUS 为 1）的字段.
	 */
	public static String setAccountValue(String pContent, String pKey, String pValue) throws JSONException {
		JSONArray tAccounts = parseAccounts(pContent);
		JSONObject tAccount = findAccount(tAccounts, "STATUS", "1");
		// When no record has STATUS "1", the array comes back unchanged.
		if (tAccount != null) {
			tAccount.put(pKey, pValue);
		}
		return tAccounts.toString();
	}

	/**
	 * 取 key 为 value 的帐号记录.
	 */
	public static AccountInfo parseAccountInfo(String pContent, String pKey, String pValue) throws JSONException {
		JSONObject tAccount = findAccount(parseAccounts(pContent), pKey, pValue);
		if (tAccount == null) {
			return null;
		}
		AccountInfo tInfo = new AccountInfo();
		// Absent fields stay null in AccountInfo rather than becoming "".
		tInfo.setProductId(tAccount.optString("PRODUCTID", null));
		tInfo.setPtAccount(tAccount.optString("PTACCOUNT", null));
		tInfo.setSessionKey(tAccount.optString("SESSIONKEY", null));
		tInfo.setNumAccount(tAccount.optString("NUMACCOUNT", null));
		tInfo.setPhone(tAccount.optString("PHONE", null));
		return tInfo;
	}

	private static JSONArray parseAccounts(String pContent) throws JSONException {
		return new JSONArray(StringUtil.isEmpty(pContent) ? "[]" : pContent);
	}

	private static JSONObject findAccount(JSONArray pAccounts, String pKey, String pValue) throws JSONException {
		for (int i = 0; i < pAccounts.length(); i++) {
			// The first match wins; an element that is not an object makes getJSONObject throw.
			if (pAccounts.getJSONObject(i).optString(pKey).equals(pValue)) {
				return pAccounts.getJSONObject(i);
			}
		}
		return null;
	}
}
