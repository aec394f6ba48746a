/*
 * Static entry points for apps: startup, login, registration, balance and payment, charging,
 * mobile binding and account lookups. Nearly every method fetches the shared OpenAPIImpl with
 * getInstance(context) and hands it the arguments and callback, so most results arrive later
 * through the callback rather than as return values. A few methods return a value directly
 * instead. AppConfig.showTipMessage is state shared across the SDK: startOA clears it and
 * setShowTipMessage sets it.
 */
package com.quararex.sdw.woa.interfaces;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.LoginCallBack;
import com.quararex.sdw.woa.callback.PayCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

import unnamed.AppConfig;
import unnamed.Logger;
import unnamed.OpenAPIImpl;

/**
 * 对外开放接口：登录注册、支付扣费、用户管理等
 */
public final class OpenAPI {

	/**
	 * 请在程序入口处调用该方法
	 * @param productId  产品Id
	 * @param context 上下文
	 * @param callback  CallBack对象，用来接收接口调用后的返回结果
	 */
	public static void startOA(String productId, Context context, CallBack callback) {
		// Tips are switched off at startup. InitConfigAction turns them on again after handling
		// its config result, and any earlier setShowTipMessage(true) is overwritten here.
		AppConfig.showTipMessage = false;
		Logger.logMessage("startOA");
		OpenAPIImpl.getInstance(context).startOA(productId, context, callback);
	}

	/**
	 * 请在程序入口处调用该方法（注册）
	 * @param productId     产品Id
	 * @param context 上下文
	 * @param callback     RegisterCallBack对象，用来接收接口调用后的返回结果
	 */
	public static void startOA(String productId, Context context, RegisterCallBack callback) {
		AppConfig.showTipMessage = false;
		// Java picks this overload whenever the argument's static type is RegisterCallBack, a null
		// literal included, because it is more specific than CallBack. Unlike the other overload,
		// it does not log "startOA".
		OpenAPIImpl.getInstance(context).startOA(productId, context, callback);
	}

	/**
	 * 判断设备是否已登录用户
	 * @return 如果 true－则已登录  false－则未登录
	 */
	public static boolean isLogin() {
		// Needs no Context; the answer comes from a static method, with no getInstance call.
		return OpenAPIImpl.isLogin();
	}

	/**
	 * 用户名密码登陆
	 * @param loginName 登陆名
	 * @param password   登陆密码
	 * @param autoLogin 是否记住登陆 <li>true－记住登陆 <li>false－不记住登陆
	 * @param context 上下文
	 * @param callBack 登陆回调对象，用来接收接口调用后的返回结果
	 */
	public static void login(String loginName, String password, boolean autoLogin, Context context,
			LoginCallBack callBack) {
		// Login name, password and the autoLogin flag go to the implementation as given, and the
		// outcome arrives through the LoginCallBack.
		OpenAPIImpl.getInstance(context).loginWithPassword(loginName, password, autoLogin, context, callBack);
	}

	/**
	 * 自动登陆接口
	 * @param context 上下文
	 * @param callback 登陆回调对象，用来接收接口调用后的返回结果
	 */
	public static void autoLogin(Context context, LoginCallBack callback) {
		OpenAPIImpl.getInstance(context).loginWithSession(context, callback);
	}

	/**
	 * 检查是否可以自动登陆
	 * @param context 上下文
	 * @return <li>true - 则可以调用自动登陆; <li>false - 则不可以调用自动登陆
	 */
	public static boolean isAutoLogin(Context context) {
		return OpenAPIImpl.isAutoLogin(context);
	}

	/**
	 * 判断用户是否已经注册
	 * @param context
	 * @return boolean
	 */
	public static boolean isAccountExist(Context context) {
		// Answered by hasPTAccount, so "registered" here means a PT account is known for this
		// context.
		return OpenAPIImpl.hasPTAccount(context);
	}

	/**
	 * @param resultFlag 
	 * @param context
	 * @param callBack
	 */
	public static void register(boolean resultFlag, Context context, RegisterCallBack callBack) {
		// resultFlag is passed through to registerWithSms as is.
		OpenAPIImpl.getInstance(context).registerWithSms(resultFlag, context, callBack);
	}

	/**
	 * 短信注册
	 * @param context
	 * @param callback 注册回调对象，用来接收接口调用后的返回结果
	 */
	public static void registerForSMS(Context context, RegisterCallBack callback) {
		// Unlike registerForPhoneNum below, which passes the caller's mobile to registerByPhone,
		// this path supplies no number.
		OpenAPIImpl.getInstance(context).register(context, callback);
	}

	/**
	 * 使用该号码进行注册
	 * @param mobile 手机号
	 * @param context
	 * @param callback 注册回调对象，用来接收接口调用后的返回结果
	 */
	public static void registerForPhoneNum(String mobile, Context context, RegisterCallBack callback) {
		OpenAPIImpl.getInstance(context).registerByPhone(mobile, context, callback);
	}

	/**
	 * 帐号注册
	 * 
	 * @param ptAccount
	 * @param keycode
	 * @param context
	 * @param callback
	 */
	public static void registerForPTAccount(String ptAccount, String keycode, Context context,
			RegisterCallBack callback) {
		// The third argument to registerWithCode is always false on this path.
		OpenAPIImpl.getInstance(context).registerWithCode(ptAccount, keycode, false, context, callback);
	}

	/**
	 * 获取余额
	 * @param context 上下文
	 * @param callback CallBack对象，用来接收接口调用后的返回结果
	 */
	public static void queryBalance( Context context, CallBack callback) {
		OpenAPIImpl.getInstance(context).queryBalance(context, callback);
	}

	/**
	 * 调用计费接口
	 * @param productId 产品id
	 * @param amount 计费点数
	 * @param authenticId 交易流水号（开发者定义）
	 * @param context 上下文
	 * @param callBack 计费回调对象，用来接收接口调用后的返回结果
	 */
	public static void pay(String productId, String amount, String authenticId, Context context, PayCallBack callBack) {
		// amount travels as a string and is not checked or parsed here.
		OpenAPIImpl.getInstance(context).pay(productId, amount, authenticId, context, callBack);
	}

	/**
	 * 查询绑定的手机号
	 * @param context
	 * @param callBack
	 */
	public static void queryBind(Context context, CallBack callBack) {

		OpenAPIImpl.getInstance(context).queryBindMobile(context, callBack);
	}

	/**
	 * 绑定手机号
	 * @param mobile 需绑定的手机号
	 * @param context 上下文参数
	 * @param callBack 接口回调对象
	 */
	public static void bindMobileNum(String mobile, Context context, CallBack callBack) {
		// The mobile goes unchanged to bindMobile; queryBind above reads the current binding.
		OpenAPIImpl.getInstance(context).bindMobile(mobile, context, callBack);
	}

	/**
	 * 修改密码接口
	 * @param oldPassword 旧的密码字符串
	 * @param newPassword 新的密码字符串
	 * @param context 上下文
	 * @param callback 调用结果回调对象
	 */
	public static void modifyPassword(String oldPassword, String newPassword, Context context, CallBack callback) {
		OpenAPIImpl.getInstance(context).modifyPassword(oldPassword, newPassword, context, callback);
	}

	/**
	 * 获取用户信息
	 * @param context
	 * @param callBack
	 */
	public static void queryUserInfo(Context context, CallBack callBack) {
		OpenAPIImpl.getInstance(context).queryUserInfo(context, callBack);
	}

	/**
	 * 获取短信充值的产品列表
	 * @param context
	 * @param callBack
	 */
	public static void getProductListForSMS(Context context, CallBack callBack) {
		// The SMS product list needs no product id, unlike the mobile-card list below, which takes
		// one.
		OpenAPIImpl.getInstance(context).getChargeSmsList(context, callBack);
	}

	/**
	 * 获取移动卡充值的产品列表
	 * @param productId 产品代号
	 * @param context
	 * @param callback CallBack对象，用来接收接口调用后的返回结果
	 */
	public static void getProductListForMobileCard(String productId, Context context, CallBack callback) {
		OpenAPIImpl.getInstance(context).getChargeCardList(productId, context, callback);
	}

	/**
	 * 短信充值接口
	 * 
	 * @param productId 产品id
	 * @param amount 购买点数
	 * @param authenticId 流水号
	 * @param context
	 * @param callback
	 */
	public static void chargeForSMS(String productId, String amount, String authenticId, Context context,
			CallBack callback) {
		OpenAPIImpl.getInstance(context).charge(productId, amount, authenticId, context, callback);
	}

	/**
	 * 移动卡充值接口
	 * 
	 * @param productId 产品id 
	 * @param amount 购买点数
	 * @param cardNo 充值卡卡号
	 * @param cardPass 充值卡充值密码
	 * @param authenticId 流水号
	 * @param context
	 * @param callback
	 */
	public static void chargeForMobileCard(String productId, String amount, String cardNo, String cardPass,
			String authenticId, Context context, CallBack callback) {
		// The three charge routes share productId, amount and authenticId. Only the mobile-card
		// route also takes a card number and password, and passes them straight through.
		OpenAPIImpl.getInstance(context).chargeMobileCard(productId, amount, cardNo, cardPass, authenticId, context, callback);
	}

	/**
	 * 充值卡充值接口
	 * @param productId 产品id 
	 * @param amount 购买点数
	 * @param authenticId 流水号
	 * @param context
	 * @param callback
	 */
	public static void chargeForSndaCard(String productId, String amount, String authenticId, Context context,
			CallBack callback) {
		OpenAPIImpl.getInstance(context).chargeCard(productId, amount, authenticId, context, callback);
	}

	/**
	 * 获取当前程序的产品id
	 * @return
	 */
	public static String getProductID() {
		// Reads AppConfig directly, so it never touches OpenAPIImpl and needs no Context.
		return AppConfig.getProductId();
	}

	/**
	 * 获取运营商Id
	 * 
	 * @param context
	 * @return
	 */
	public static String getCarrierID(Context context) {
		OpenAPIImpl.getInstance(context);
		// The getInstance result is discarded, so the call is made only for whatever setup it
		// performs before the static getter runs. The same pattern repeats in the account getters
		// and clearCache below.
		return OpenAPIImpl.getCarrierId(context);
	}

	/**
	 * PT帐号
	 * 
	 * @param context
	 * @return
	 */
	public static String getPTAccount(Context context) {
		OpenAPIImpl.getInstance(context);
		return OpenAPIImpl.getPTAccount(context);
	}

	/**
	 * 数字帐号
	 * 
	 * @param context
	 * @return
	 */
	public static String getNumAccount(Context context) {
		OpenAPIImpl.getInstance(context);
		return OpenAPIImpl.getNUMAccount(context);
	}

	/**
	 * 获取手机号
	 * 
	 * @param context
	 * @return
	 */
	public static String getMoblieNum(Context context) {
		OpenAPIImpl.getInstance(context);
		return OpenAPIImpl.getPhone(context);
	}

	/**
	 * 获取登录名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getLoginName(Context context) {
		OpenAPIImpl.getInstance(context);
		return OpenAPIImpl.getLoginName(context);
	}

	/**
	 * 安全卡登陆
	 * @param key
	 * @param context
	 * @param callback
	 */
	public static void loginSafeCard(String key, Context context,
			LoginCallBack callback) {
		// loginSafeCard takes a single key, unlike the A8 and security logins below, which also
		// need randomNum and challenge.
		OpenAPIImpl.getInstance(context).loginSafeCard(key, context, callback);
	}

	/**
	 * @param key
	 * @param randomNum
	 * @param challenge
	 * @param context 上下文参数
	 * @param callback 接口回调对象
	 */
	public static void loginA8Security(String key, String randomNum,
			String challenge, Context context, LoginCallBack callback) {
		// The argument order differs from this method's: the implementation takes context and
		// callback first, then key, randomNum and challenge. loginSecurity below uses the same
		// order.
		OpenAPIImpl.getInstance(context).loginA8Security(context, callback, key, randomNum, challenge);
	}

	/**
	 * 安全登陆接口
	 * @param key
	 * @param randomNum
	 * @param challenge
	 * @param context
	 * @param callback
	 */
	public static void loginSecurity(String key, String randomNum,
                                     String challenge, Context context, LoginCallBack callback) {
		OpenAPIImpl.getInstance(context).loginSecurity(context, callback, key, randomNum, challenge);
	}

	/**
	 * 取密码反馈信息
     * 
	 * @param context
	 * @return 反馈信息
	 */
	public static String[] getFeedBackData(Context context) {
		// Unlike the static getters, this goes through the instance and returns its getAuthParams
		// array.
		return OpenAPIImpl.getInstance(context).getAuthParams(context);
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param PTAccount
	 * @param keycode
	 * @param isLogin 是否为登录方式发送短信验证码
	 * @param context
	 * @param callback 回调对象，用来接收接口调用后的返回结果
	 */
	public static void sendSMS(String PTAccount, String keycode, boolean isLogin, Context context, CallBack callback) {
		OpenAPIImpl.getInstance(context).sendSms(PTAccount, keycode, isLogin, context, callback);
	}

	/**
	 * 用于控制是否显示提示信息 true－允许提示，false－不允许提示
	 * 
	 * @param showMessage
	 */
	public static void setShowTipMessage(boolean showMessage) {
		// A value set here before startOA is replaced, because both startOA overloads set the flag
		// to false.
		AppConfig.showTipMessage = showMessage;
	}

	/**
	 * 清除数据
	 * 
	 * @param context 上下文
	 */
	public static void clearCache(Context context) {
		OpenAPIImpl.getInstance(context);
		// Clearing is done by the implementation's static logout method.
		OpenAPIImpl.logout(context);
	}
}
