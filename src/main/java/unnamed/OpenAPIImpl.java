/*
 * Acts as the public facade of the SDK. Each call checks its preconditions, such as login state or
 * non-empty parameters, starts a named TimeUtil timer, then hands the work to a freshly created
 * action or handler that reports through the caller's callback. Account data is looked up across
 * three shared stores in a fixed order: CacheUtil session values, persisted preferences holding
 * encrypted values, and an in-memory "Person" AccountInfo. getInstance also loads AppConfig, which
 * the request classes read for the product ID, and logout clears the session, preferences and
 * config.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.LoginCallBack;
import com.quararex.sdw.woa.callback.PayCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

public class OpenAPIImpl {

    /**
     * Created lazily and never reset, not even by logout.
     */
    private static OpenAPIImpl instance;

    private OpenAPIImpl() {
    }

    /**
     * synchronized so that concurrent first calls create a single instance. A null context returns
     * the instance without loading any config.
     */
    public static synchronized OpenAPIImpl getInstance(Context context) {
        if (instance == null) {
            instance = new OpenAPIImpl();
        }
        if (context != null) {
            // Reloads when either productId or appKey is missing, so a half-loaded config is
            // loaded again.
            if (AppConfig.productId == null || AppConfig.appKey == null) {
                AppConfig.loadConfig(context);
            }
            // logout sets config to null, so the next call with a context rebuilds it.
            if (AppConfig.config == null) {
                AppConfig.initConfig(context);
            }
        }
        return instance;
    }

    public void startOA(String productId, Context context, CallBack callBack) {
        TimeUtil.startTimer("login");
        fetchConfig(productId, context, callBack);
    }

    /**
     * Unlike the CallBack overload, this one does nothing at all when context is null, not even a
     * callback. A failure while loading the person is printed and ignored, because the finally
     * block still ensures config and runs fetchConfig.
     */
    public void startOA(String productId, Context context, RegisterCallBack callBack) {
        TimeUtil.startTimer("login");
        if (context != null) {
            try {
                loadPerson(context);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (AppConfig.config == null) {
                    AppConfig.initConfig(context);
                }
                fetchConfig(productId, context, callBack);
            }
        }
    }

    /**
     * Prefers the cached Person and otherwise reads an AccountInfo through SDCardUtil. Only a
     * record carrying a PT account is cached, so a record without one is read from storage again
     * next time. Exceptions reach the caller unchanged.
     */
    public void loadPerson(Context context) throws Exception {
        try {
            AccountInfo person = null;

            Object obj = CacheUtil.getMemoryValue("Person");
            if (obj != null) {
                person = (AccountInfo) obj;
            } else {
                person = SDCardUtil.loadAccountInfo("STATUS", "1", false);
            }

            if (person != null && person.getPtAccount() != null) {
                CacheUtil.putMemoryValue("Person", person);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public static void fetchConfig(String productId, Context context, CallBack callBack) {
        new InitConfigAction(context, callBack).fetchConfig(productId);
    }

    public static void fetchConfig(String productId, Context context, RegisterCallBack callBack) {
        new InitConfigAction(context, callBack).fetchConfig(productId);
    }

    /**
     * Checks name and password before anything is stored; on a failure checkParams has already
     * sent onFailure. The name is kept plain in the session and encrypted in preferences, where
     * getLoginName and hasAccountInfo read it back.
     */
    public void loginWithPassword(String loginName, String password, boolean autoLogin,
            Context context, LoginCallBack callback) {
        TimeUtil.startTimer("login");
        // Only the login name and the autoLogin flag are logged; the password is not.
        Logger.info("OpenAPIImpl", "Input Parameter:" + loginName + ":"
                + autoLogin);
        if (!checkParams(callback, loginName, password)) {
            return;
        }
        CacheUtil.putSessionValue("Account", loginName);
        CacheUtil.savePreference(context, "LoginName",
                DeviceUtil.encrypt(loginName));
        new LoginManager(context, callback).startLogin(password, autoLogin);
    }

    public void loginWithSession(Context context, LoginCallBack callback) {
        TimeUtil.startTimer("login");

        // The preference value is used as stored, without decryption, and the cached Person's key
        // is only a fallback.
        String sessionKey = CacheUtil.getPreference(context, "SessionKey");
        if (StringUtil.isEmpty(sessionKey)) {
            AccountInfo person = (AccountInfo) CacheUtil.getMemoryValue("Person");
            if (person != null) {
                sessionKey = person.getSessionKey();
            }
        }

        if(StringUtil.isEmpty(sessionKey)){
        	// No server call is made when neither store holds a key.
        	callback.onValidSessionKey("{'Message':'sessionkey isnot Valid'}");
        }else{
        	new LoginManager(context, callback).autoLogin(sessionKey);
        }
    }

    /**
     * Runs the same two-store lookup as loginWithSession but makes no server call, so true means
     * only that a key exists locally.
     */
    public static boolean isAutoLogin(Context context) {
        String sessionKey = CacheUtil
                .getPreference(context, "SessionKey");
        if (StringUtil.isEmpty(sessionKey)) {
            AccountInfo person = (AccountInfo) CacheUtil.getMemoryValue("Person");
            if (person != null) {
                sessionKey = person.getSessionKey();
            }
        }

        if (StringUtil.isNotEmpty(sessionKey) && sessionKey.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * A missing LoginStatus counts as logged out, and the stored value is cast to Boolean. This is
     * the gate for the charge, query, bind and pay calls below.
     */
    public static boolean isLogin() {
        Object obj = CacheUtil.getSessionValue("LoginStatus");
        return obj != null && ((Boolean) obj).booleanValue();
    }

    /**
     * Tries the plain session value first, then the encrypted preference, then the cached Person's
     * phone if it decrypts to a valid number, and finally the login name. Returns "" when all of
     * these fail.
     */
    public static String getPhone(Context context) {
        String phone = (String) CacheUtil.getSessionValue("Phone");
        if (StringUtil.isNotEmpty(phone)) {
            return phone;
        }

        phone = CacheUtil.getPreference(context, "Phone");
        if (StringUtil.isNotEmpty(phone)) {
            return DeviceUtil.decrypt(phone);
        }

        AccountInfo person = (AccountInfo) CacheUtil.getMemoryValue("Person");
        if (StringUtil.isValid(person)) {
            phone = person.getPhone();
            if (StringUtil.isNotEmpty(phone)
            		&& DeviceUtil.isPhoneNumber(DeviceUtil.decrypt(phone))) {
                return DeviceUtil.decrypt(phone);
            }
        }

        // The earlier branches already returned for a Phone preference or a valid Person phone.
        // That leaves hasAccountInfo true here only when the decrypted LoginName is itself a phone
        // number.
        if (hasAccountInfo(context)) {
            String loginName = CacheUtil.getPreference(context, "LoginName");

            return DeviceUtil.decrypt(loginName);
        }

        return "";
    }

    public static String getAppId() {
        return AppConfig.getAppId();
    }

    /**
     * Returned as stored, without decryption, and may be null when neither store has it.
     */
    public static String getCarrierId(Context context) {
        String carrierStr = (String) CacheUtil
                .getSessionValue("carriersId");
        if (StringUtil.isEmpty(carrierStr)) {
            carrierStr = CacheUtil.getPreference(context, "carriersId");
        }

        return carrierStr;
    }

    /**
     * The session holds the plain value, while preferences and the Person hold encrypted ones, so
     * only the later two are decrypted.
     */
    public static String getPTAccount(Context context) {
        String ptAccount = (String) CacheUtil.getSessionValue("PTAccount");
        if (StringUtil.isNotEmpty(ptAccount)) {
            return ptAccount;
        }

        ptAccount = CacheUtil.getPreference(context, "PTAccount");
        if (StringUtil.isNotEmpty(ptAccount)) {
            return DeviceUtil.decrypt(ptAccount);
        }

        AccountInfo person = (AccountInfo) CacheUtil.getMemoryValue("Person");
        // When the Person is invalid, ptAccount still holds the empty preference value, so the
        // check below fails and "" is returned.
        if (StringUtil.isValid(person)) {
            ptAccount = person.getPtAccount();
        }
        if (StringUtil.isNotEmpty(ptAccount)) {
            return DeviceUtil.decrypt(ptAccount);
        }

        return "";
    }

    /**
     * Follows the same session, preference, Person order as getPTAccount, using the NUMAccount
     * entries.
     */
    public static String getNUMAccount(Context context) {
        String numAccount = (String) CacheUtil.getSessionValue("NUMAccount");
        if (StringUtil.isNotEmpty(numAccount)) {
            return numAccount;
        }

        numAccount = CacheUtil.getPreference(context, "NUMAccount");
        if (StringUtil.isNotEmpty(numAccount)) {
            return DeviceUtil.decrypt(numAccount);
        }

        AccountInfo person = (AccountInfo) CacheUtil.getMemoryValue("Person");
        if (StringUtil.isValid(person)) {
            numAccount = person.getNumAccount();
        }
        if (StringUtil.isNotEmpty(numAccount)) {
            return DeviceUtil.decrypt(numAccount);
        }

        return "";
    }

    public static String getLoginName(Context context) {
        String name = CacheUtil.getPreference(context, "LoginName");
        if (StringUtil.isNotEmpty(name)) {
            return DeviceUtil.decrypt(name);
        }
        return "";
    }

    /**
     * Only tests presence: the session is not consulted and nothing is decrypted.
     */
    public static boolean hasPTAccount(Context context) {
        String ptAccount = CacheUtil.getPreference(context, "PTAccount");
        if (StringUtil.isNotEmpty(ptAccount)) {
            return true;
        }

        AccountInfo person = (AccountInfo) CacheUtil.getMemoryValue("Person");
        if (StringUtil.isValid(person)) {
            ptAccount = person.getPtAccount();
        }
        if (StringUtil.isNotEmpty(ptAccount)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the decrypted stored Phone when present. Otherwise it registers by UUID only if
     * fallbackToSms is true. Exceptions are printed and no callback is made.
     */
    public void registerWithSms(boolean fallbackToSms, Context context,
            RegisterCallBack callBack) {
        try {
            TimeUtil.startTimer("register");
            String phoneNum = CacheUtil.getPreference(context, "Phone");
            if (StringUtil.isNotEmpty(phoneNum)) {
                phoneNum = DeviceUtil.decrypt(phoneNum);
            }
            RegisterAction registerAction = new RegisterAction(context, callBack);

            if (StringUtil.isNotEmpty(phoneNum)) {
                registerAction.registerWhiteListPhoneWithFallback(phoneNum, fallbackToSms);

            } else if(StringUtil.isEmpty(phoneNum) && fallbackToSms){
                registerAction.startRegisterByUuid();
            } else{
            	callBack.onFailure("{'Message':'no phoneNUm and no send sms registe'}");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(Context context, RegisterCallBack callBack) {
        TimeUtil.startTimer("register");
        new RegisterAction(context, callBack).startRegisterByUuid();
    }

    public void registerByPhone(String phoneNumber, Context context, RegisterCallBack callBack) {
        TimeUtil.startTimer("register");
        new RegisterAction(context, callBack).registerWhiteListPhone(phoneNumber);
    }

    public void getChargeSmsList(Context context, CallBack callBack) {
        TimeUtil.startTimer("getChargeSMSList");
        // An empty carrier ID makes queryList report onUnSIM instead of loading the list.
        String carrier = DeviceUtil.getCarrierId(context);
        new ChargeCallBack(context, callBack).queryList(carrier, "mobileFee");
    }

    public void getChargeCardList(String carrier, Context context, CallBack callBack) {
        TimeUtil.startTimer("getChargeSZFList");
        new ChargeCallBack(context, callBack).queryList(carrier, "mobileCard");
    }

    public void charge(String productId, String amount, String authenticId, Context context, CallBack callBack) {
        // Requires LoginStatus to be true. Otherwise onUnLogin is sent and no timer starts, and no
        // parameters are checked on this path.
        if (isLogin()) {
            TimeUtil.startTimer("charge");
            new ChargeCallBack(context, callBack).charge(productId, authenticId, amount);
        } else {
            callBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    public void chargeMobileCard(String productId, String amount, String cardNo,
            String cardPass, String authenticId, Context context, CallBack callBack) {
        if (isLogin()) {
            TimeUtil.startTimer("charge");
            // All four values must be non-empty; productId is not checked.
            if (checkParams(callBack, amount, cardNo, cardPass, authenticId)) {
                new ChargeCallBack(context, callBack).chargeMobileCard(productId, amount,
                		cardNo, authenticId, cardPass);
            }
        } else {
            callBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    public void chargeCard(String productId, String amount, String authenticId,
            Context context, CallBack callBack) {
        if (isLogin()) {
            TimeUtil.startTimer("charge");
            if (checkParams(callBack, amount, authenticId)) {
                new ChargeCallBack(context, callBack).chargeCard(productId, amount, authenticId);
            }
        } else {
            callBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    public void loginSafeCard(String key, Context context, LoginCallBack callBack) {
        if (!checkParams(callBack, key)) {
            return;
        }
        // After checkParams, keys shorter than four characters are rejected. A key of "123456"
        // becomes 12\|34\|56, using literal backslash-pipe separators, and a four-character key
        // ends in "\|" with an empty tail.
        if (key.length() < 4) {
            callBack.onFailure(JsonUtil.toJsonPair("Message", "parameter is invalid"));
            return;
        }
        String passwd = key.substring(0, 2) + "\\|"
                + key.substring(2, 4) + "\\|" + key.substring(4, key.length());
        new LoginManager(context, callBack).cardLogin(passwd);
    }

    public void loginA8Security(Context context, LoginCallBack callBack,
            String key, String randomNum, String challenge) {
        // challenge, key and randomNum are all required; there is no login check.
        if (!checkParams(callBack, challenge, key, randomNum)) {
            return;
        }
        new LoginManager(context, callBack).mibaoLogin(key, randomNum, challenge);
    }

    public void loginSecurity(Context context, LoginCallBack callBack,
            String key, String randomNum, String challenge) {
        if (!checkParams(callBack, challenge, key, randomNum)) {
            return;
        }
        new LoginManager(context, callBack).mibaoChallengeLogin(key, randomNum, challenge);
    }

    public void registerWithCode(String ptAccount, String keycode, boolean isRegister, Context context,
            RegisterCallBack callBack) {
        TimeUtil.startTimer("register");
        // ptAccount and keycode must be non-empty, and isRegister is passed through unchanged.
        if (!checkParams(callBack, ptAccount, keycode)) {
            return;
        }
        new RegisterAction(context, callBack).registerPasswordPhone(ptAccount, keycode, isRegister);
    }

    public void queryBalance(Context context, CallBack callBack) {
        if (isLogin()) {
            TimeUtil.startTimer("queryAccountBalance");
            doQueryBalance(context, callBack);
        } else {
            callBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    /**
     * Public and ungated, so calling it directly skips the login check in queryBalance.
     */
    public void doQueryBalance(Context context, CallBack callBack) {
        // Logs immediately after the timer starts in queryBalance, before the request is sent.
        TimeUtil.logElapsed("queryAccountBalance");
        new QueryHandler(context, callBack).queryBalance();
    }

    public void queryUserInfo(Context context, CallBack callBack) {
        if (isLogin()) {
            TimeUtil.startTimer("queryUserInfo");
            doQueryUserInfo(context, callBack);
        } else {
            callBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    /**
     * Clears preferences and session values and drops the loaded config, so the next getInstance
     * with a context reinitializes it. No call here targets memory values such as Person, or the
     * singleton.
     */
    public static void logout(Context context) {
        CacheUtil.clearPreferences(context);
        CacheUtil.clearSessionValues();
        AppConfig.config = null;
    }

    /**
     * 手机绑定接口
     * 
     * @param mobile
     * @param context
     * @param callBack
     */
    public void bindMobile(String mobile, Context context, CallBack callBack) {
        if (isLogin()) {
            TimeUtil.startTimer("bindMobile");
            new AccountBindAction(context, callBack).bindMobile(mobile);
        } else {
            callBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    public void pay(String productId, String amount, String authenticId,
            Context context, PayCallBack payCallBack) {
        // Parameters are checked before login, so a missing productId or amount reports onFailure
        // even when the user is logged out.
        if (!checkParams(payCallBack, productId, amount)) {
            return;
        }

        if (isLogin()) {
            TimeUtil.startTimer("pay");
            payRequest(productId, amount, authenticId, context, payCallBack);
        } else {
            payCallBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    /**
     * 资费提交接口
     * 
     * @param productId
     * @param amount
     * @param authenticId
     * @param context
     * @param payCallBack
     */
    public void payRequest(String productId, String amount, String authenticId,
            Context context, PayCallBack payCallBack) {
        new PayHandler(context, payCallBack).startPay(productId, amount, authenticId);
    }

    private void doQueryUserInfo(Context context, CallBack callBack) {
        TimeUtil.logElapsed("queryUserInfo");
        new QueryHandler(context, callBack).queryAccount();
    }

    public void modifyPassword(String oldPassword, String newPassword, Context context,
            CallBack callBack) {
        if (!checkParams(callBack, oldPassword, newPassword)) {
            return;
        }
        TimeUtil.startTimer("modifyPassword");
        new ModifyPasswordHandler(context, callBack).modifyPassword(oldPassword, newPassword);
    }

    public void queryBindMobile(Context context, CallBack callBack) {
        if (isLogin()) {
            TimeUtil.startTimer("queryBindMobile");
            doQueryBindMobile(context, callBack);
        } else {
            callBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    private void doQueryBindMobile(Context context, CallBack callBack) {
        TimeUtil.logElapsed("queryBindMobile");
        new AccountBindAction(context, callBack).queryAccount();
    }

    /**
     * Always returns three entries. The first is the decrypted PT account when logged in and null
     * otherwise.
     */
    public String[] getAuthParams(Context context) {
        if (isLogin()) {
            return new String[] { getPTAccount(context), "YOUR_PRODUCT_ID", getAppId() };
        }
        return new String[] { null, "YOUR_PRODUCT_ID", getAppId() };
    }

    /**
     * Reports one generic failure at the first empty value and stops; an empty varargs also fails.
     * isEmpty treats only null, "", "null" and a single space as empty, so "  " passes.
     */
    private boolean checkParams(CallBack callBack, String... strings) {
        if (strings == null || strings.length == 0) {
            callBack.onFailure(JsonUtil.toJsonPair("Message", "parameter is null"));
            return false;
        }
        for (String str : strings) {
            if (StringUtil.isEmpty(str)) {
                callBack.onFailure(JsonUtil.toJsonPair("Message", "parameter is null"));
                return false;
            }
        }

        return true;
    }

    /**
     * Checks in turn for a Phone preference, a Person phone that decrypts to a valid number, and a
     * LoginName that decrypts to a phone number.
     */
    public static boolean hasAccountInfo(Context context) {
        String phone = CacheUtil.getPreference(context, "Phone");
        if (StringUtil.isNotEmpty(phone)) {
            return true;
        }

        AccountInfo person = (AccountInfo) CacheUtil.getMemoryValue("Person");
        if (StringUtil.isValid(person)) {
            phone = person.getPhone();
            if (StringUtil.isNotEmpty(phone)
            		&& DeviceUtil.isPhoneNumber(DeviceUtil.decrypt(phone))) {
                return true;
            }
        }

        String loginName = CacheUtil.getPreference(context, "LoginName");
        if (StringUtil.isEmpty(loginName)) {
            return false;
        }
        if (DeviceUtil.isPhoneNumber(DeviceUtil.decrypt(loginName))) {
            return true;
        }

        return false;
    }
    
	public void sendSms(String ptAccount, String keycode, boolean isLogin,
			Context context, CallBack callback){
		// Delegates directly, with no login or parameter checks.
		new SendSmsAction().sendSms(ptAccount, keycode, isLogin, context, callback);
	}
}
