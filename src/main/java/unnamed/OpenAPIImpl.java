package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.LoginCallBack;
import com.quararex.sdw.woa.callback.PayCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

public class OpenAPIImpl {

    private static OpenAPIImpl instance;

    private OpenAPIImpl() {
    }

    public static synchronized OpenAPIImpl getInstance(Context context) {
        if (instance == null) {
            instance = new OpenAPIImpl();
        }
        if (context != null) {
            if (AppConfig.productId == null || AppConfig.appKey == null) {
                AppConfig.loadConfig(context);
            }
            if (AppConfig.config == null) {
                AppConfig.initConfig(context);
            }
        }
        return instance;
    }

    public void login(String key, Context context, CallBack callBack) {
        TimeUtil.startTimer("login");
        sendLogin(key, context, callBack);
    }

    public void registerAndLogin(String key, Context context, RegisterCallBack callBack) {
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
                sendRegister(key, context, callBack);
            }
        }
    }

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

    public static void sendLogin(String key, Context context, CallBack callBack) {
        new InitConfigAction(context, callBack).fetchConfig(key);
    }

    public static void sendRegister(String key, Context context, RegisterCallBack callBack) {
        new InitConfigAction(context, callBack).fetchConfig(key);
    }

    public void loginWithPassword(String phone, String passwd, boolean ifencode,
            Context context, LoginCallBack callback) {
        TimeUtil.startTimer("login");
        Logger.info("OpenAPIImpl", "Input Parameter:" + phone + ":"
                + ifencode);
        if (!checkParams(callback, phone, passwd)) {
            return;
        }
        CacheUtil.putSessionValue("Account", phone);
        CacheUtil.savePreference(context, "LoginName",
                DeviceUtil.encrypt(phone));
        new LoginManager(context, callback).startLogin(passwd, ifencode);
    }

    public void loginWithSession(Context context, LoginCallBack callback) {
        TimeUtil.startTimer("login");

        String sessionKey = CacheUtil.getPreference(context, "SessionKey");
        if (StringUtil.isEmpty(sessionKey)) {
            AccountInfo person = (AccountInfo) CacheUtil.getMemoryValue("Person");
            if (person != null) {
                sessionKey = person.getSessionKey();
            }
        }

        if(StringUtil.isEmpty(sessionKey)){
        	callback.onValidSessionKey("{'Message':'sessionkey isnot Valid'}");
        }else{
        	new LoginManager(context, callback).autoLogin(sessionKey);
        }
    }

    public static boolean isLoggedIn(Context context) {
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

    public static boolean isLogin() {
        Object obj = CacheUtil.getSessionValue("LoginStatus");
        return obj != null && ((Boolean) obj).booleanValue();
    }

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

        if (hasAccountInfo(context)) {
            String loginName = CacheUtil.getPreference(context, "LoginName");

            return DeviceUtil.decrypt(loginName);
        }

        return "";
    }

    public static String getAppId() {
        return AppConfig.getAppId();
    }

    public static String getImsiCarrier(Context context) {
        String carrierStr = (String) CacheUtil
                .getSessionValue("carriersId");
        if (StringUtil.isEmpty(carrierStr)) {
            carrierStr = CacheUtil.getPreference(context, "carriersId");
        }

        return carrierStr;
    }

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
        if (StringUtil.isValid(person)) {
            ptAccount = person.getPtAccount();
        }
        if (StringUtil.isNotEmpty(ptAccount)) {
            return DeviceUtil.decrypt(ptAccount);
        }

        return "";
    }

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

    public void registerWithSms(boolean ifencode, Context context,
            RegisterCallBack callBack) {
        try {
            TimeUtil.startTimer("register");
            String phoneNum = CacheUtil.getPreference(context, "Phone");
            if (StringUtil.isNotEmpty(phoneNum)) {
                phoneNum = DeviceUtil.decrypt(phoneNum);
            }
            RegisterAction registerAction = new RegisterAction(context, callBack);

            if (StringUtil.isNotEmpty(phoneNum)) {
                registerAction.registerWhiteListPhoneWithFallback(phoneNum, ifencode);

            } else if(StringUtil.isEmpty(phoneNum) && ifencode){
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
        String carrier = DeviceUtil.getCarrierId(context);
        new ChargeCallBack(context, callBack).queryList(carrier, "mobileFee");
    }

    public void getChargeCardList(String carrier, Context context, CallBack callBack) {
        TimeUtil.startTimer("getChargeSZFList");
        new ChargeCallBack(context, callBack).queryList(carrier, "mobileCard");
    }

    public void charge(String phoneNum, String msg, String money, Context context, CallBack callBack) {
        if (isLogin()) {
            TimeUtil.startTimer("charge");
            new ChargeCallBack(context, callBack).charge(phoneNum, money, msg);
        } else {
            callBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    public void chargeDetailed(String phoneNum, String cardNum, String cardPwd,
            String msg, String money, Context context, CallBack callBack) {
        if (isLogin()) {
            TimeUtil.startTimer("charge");
            if (checkParams(callBack, cardNum, cardPwd, msg, money)) {
                new ChargeCallBack(context, callBack).chargeDetailed(phoneNum, cardNum,
                		cardPwd, money, msg);
            }
        } else {
            callBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    public void chargeCard(String paytype, String province, String money,
            Context context, CallBack callBack) {
        if (isLogin()) {
            TimeUtil.startTimer("charge");
            if (checkParams(callBack, province, money)) {
                new ChargeCallBack(context, callBack).chargeCard(paytype, province, money);
            }
        } else {
            callBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    public void loginWithPhone(String phoneNumber, Context context, LoginCallBack callBack) {
        if (!checkParams(callBack, phoneNumber)) {
            return;
        }
        if (phoneNumber.length() < 4) {
            callBack.onFailure(JsonUtil.toJsonPair("Message", "parameter is invalid"));
            return;
        }
        String passwd = phoneNumber.substring(0, 2) + "\\|"
                + phoneNumber.substring(2, 4) + "\\|" + phoneNumber.substring(4, phoneNumber.length());
        new LoginManager(context, callBack).cardLogin(passwd);
    }

    public void loginWithCode(Context context, LoginCallBack callBack,
            String guid, String answer, String type) {
        if (!checkParams(callBack, type, guid, answer)) {
            return;
        }
        new LoginManager(context, callBack).mibaoLogin(guid, answer, type);
    }

    public void loginByToken(Context context, LoginCallBack callBack,
            String token, String answer, String productId) {
        if (!checkParams(callBack, productId, token, answer)) {
            return;
        }
        new LoginManager(context, callBack).mibaoChallengeLogin(token, answer, productId);
    }

    public void registerWithCode(String phone, String code, boolean ifencode, Context context,
            RegisterCallBack callBack) {
        TimeUtil.startTimer("register");
        if (!checkParams(callBack, phone, code)) {
            return;
        }
        new RegisterAction(context, callBack).registerPasswordPhone(phone, code, ifencode);
    }

    public void queryBalance(Context context, CallBack callBack) {
        if (isLogin()) {
            TimeUtil.startTimer("queryAccountBalance");
            doQueryBalance(context, callBack);
        } else {
            callBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    public void doQueryBalance(Context context, CallBack callBack) {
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

    public static void logout(Context context) {
        CacheUtil.clearPreferences(context);
        CacheUtil.clearSessionValues();
        AppConfig.config = null;
    }

    /**
     * 手机绑定接口
     * 
     * @param phne
     * @param context
     * @param callBack
     */
    public void bindMobile(String phne, Context context, CallBack callBack) {
        if (isLogin()) {
            TimeUtil.startTimer("bindMobile");
            new AccountBindAction(context, callBack).bindMobile(phne);
        } else {
            callBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    public void pay(String goodsInfo, String merchantInfo, String price,
            Context context, PayCallBack payCallBack) {
        if (!checkParams(payCallBack, goodsInfo, merchantInfo)) {
            return;
        }

        if (isLogin()) {
            TimeUtil.startTimer("pay");
            payRequest(goodsInfo, merchantInfo, price, context, payCallBack);
        } else {
            payCallBack.onUnLogin(JsonUtil.toJsonPair("Message", "no login"));
        }
    }

    /**
     * 资费提交接口
     * 
     * @param goodsInfo
     * @param merchantInfo
     * @param price
     * @param context
     * @param payCallBack
     */
    public void payRequest(String goodsInfo, String merchantInfo, String price,
            Context context, PayCallBack payCallBack) {
        new PayHandler(context, payCallBack).startPay(goodsInfo, merchantInfo, price);
    }

    private void doQueryUserInfo(Context context, CallBack callBack) {
        TimeUtil.logElapsed("queryUserInfo");
        new QueryHandler(context, callBack).queryAccount();
    }

    public void modifyPassword(String phone, String password, Context context,
            CallBack callBack) {
        if (!checkParams(callBack, phone, password)) {
            return;
        }
        TimeUtil.startTimer("modifyPassword");
        new ModifyPasswordHandler(context, callBack).modifyPassword(phone, password);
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

    public String[] getAuthParams(Context context) {
        if (isLogin()) {
            return new String[] { getPTAccount(context), "YOUR_PRODUCT_ID", getAppId() };
        }
        return new String[] { null, "YOUR_PRODUCT_ID", getAppId() };
    }

    private boolean checkParams(CallBack callBack, String... strings) {
        if (strings == null || strings.length == 0) {
            callBack.onFailure(JsonUtil.toJsonPair("Message", "parameter is null"));
            return false;
        }
        String[] tempString = strings;
        for (String str : tempString) {
            if (StringUtil.isEmpty(str)) {
                callBack.onFailure(JsonUtil.toJsonPair("Message", "parameter is null"));
                return false;
            }
        }

        return true;
    }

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
    
	public void loginWithFlag(String phone, String passwd, boolean ifencode,
			Context context, CallBack callback){
		new SendSmsAction().sendSms(phone, passwd, ifencode, context, callback);
	}
}
