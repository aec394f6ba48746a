/*
 * Drives the registration and login flows and turns the numeric result codes from handle objects
 * into RegisterCallBack or CallBack calls with JSON payloads. Each start method builds a
 * RegisterHandle, PtLoginHandle or RegisterGetPhoneHandle with an anonymous HandleCallBack. That
 * callback routes the String[] result (code at index 0, data after it) to the matching handle
 * method. On success, account names are stored encrypted in preferences ("LoginName", "Phone",
 * "PTAccount") and the password is kept in the session cache. Code "-2" always maps to
 * onHTTPException, the code HttpClientAsyncTask uses for network failures.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

import java.util.HashMap;
import java.util.Map;

public class RegisterAction {

	private Context context;
	private RegisterCallBack callBack;

	public RegisterAction(Context context, RegisterCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	// 注册结果处理
	private void handleRegisterResult(String[] result) {
		// "0" stores the accounts, "3" reports success with only the decrypted number at index 1,
		// "4" reports an existing account, "-2" reports an HTTP exception, and any other code is a
		// failure carrying the message at index 1.
		String resultCode = StringUtil.getItem(result, 0);
		if ("0".equals(resultCode)) {
			handleRegisterSuccess(result);
		} else if ("3".equals(resultCode)) {
			Map<String, String> jsonMap = new HashMap<String, String>();
			jsonMap.put("MobileNum", DeviceUtil.decrypt(StringUtil.getItem(
					result, 1)));
			jsonMap.put("Message", "register success");
			callBack.onSuccess(JsonUtil.toJson(jsonMap));
		} else if ("4".equals(resultCode)) {
			handleAccountExist(result);
		} else if ("-2".equals(resultCode)) {
			callBack.onHTTPException(JsonUtil.toJsonPair("Message",
					StringUtil.getItem(result, 1)));
		} else {
			callBack.onFailure(JsonUtil.toJsonPair("Message",
					StringUtil.getItem(result, 1)));
		}
	}

	// 已经注册帐号处理
	private void handleAccountExist(String[] result) {
		// The number arrives encrypted and is stored encrypted; it is decrypted only for the phone
		// check and the callback.
		String mobileNum = StringUtil.getItem(result, 1);
		if (DeviceUtil.isPhoneNumber(DeviceUtil.decrypt(mobileNum))) {
			// "Phone" is saved only if the decrypted value passes isPhoneNumber, while "LoginName"
			// is always saved.
			CacheUtil.savePreference(context, "Phone", mobileNum);
		}
		CacheUtil.savePreference(context, "LoginName", mobileNum);
		mobileNum = DeviceUtil.decrypt(mobileNum);
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("MobileNum", mobileNum);
		jsonMap.put("Message", "account exist");
		callBack.onAccountExist(JsonUtil.toJson(jsonMap));
	}

	// 注册成功的情况的处理
	public void handleRegisterSuccess(String[] result) {
		// Index 1 holds the encrypted number account and index 2 the encrypted PT account; each is
		// saved only if it is non-empty.
		String numAccount = StringUtil.getItem(result, 1);
		String ptAccount = StringUtil.getItem(result, 2);
		if (StringUtil.isNotEmpty(ptAccount)) {
			CacheUtil.savePreference(context, "PTAccount", ptAccount);
		}
		if (StringUtil.isNotEmpty(numAccount)) {
			if (DeviceUtil.isPhoneNumber(DeviceUtil.decrypt(numAccount))) {
				CacheUtil.savePreference(context, "Phone", numAccount);
			}
			CacheUtil.savePreference(context, "LoginName", numAccount);
		}
		ptAccount = DeviceUtil.decrypt(ptAccount);
		// Read from the session, where handleWhiteListResult and handlePasswordResult store it on
		// success.
		String password = (String) CacheUtil.getSessionValue("Password");
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("PTAccount", ptAccount);
		jsonMap.put("MobileNum", DeviceUtil.decrypt(numAccount));
		// The callback's LoginName is the PT account, while the "LoginName" preference above holds
		// the number account.
		jsonMap.put("LoginName", ptAccount);
		jsonMap.put("Password", password);
		jsonMap.put("Message", "register success");
		callBack.onSuccess(JsonUtil.toJson(jsonMap));
	}

	// 根据uuid产生注册帐号
	public void startRegisterByUuid() {
		// With a stored UUID it queries the existing registration, otherwise it starts
		// auto-registration; both results go through handleRegisterResult.
		String uuid = (String) CacheUtil.getSessionValue("UUID");
		RegisterHandle registerHandle = new RegisterHandle(context,
				new HandleCallBack() {
					@Override
					public void handleCallback(String[] result) {
						handleRegisterResult(result);
					}
				});
		if (StringUtil.isNotEmpty(uuid)) {
			registerHandle.queryRegister(uuid);
		} else {
			registerHandle.startAutoRegister();
		}
	}

	// 申请白名单注册
	public void registerWhiteListPhone(final String phone) {
		registerWhiteListPhoneWithFallback(phone, false);
	}

	public void registerWhiteListPhoneWithFallback(final String phone,
			final boolean fallbackToSms) {
		// The password is generated locally and sent with the phone number; it is kept in the
		// session only if registration returns "0".
		final String password = DeviceUtil.randomDigits();
		Logger.verbose("RegisterAction", "RegisterAction:registerForWhiteListPhone");
		RegisterHandle registerHandle = new RegisterHandle(context,
				new HandleCallBack() {

					@Override
					public void handleCallback(String[] result) {
						handleWhiteListResult(phone, password,
								fallbackToSms, result);
						TimeUtil.logElapsed("register");
					}
				});
		registerHandle.registerPhone(phone, password);
	}

	// 申请白名单注册结果
	public void handleWhiteListResult(String phone, String password,
			boolean fallbackToSms, String[] result) {
		String resultCode = StringUtil.getItem(result, 0);
		if ("0".equals(resultCode)) {
			CacheUtil.putSessionValue("Password", password);
			// The phone number arrives here in plain text and is encrypted before saving, unlike
			// handleRegisterSuccess, which receives values that are already encrypted.
			CacheUtil.savePreference(context, "LoginName", DeviceUtil.encrypt(phone));
			if (DeviceUtil.isPhoneNumber(phone)) {
				CacheUtil.savePreference(context, "Phone",
						DeviceUtil.encrypt(phone));
			}
			Map<String, String> jsonMap = new HashMap<String, String>();
			// The number account is passed on exactly as received, without decryption.
			jsonMap.put("NumAccount", StringUtil.getItem(result, 1));
			jsonMap.put("MobileNum", phone);
			jsonMap.put("Password", password);
			jsonMap.put("Message", "register success");
			callBack.onSuccess(JsonUtil.toJson(jsonMap));
		} else if ("1".equals(resultCode)) {
			// With fallback on, the caller gets the outcome of the UUID flow instead of this
			// failure.
			if (fallbackToSms) {
				// 如果白名单注册失败，则改用uuid注册
				startRegisterByUuid();
			} else {
				callBack.onFailure(JsonUtil.toJsonPair("Message",
						StringUtil.getItem(result, 1)));
			}
		} else if ("2".equals(resultCode)) {
			Map<String, String> jsonMap = new HashMap<String, String>();
			jsonMap.put("MobileNum", phone);
			jsonMap.put("Message", "account exist");
			callBack.onAccountExist(JsonUtil.toJson(jsonMap));
		} else if ("-2".equals(resultCode)) {
			callBack.onHTTPException(JsonUtil.toJsonPair("Message",
					StringUtil.getItem(result, 1)));
		} else {
			callBack.onFailure(JsonUtil.toJsonPair("Message",
					StringUtil.getItem(result, 1)));
		}
	}

	// 用户密码直接登录，并注册
	public void registerPasswordPhone(final String ptAccount,
			final String password, final boolean isRegister) {
		PtLoginHandle ptLoginHandle = new PtLoginHandle(context,
				new HandleCallBack() {

					@Override
					public void handleCallback(String[] result) {
						handlePasswordResult(ptAccount, password, isRegister,
								result);
						TimeUtil.logElapsed("register");
					}
				});
		ptLoginHandle.ptLogin(ptAccount, password, isRegister);
	}

	// 处理用户密码登录的结果
	public void handlePasswordResult(String ptAccount, String password,
			boolean isRegister, String[] result) {
		// On "0", the account and password are kept in plain text in the session and encrypted in
		// preferences.
		String resultCode = StringUtil.getItem(result, 0);
		if ("0".equals(resultCode)) {
			CacheUtil.putSessionValue("Account", ptAccount);
			CacheUtil.putSessionValue("Password", password);

			CacheUtil.savePreference(context, "PTAccount",
					DeviceUtil.encrypt(ptAccount));
			CacheUtil.savePreference(context, "LoginName",
					DeviceUtil.encrypt(ptAccount));

			Map<String, String> jsonMap = new HashMap<String, String>();
			jsonMap.put("PTAccount", ptAccount);
			jsonMap.put("Password", password);
			jsonMap.put("LoginName", ptAccount);
			jsonMap.put("Message", "register success");
			callBack.onSuccess(JsonUtil.toJson(jsonMap));

		} else if ("2".equals(resultCode)) {
			Map<String, String> jsonMap = new HashMap<String, String>();
			jsonMap.put("PTAccount", ptAccount);
			jsonMap.put("Message", "account exist");
			callBack.onAccountExist(JsonUtil.toJson(jsonMap));

		} else if ("-2".equals(resultCode)) {
			callBack.onHTTPException(JsonUtil.toJsonPair("Message",
					StringUtil.getItem(result, 1)));
		} else {
			callBack.onFailure(JsonUtil.toJsonPair("Message",
					StringUtil.getItem(result, 1)));
		}
	}

	public void getSimPhoneNumber(Context context,final boolean whiteList,
			final CallBack back) {
		// 判断是否有sim卡
		try {

			// The carrier ID is read through the field context, while the handler is given the
			// parameter context.
			String carrierID = DeviceUtil.getCarrierId(this.context);

			// An empty carrier ID is treated as no usable SIM: onUnSIM is called and the flow
			// stops.
			if (StringUtil.isEmpty(carrierID)) {
				back.onUnSIM(JsonUtil.toJsonPair("Message",
						"Sim card does not exist or is not available"));
				return;
			}

			RegisterGetPhoneHandle handler = new RegisterGetPhoneHandle(context,
					new HandleCallBack() {

						@Override
						public void handleCallback(String[] result) {
							handleWhiteListPhone(result,whiteList,back);
							TimeUtil.logElapsed("register");
						}
					});
			handler.fetchWhiteList(context,carrierID);

		} catch (Exception e) {
			e.printStackTrace();
			// Setup failures are turned into code "1" with the exception message, so the caller
			// still gets onWhiteListFinished with an empty MobileNum.
			handleWhiteListPhone(new String[] { "1", e.getMessage() }, whiteList, back);
		}
	}

	public void handleWhiteListPhone(String[] result, boolean whiteList,
			CallBack back){
		String resultCode = StringUtil.getItem(result, 0);
		if ("0".equals(resultCode)) {
			String mephone = StringUtil.getItem(result, 1);
			if (mephone != null) {
				// A leading "86" or "+86" is removed. For example, "+8612345678901" has "86" at
				// index 1, so substring(3) gives "12345678901".
				if(mephone.startsWith("86") || mephone.startsWith("+86")) {
					mephone = mephone.substring(mephone.indexOf("86")+2);
				}
				// If the stripped number fails isPhoneNumber, no callback is made; the number is
				// only logged.
				if(DeviceUtil.isPhoneNumber(mephone)){
					CacheUtil.savePreference(context, "Phone",DeviceUtil.encrypt(mephone));
					CacheUtil.putSessionValue("Phone", mephone);
					Map<String, String> jsonMap=new HashMap<String, String>();
					jsonMap.put("MobileNum", mephone);
					jsonMap.put("Message","whiteList get moblie number");
					back.onWhiteListFinished(JsonUtil.toJson(jsonMap));
				}
				Logger.info("RegisterAction", mephone);
			}
		}else{
			Map<String, String> jsonMap=new HashMap<String, String>();
			jsonMap.put("MobileNum", "");
			// The message is taken from the last element, whatever the array length is.
			jsonMap.put("Message", StringUtil.getItem(result, result.length-1));
			back.onWhiteListFinished(JsonUtil.toJson(jsonMap));
			Logger.info("RegisterAction", "Registeraction:no get phone"+result[result.length - 1]);
		}
	} 

}
