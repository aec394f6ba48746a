/*
 * Queries and binds the phone number tied to the stored account, and reports each outcome as JSON
 * through a CallBack. queryAccount and bindMobile both read the encrypted "PTAccount" preference,
 * decrypt it and hand it to a BindMobileHandler. That handler's HandleCallBack routes the String[]
 * result into onQueryResult or onBindResult. Before binding, bindMobile needs the SMS destination
 * and command, which getServerField looks up by carrier id. Result arrays follow the HttpAsyncTask
 * layout: item 0 is the code ("0" for success, "-2" for a non-IO exception) and item 1 is the
 * message or first data field.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询绑定的手机号和帐号
 * 
 * 
 */
public class AccountBindAction {
	private Context context;
	private CallBack callback;

	public AccountBindAction(Context pContext, CallBack pCallback) {
		this.context = pContext;
		this.callback = pCallback;
	}

	public void queryAccount() {
		String tPtAccount = CacheUtil.getPreference(context, "PTAccount");
		if (tPtAccount != null) {
			tPtAccount = DeviceUtil.decrypt(tPtAccount);
		}
		BindMobileHandler tMobileBindHandler = new BindMobileHandler(context, new HandleCallBack() {
			public void handleCallback(String[] pResult) {
				onQueryResult(pResult);
			}
		});
		tMobileBindHandler.queryMobileBind(tPtAccount);
	}

	public void bindMobile(String pMobileNum) {
		String ptAccount = CacheUtil.getPreference(context, "PTAccount");
		if (ptAccount != null) {
			ptAccount = DeviceUtil.decrypt(ptAccount);
		}

		try {
			String spNo = getServerField("spNo");
			// cmd is fetched only when spNo is present, so a missing SIM makes getServerField fire
			// onUnSIM once, not twice.
			String cmd = StringUtil.isNotEmpty(spNo) ? getServerField("cmd") : "";

			if (StringUtil.isNotEmpty(spNo) && StringUtil.isNotEmpty(cmd)) {
				BindMobileHandler tMobileBindHandler = new BindMobileHandler(context, new HandleCallBack() {
					public void handleCallback(String[] pResult) {
						onBindResult(pResult);
					}
				});
				tMobileBindHandler.sendBindSms(ptAccount, pMobileNum, spNo, cmd);
			} else if (StringUtil.isNotEmpty(DeviceUtil.getCarrierId(context))) {
				callback.onFailure(JsonUtil.toJsonPair("Message", "bind is fail"));
			}
		} catch (Exception e) {
			callback.onFailure(JsonUtil.toJsonPair("Message", e.getMessage()));
		}
	}

	/**
	 * Returns "" when there is no carrier id (after calling onUnSIM) or no smsCode data.
	 * meta.getString throws JSONException for an absent key, which is logged and rethrown to the
	 * caller.
	 */
	public String getServerField(String pField) throws JSONException {
		String tServerField = "";
		try {
			String tCarrierId = DeviceUtil.getCarrierId(context);
			if (StringUtil.isEmpty(tCarrierId)) {
				callback.onUnSIM(JsonUtil.toJsonPair("Message","Sim card does not exist or is not available"));
				return "";
			}
			String smsCode = DataUtil.requestData(context, new String[] { "smsCode", "mobileBind", tCarrierId });
			
			if (StringUtil.isEmpty(smsCode)) {
				return "";
			}
			JSONObject meta = new JSONObject(smsCode);
			
			tServerField = meta.getString(pField);
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		return tServerField;
	}

	// 生成绑定结果
	public void onBindResult(String[] pResult) {
		String tResCode = StringUtil.getItem(pResult, 0);
		if ("0".equals(tResCode)) {
			callback.onSuccess(JsonUtil.toJsonPair("Message", "bind  is success"));
		} else if ("-2".equals(tResCode)) {
			// "-2" is the code HttpAsyncTask produces for non-IO exceptions, so it is reported as
			// an HTTP exception rather than a plain failure.
			callback.onHTTPException(JsonUtil.toJsonPair("Message", StringUtil.getItem(pResult, 1)));
		} else {
			callback.onFailure(JsonUtil.toJsonPair("Message", StringUtil.getItem(pResult, 1)));
		}
		// Runs after every outcome, not only after success.
		TimeUtil.logElapsed("bindMobile");
	}

	// 生成查询结果
	private void onQueryResult(String[] pResult) {
		String tResCode = StringUtil.getItem(pResult, 0);
		if ("0".equals(tResCode)) {
			// On success, items 1 to 3 hold the encrypted account, number account and mobile
			// number, and each is decrypted below.
			String tPtAcc = StringUtil.getItem(pResult, 1);
			String tNumAcc = StringUtil.getItem(pResult, 2);
			String tMobileNum = StringUtil.getItem(pResult, 3);

			if (tPtAcc != null) {
				tPtAcc = DeviceUtil.decrypt(tPtAcc);
			}
			if (tNumAcc != null) {
				tNumAcc = DeviceUtil.decrypt(tNumAcc);
			}
			if (tMobileNum != null) {
				tMobileNum = DeviceUtil.decrypt(tMobileNum);
			}
			// 构建json并通过回调返回
			Map<String, String> tResult = new WeakHashMap<String, String>();
			tResult.put("PTAccount", tPtAcc);
			tResult.put("NumAccount", tNumAcc);
			tResult.put("MobileNum", tMobileNum);
			tResult.put("Message", "operate success");
			callback.onSuccess(JsonUtil.toJson(tResult));

		} else {
			callback.onFailure(JsonUtil.toJsonPair("Message", StringUtil.getItem(pResult, 1)));
		}
	}
}
