/*
 * Bridges AuthHandle replies to the app's LoginCallBack. The public login methods only forward to
 * one AuthHandle, which reports every parsed reply back through handleCallback. There, the code
 * and step fields choose between success, a security challenge, a failure and an HTTP error, and
 * each outcome is sent to the callback as a JSON string. On success, account details are assembled
 * from preferences, the cached Person object and the session values AuthHandle stored just before.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.LoginCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 登录逻辑处理类
 */
public class LoginManager implements HandleCallBack {

	private Context context;
	private LoginCallBack callback;
	/**
	 * Created with this manager as its callback, so all its replies return to handleCallback.
	 */
	private AuthHandle authHandle;
	private OpenAPIImpl openAPIImpl;
	private String tag = "LoginAction";

	public LoginManager(Context context, LoginCallBack callback) {
		this.context = context;
		this.callback = callback;
		openAPIImpl = OpenAPIImpl.getInstance(context);
		authHandle = new AuthHandle(context, this);
	}

	/**
	 * Each account name is taken from preferences first, falling back to the cached Person, and is
	 * decrypted only when non-empty. sessionID and AuthenticID come from the session values
	 * AuthHandle wrote while parsing the reply.
	 */
	protected void notifySuccess(Context context, LoginCallBack callback) {
		String accountName = null;
		String sessionId = null;
		String welcomeMsg = null;
		String productId = null;
		String authenticId = null;
		AccountInfo person = (AccountInfo) CacheUtil.getMemoryValue("Person");
		accountName = CacheUtil.getPreference(context, "Phone");
		if (StringUtil.isEmpty(accountName) && StringUtil.isValid(person)) {
			accountName = person.getPhone();
		}
		if (StringUtil.isNotEmpty(accountName)) {
			accountName = DeviceUtil.decrypt(accountName);
		}
			String ptAccount = CacheUtil.getPreference(context, "PTAccount");
			if (StringUtil.isEmpty(ptAccount) && StringUtil.isValid(person)) {
				ptAccount = person.getPtAccount();
			}
			if (StringUtil.isNotEmpty(ptAccount)) {
				ptAccount = DeviceUtil.decrypt(ptAccount);
			}
			String numAccount = CacheUtil.getPreference(context, "NUMAccount");
			if (StringUtil.isEmpty(numAccount) && StringUtil.isValid(person)) {
				numAccount = person.getNumAccount();
			}
			if (StringUtil.isNotEmpty(numAccount)) {
				numAccount = DeviceUtil.decrypt(numAccount);
			}
		String loginName = CacheUtil.getPreference(context, "LoginName");
		if (StringUtil.isNotEmpty(loginName)) {
			loginName = DeviceUtil.decrypt(loginName);
		}
		productId = AppConfig.productId;
		sessionId = (String) CacheUtil.getSessionValue("sessionID");
		 authenticId = (String) CacheUtil.getSessionValue("AuthenticID");
		Map<String, String> jsonMap = new WeakHashMap<String, String>();
		jsonMap.put("PTAccount", ptAccount);
		jsonMap.put("NumAccount", numAccount);
		jsonMap.put("SessionID", sessionId);
		jsonMap.put("ProductID", productId);
		jsonMap.put("AuthenticID", authenticId);
		jsonMap.put("LoginName", loginName);
		jsonMap.put("Message", "login success");
		callback.onSuccess(JsonUtil.toJson(jsonMap));
		// loggedIn is set only after onSuccess has returned.
		AppConfig.loggedIn = true;
	
	}

	/**
	 * result[0] is the reply code. result[1] is the login step when the code is "0", and a message
	 * otherwise.
	 */
	public void handleCallback(String[] result) {
		if (result != null) {

			String code = StringUtil.getItem(result, 0);
			String message = StringUtil.getItem(result, 1);
			if ("0".equals(code)) {
				// Steps 1, 2 and 3 go to handleSecurity. Any other step, including "0", counts as
				// success.
				if ("1".equals(message) || "2".equals(message)
						|| "3".equals(message)) {
					handleSecurity(message, result);
				} else {
					// Drops any Password left in session, such as the one RegisterHandle's query
					// reply stores.
					CacheUtil.removeSessionValue("Password");
					 notifySuccess(context, callback);
				}
			} else if ("1".equals(code)) {
				// On code "1", the stored SessionKey is written to the account data for the known
				// PTAccount before the failure is reported. Errors in that save are only logged,
				// so the failure callback still runs.
				try {
					PersonSessionSaver personSessionSaver = new PersonSessionSaver();
					String ptAccount = CacheUtil
							.getPreference(context, "PTAccount");
					if (StringUtil.isEmpty(ptAccount)) {
						AccountInfo person = (AccountInfo) CacheUtil
								.getMemoryValue("Person");
						if (StringUtil.isValid(person)) {
							ptAccount = person.getPtAccount();
						}
					}
					if (StringUtil.isNotEmpty(ptAccount)) {
						personSessionSaver.saveSession(
								CacheUtil.getPreference(context, "SessionKey"),
								ptAccount);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Logger.error(tag, ex.getMessage());
				}
				// The PTAccount in the failure JSON comes from OpenAPIImpl, not from the value
				// looked up above.
				String ptAccount = openAPIImpl.getPTAccount(context);
				Map<String, String> jsonMap = new WeakHashMap<String, String>();
				jsonMap.put("Message", StringUtil.getItem(result, 1));
				jsonMap.put("PTAccount", ptAccount);
				
				callback.onFailure(JsonUtil.toJson(jsonMap));
			} else if ("-2".equals(code)) {
				callback.onHTTPException(JsonUtil.toJsonPair("Message",
						message));
			} else {
				callback.onFailure(JsonUtil.toJsonPair("Message",
				message));
			}
		}
		// Elapsed time is logged on every call, including a null result.
		TimeUtil.logElapsed("login");
	}

	/**
	 * Field positions depend on the step. Steps 1 and 2 pass result[2] and result[3], while step 3
	 * passes only result[2]. Each step goes to its own callback method.
	 */
	public void handleSecurity(String message, String[] result) {
		if ("1".equals(message)) {
			String random = StringUtil.getItem(result, 2);
			String serialnum = StringUtil.getItem(result, 3);
			Map<String, String> jsonMap = new WeakHashMap<String, String>();
			jsonMap.put("RandomNum", random);
			jsonMap.put("SerialNum", serialnum);
			jsonMap.put("Message", "entry common security");
			callback.onSecurityCommon(JsonUtil.toJson(jsonMap));
		} else if ("2".equals(message)) {
			String challenge = StringUtil.getItem(result, 2);
			String serialnum = StringUtil.getItem(result, 3);
			Map<String, String> jsonMap = new HashMap<String, String>();
			jsonMap.put("Challenge", challenge);
			jsonMap.put("SerialNum", serialnum);
			jsonMap.put("Message", "entry A8 security");
			callback.onSecurityA8(JsonUtil.toJson(jsonMap));
		} else if ("3".equals(message)) {
			String ecardPos = StringUtil.getItem(result, 2);
			Map<String, String> jsonMap = new HashMap<String, String>();
			jsonMap.put("EcardPos", ecardPos);
			jsonMap.put("Message", "entry safecard security");
			callback.onSecurityCard(JsonUtil.toJson(jsonMap));
		}
	}

	/**
	 * 登录，先调用getkey，再调用登录接口
	 */
	public void startLogin(String password, boolean autoLogin) {
		authHandle.startLogin(password, autoLogin);
	}

	public void autoLogin(String sessionKey) {
		authHandle.autoLogin(sessionKey);
	}

	/**
	 * 安全卡一次请求登录
	 * 
	 * @param cardPwd
	 */
	public void cardLogin(String cardPwd) {
		// The replies from this and the two mibao logins below all come back through
		// handleCallback.
		authHandle.cardAuth(cardPwd);
	}

	/**
	 * 秘保第一次认证，用于解决A8验证
	 * 
	 * @param st
	 * @param serialNumber
	 * @param eKeyPwd
	 */
	public void mibaoChallengeLogin(String st, String serialNumber,
			String eKeyPwd) {
		authHandle.mibaoAuthChallenge(st, serialNumber, eKeyPwd);
	}

	/**
	 * 秘保登录
	 * 
	 * @param st
	 * @param serialNumber
	 * @param eKeyPwd
	 */
	public void mibaoLogin(String st, String serialNumber, String eKeyPwd) {
		authHandle.mibaoAuth(st, serialNumber, eKeyPwd);
	}
}
