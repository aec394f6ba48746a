/*
 * Drives the login exchange with the gateway. Every entry point builds form pairs and hands them
 * to sendRequest, and onResult routes each reply by the URL it came from. Password login and
 * session-key auto-login both start by requesting a key. The getkey reply stores the GUID and key
 * word in session cache, then continues to staticAuth or autoStaticAuth depending on whether the
 * sessionKey or password field is set. Card and token (mibao) calls reuse that GUID and the stored
 * PTAccount. Static and mibao replies update session cache and preferences before the callback
 * hears about them.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 此类用于处理登录逻辑，着重考虑安全卡，秘保的处理
 */
public class AuthHandle extends BaseRequest {
	/**
	 * 账户密码
	 */
	private String password;
	
	/**
	 * Set only by autoLogin. When present, it wins over password in the getkey reply, so the next
	 * key reply runs autoStaticAuth.
	 */
	private String sessionKey;

	public AuthHandle(Context context, HandleCallBack callback) {
		super(context, callback);
	}

	/**
	 * Turns the user's full eKeyPwd into the challenge-selected characters via computeEKeyPwd,
	 * then posts the same fields as mibaoAuth. Both share one endpoint, so onResult handles their
	 * replies identically.
	 */
	public void mibaoAuthChallenge(String st, String serialNum, String eKeyPwd) {
		String pwd = computeEKeyPwd(st, eKeyPwd);
		Logger.debug("LoginHandle", "eKeyPwd computed");
		// The PTAccount preference holds a device-encrypted value (see staticAuth), so it is
		// decrypted before being encoded for the request.
		String accountName = CacheUtil.getPreference(context, "PTAccount");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("Account", CipherUtil.encode(DeviceUtil
				.decrypt(accountName))));
		
		nvps.add(new BasicNameValuePair("EKeySN", serialNum));
		nvps.add(new BasicNameValuePair("EKeyPwd", CipherUtil.encode(pwd)));
		nvps.add(new BasicNameValuePair("GUID", (String) CacheUtil
				.getSessionValue("GUID")));
		nvps.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		sendRequest("http://203.0.113.10/gateway/api/auth/mibaoauth", nvps);
	}

	/**
	 * Unlike mibaoAuthChallenge, eKeyPwd is sent as entered and st plays no part.
	 */
	public void mibaoAuth(String st, String serialNum, String eKeyPwd) {
		String accountName = CacheUtil.getPreference(context, "PTAccount");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("Account", CipherUtil.encode(DeviceUtil
				.decrypt(accountName))));
		nvps.add(new BasicNameValuePair("EKeySN", serialNum));
		nvps.add(new BasicNameValuePair("EKeyPwd", CipherUtil.encode(eKeyPwd)));
		nvps.add(new BasicNameValuePair("GUID", (String) CacheUtil
				.getSessionValue("GUID")));
		nvps.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		sendRequest("http://203.0.113.10/gateway/api/auth/mibaoauth", nvps);
	}

	/**
	 * The reply is parsed by parseMibaoResponse, the same parser the token endpoint uses.
	 */
	public void cardAuth(String cardPwd) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		String accountName = CacheUtil.getPreference(context, "PTAccount");
		nvps.add(new BasicNameValuePair("Account", CipherUtil.encode(DeviceUtil
				.decrypt(accountName))));
		nvps.add(new BasicNameValuePair("ECardPwd", CipherUtil.encode(cardPwd)));
		nvps.add(new BasicNameValuePair("GUID", (String) CacheUtil
				.getSessionValue("GUID")));
		nvps.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		sendRequest("http://203.0.113.10/gateway/api/auth/cardauth", nvps);
	}

	/**
	 * 登录，先调用getkey，再调用登录接口
	 * 
	 * @param password 密码
	 * @param isAutoLogin 是否自动登录
	 */
	public void startLogin(String password, boolean isAutoLogin) {
		// Kept in a field because staticAuth runs later, from the getkey branch of onResult.
		this.password = password;
		AppConfig.autoLogin = isAutoLogin;
		// Clearing LoginStatus and GUID first means staticAuth sends the GUID from this new getkey
		// reply, never one left by an earlier login.
		CacheUtil.removeSessionValue("LoginStatus");
		CacheUtil.removeSessionValue("GUID");
		getKey();
	}

	/**
	 * 使用账号密码进行静态认证
	 */
	private void staticAuth() {
		// Account is read from session cache; RegisterHandle's query reply is one place that sets
		// it. Its encrypted form is saved as PTAccount so later card or token steps can send it.
		String guid = (String) CacheUtil.getSessionValue("GUID");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		String accountName = (String) CacheUtil.getSessionValue("Account");
		saveAccount(DeviceUtil.encrypt(accountName), null);
		nvps.add(new BasicNameValuePair("Account", CipherUtil.encode(accountName)));
		nvps.add(new BasicNameValuePair("Pwd", CipherUtil.encode(password)));
		nvps.add(new BasicNameValuePair("GUID", guid));
		// Only an auto-login request carries AutoLogin and SaveTime. Correspondingly,
		// parseStaticResponse keeps the returned session key only when autoLogin is on.
		if (AppConfig.autoLogin) {
			nvps.add(new BasicNameValuePair("AutoLogin", "1"));
			nvps.add(new BasicNameValuePair("SaveTime", "30"));
		}
		nvps.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		nvps.add(new BasicNameValuePair("UA", AppConfig.userAgent));
		sendRequest("http://203.0.113.10/gateway/api/auth/staticauth", nvps);
	}
	
	/**
	 * Reuses the getkey step. The sessionKey set here makes the key reply run autoStaticAuth
	 * instead of staticAuth.
	 */
	public void autoLogin(String sessionKey) {
		this.sessionKey = sessionKey;
		getKey();
	}
	
	/**
	 * Sends the saved session key in place of account and password. Its reply goes through
	 * parseStaticResponse like a password login.
	 */
	private void autoStaticAuth() {
		String guid = (String) CacheUtil.getSessionValue("GUID");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("SessionKey", sessionKey));
		nvps.add(new BasicNameValuePair("GUID", guid));
		nvps.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		nvps.add(new BasicNameValuePair("UA", AppConfig.userAgent));
		sendRequest("http://203.0.113.10/gateway/api/auth/autostatic", nvps);
	}

	// 先获取Key
	private void getKey() {
		// The reply carries the GUID at index 1 and the key word at index 2; see the getkey branch
		// of onResult.
		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		sendRequest("http://203.0.113.10/gateway/api/auth/getkey", nvps);
	}

	/**
	 * result[0] is the overall code and result[1] the login step. The session and LoginStatus are
	 * stored only when both are "0".
	 */
	private void parseStaticResponse(String[] result) {
		if ("0".equals(result[0])) {
			String message = null;
			String sessionID = null;
			String PTAccount = null;
			String NUMAccount = null;
			String AuthenticID = null;
			if ("0".equals(result[1])) {
				sessionID = result[2];
				message = result[3];
				AuthenticID = null;
				PTAccount = null;
				NUMAccount = null;
				// AuthenticID and the two account names are optional. They are taken only when at
				// least seven fields arrived; otherwise they stay null, and saveAccount skips
				// them.
				if (result.length >= 7) {
					AuthenticID = result[4];
					PTAccount = result[5];
					NUMAccount = result[6];
				}
				CacheUtil.putSessionValue("sessionID", sessionID);
				CacheUtil.putSessionValue("AuthenticID", AuthenticID);
				saveAccount(PTAccount,NUMAccount);
				CacheUtil.putSessionValue("LoginStatus", Boolean.valueOf(true));
			} else if ("1".equals(result[1])) {
				Logger.debug("LoginHandle","turn to security card ui.");
				String random = result[4];
				message = "";
			} else if ("2".equals(result[1])) {
				String st = result[4];
				message = "";
			} else if ("3".equals(result[1])) {
				Logger.debug("LoginHandle","turn to safe card ui.");
				String cardPos = result[3];
				message = "";
			}
			// A login without autoLogin always saves an empty SessionKey, replacing any key stored
			// before.
			if (!AppConfig.autoLogin) {
				message = "";
			}
			CacheUtil.savePreference(context, "SessionKey", message);
		}
	}

	/**
	 * Status "0" stores result[2] under AuthenticID, not sessionID, and saves the returned account
	 * names. Any other status changes nothing and is left to the callback.
	 */
	private void parseMibaoResponse(String[] result) {
		String status = StringUtil.getItem(result, 0);
		if ("0".equals(status)) {
			String sessionID = StringUtil.getItem(result, 2);
			String PTAccount = StringUtil.getItem(result, 3);
			String NUMAccount = "";
			if (result.length >= 4) {
				NUMAccount = StringUtil.getItem(result, 4);
			}
			CacheUtil.putSessionValue("AuthenticID", sessionID);
			saveAccount(PTAccount,NUMAccount);
			CacheUtil.putSessionValue("LoginStatus", Boolean.valueOf(true));
		}
	}


	/**
	 * 计算eKeyPwd 字符串
	 * 
	 * @param challenge
	 * @param keyword
	 * @return
	 */
	private String computeEKeyPwd(String challenge, String keyword) {
		// Each challenge character is read as a 1-based position into keyword, and positions past
		// its end are skipped. Example: challenge "31" with keyword "abc" gives "ca", and
		// challenge "41" gives "a". A non-digit character makes parseInt throw
		// NumberFormatException.
		Logger.debug("LoginHandle", challenge);
		StringBuffer sb = new StringBuffer();
		int length = challenge.length();
		for (int i = 0; i < length; i++) {
			int pos = Integer.parseInt(challenge.subSequence(i, i + 1)
					.toString());
			if (keyword.length() >= pos) {
				char c = keyword.charAt(pos - 1);
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Null or empty values are skipped, so a reply without account names keeps the ones already
	 * stored.
	 */
	private void saveAccount(String ptAccount, String numAccount) {
		if (StringUtil.isNotEmpty(ptAccount)) {
			CacheUtil.savePreference(context, "PTAccount",
					ptAccount);
		}
		if(StringUtil.isNotEmpty(numAccount)) {
			CacheUtil.savePreference(context, "NUMAccount",
					numAccount);
		}
	}

	@Override
	public void onResult(String url, String[] result) {
		// An empty first field goes straight to the callback without any parsing or cache update.
		String code = StringUtil.getItem(result, 0);
		if (!StringUtil.isNotEmpty(code)) {
			notifyCallback(result);
			return;
		}
		if ("http://203.0.113.10/gateway/api/auth/mibaoauth".equals(url)) {
			parseMibaoResponse(result);
			notifyCallback(result);
		} else if ("http://203.0.113.10/gateway/api/auth/cardauth".equals(url)) {
			parseMibaoResponse(result);
			notifyCallback(result);
		} else if ("http://203.0.113.10/gateway/api/auth/staticauth".equals(url)) {
			parseStaticResponse(result);
			notifyCallback(result);
		} else if ("http://203.0.113.10/gateway/api/auth/autostatic".equals(url)) {
			parseStaticResponse(result);
			notifyCallback(result);
		} else if ("http://203.0.113.10/gateway/api/auth/getkey".equals(url)) {
			// The GUID and key word are stored before either auth request is built, because
			// staticAuth and autoStaticAuth read the GUID back from session cache.
			if ("0".equals(StringUtil.getItem(result, 0))) {
				CacheUtil.putSessionValue("GUID", StringUtil
						.getItem(result, 1));
				CacheUtil.putSessionValue("KeyWord", StringUtil.getItem(
						result, 2));
				CipherUtil.saveKey(StringUtil.getItem(result, 2));
				// sessionKey is checked first. If neither sessionKey nor password is set, the key
				// is stored and nothing else is sent or reported.
				if(sessionKey != null) {
					autoStaticAuth();
				} else if (password != null) {
					staticAuth();
				}
			} else {
				// A failed getkey is reported directly, and no auth request follows.
				notifyCallback(result);
			}
		}
	}

}
