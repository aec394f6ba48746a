/*
 * Key names used when result maps are turned into callback JSON strings, grouped by topic in
 * nested classes. For example, PayHandler puts the balance under pay.BALANCE, and the handlers put
 * their text under necessary.MESSAGE.
 */
package com.quararex.sdw.woa.callback;

public class CallBackConstants {

	/**
	 * 常用字段
	 */
	final public class common{
		public static final String PRODUCTID = "ProductID";
		public static final String AUTHENTICID = "AuthenticID";
	}

	/**
	 * pay 参数
	 */
	final public class pay{
		public static final String BALANCE = "Balance";
	}
	
	/**
	 * login 相关的回调参数
	 */
	final public class login {
		public static final String SESSIONID = "SessionID";
		public static final String RANDOMNUM = "RandomNum";
		public static final String SERIALNUM = "SerialNum";
		public static final String CHALLENGE = "Challenge";
		public static final String ECARDPOS = "EcardPos";
	}

	/**
	 * 用户账号信息
	 */
	public class account {
		public static final String PTACCOUNT = "PTAccount";
		public static final String NUMACCOUNT = "NumAccount";
		public static final String LOGINNAME = "LoginName";
		public static final String MOBILENUM = "MobileNum";
		public static final String PASSWORD = "Password";
	}

	/**
	 * 通用返回值
	 */
	public final class necessary{
		/**
		 * Key of the text entry found in nearly every callback JSON, as in {"Message":"balance is
		 * zero"} sent by PayHandler.
		 */
		public static final String MESSAGE = "Message";
	}

}
