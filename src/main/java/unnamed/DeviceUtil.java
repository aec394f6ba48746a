/*
 * Device helpers used across the package. They cover 8-byte block encryption and decryption of
 * strings with the AppConfig.key bytes, random digits and order ids, and carrier id lookup through
 * session, preferences and a DataUtil default. They also read the subscriber id and screen size,
 * check operator codes from TelephonyManager and check phone number format. encrypt and decrypt
 * are a pair: encrypt pads input with spaces to whole blocks and decrypt trims them away, and
 * other classes apply them to account, card and phone values before sending or after receiving.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtil {
	/** 字码集. */
	private static String mCharset = "UTF-8";
	/** 是否显示进度条. */
	public static boolean showProgress = true;
	/**
	 * 随机生成六位数字.
	 * 
	 * @return the string
	 */
	public static String randomDigits() {
		// Math.random() times 1000000 gives 0 to 999999, and %06d left-pads with zeros, so 4521
		// becomes "004521".
		return String.format("%06d", (int) (Math.random() * 1000000));
	}

	/**
	 * 加密.
	 * 
	 * @param pPlain
	 *            参数说明
	 * @return 字符串
	 */
	public static String encrypt(String pPlain) {
		String tStrRet = null;

		try {
			BlockCipher tBlockCipher = new BlockCipher();
			// A null input throws here, and the empty catch turns that into a null return.
			byte[] tInBuff = pPlain.getBytes(mCharset);
			byte[] tInByte = new byte[8];
			byte[] tOutByte = new byte[8];
			byte[] tKeyByte = AppConfig.key.getBytes();
			// Rounds up to whole 8-byte blocks: 10 bytes give (10+7)/8 = 2 blocks and a 16-byte
			// buffer.
			byte[] tOutBuff = new byte[((tInBuff.length + 7) / 8) * 8];
			for (int i = 0; i < (tInBuff.length + 7) / 8; i++) {
				for (int j = 0; j < 8; j++) {
					if (i * 8 + j < tInBuff.length) {
						tInByte[j] = tInBuff[j + i * 8];
					} else {
						// Pads the last block with spaces (byte 32), which decrypt later removes
						// through trim().
						tInByte[j] = (byte) 32;
					}
				}
				// Mode 1 is used here and mode 0 in decrypt, with the same key bytes for both.
				tOutByte = tBlockCipher.processBlock(tKeyByte, tInByte, 1);
				for (int j = 0; j < 8; j++) {
					tOutBuff[j + i * 8] = tOutByte[j];
				}
			}
			// Any exception leaves tStrRet null, so callers may receive null.
			tStrRet = CipherUtil.bytesToString(tOutBuff);
		} catch (Exception e) {
		}

		return tStrRet;
	}

	/**
	 * 解密.
	 * 
	 * @param pCypher
	 *            参数说明
	 * @return 字符串
	 */
	public static String decrypt(String pCypher) {
		String tStrRet = "";
		try {
			if(pCypher == null){
				// A null cipher text gives "" rather than null.
				return "";
			}
			BlockCipher tBlockCipher = new BlockCipher();
			byte[] tInBuff = CipherUtil.stringToBytes(pCypher);
			byte[] tInByte = new byte[8];
			byte[] tOutByte = new byte[8];
			byte[] tKeyByte = AppConfig.key.getBytes();
			byte[] tOutBuff = new byte[tInBuff.length];
			// Only whole 8-byte blocks are processed. Leftover trailing bytes stay zero in
			// tOutBuff and are stripped by trim() because they sit at the end.
			for (int i = 0; i < tInBuff.length / 8; i++) {
				for (int j = 0; j < 8; j++) {
					tInByte[j] = tInBuff[j + i * 8];
				}
				tOutByte = tBlockCipher.processBlock(tKeyByte, tInByte, 0);
				for (int j = 0; j < 8; j++) {
					tOutBuff[j + i * 8] = tOutByte[j];
				}
			}
			tStrRet = new String(tOutBuff, mCharset).trim();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the input is returned unchanged, so a value that cannot be decoded
			// passes through as it was.
			return pCypher;
		}
		return tStrRet;
	}
	/**
	 * 生成订单号.
	 * 
	 * @return 字符串
	 */
	public static String generateOrderId() {
		String tRandomStr = String.valueOf(Math.random());
		int length = tRandomStr.length();
		// Takes the last six characters of the random value's text, so "0.7381926453" gives
		// "926453". The order id is then "WOA", the current milliseconds and those six characters.
		String tRandomNumberStr = tRandomStr.subSequence(length - 6, length).toString();
		return "WOA"+System.currentTimeMillis()+tRandomNumberStr;
	}

	/**
	 * 获取运营商ID.
	 * 
	 * @param pContext
	 *            参数说明
	 * @return 字符串
	 */
	public static String getCarrierId(Context pContext) {
		String tCarrierId = "";
		try{
			// Lookup order is session cache, then preferences, then DataUtil's default. An
			// exception is logged and whatever was found so far is returned.
			tCarrierId = (String) CacheUtil.getSessionValue("carriersId");
			if (StringUtil.isEmpty(tCarrierId)) {
				tCarrierId = CacheUtil.getPreference(pContext, "carriersId");
				if (StringUtil.isEmpty(tCarrierId)) {
					tCarrierId = DataUtil.getDefaultCarrierId(pContext);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return tCarrierId;
	}

	/**
	 * 获取订阅者ID.
	 * 
	 * @param pContext
	 *            参数说明
	 * @return 字符串
	 */
	public static String getImsi(Context pContext) {
		// A stored preference wins. TelephonyManager is asked only when the preference is empty,
		// and only a ready SIM yields a subscriber id.
		String tImiStr = CacheUtil.getPreference(pContext, "imsi");
		if (StringUtil.isEmpty(tImiStr)) {
			TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				tImiStr = tm.getSubscriberId();
			}
		}
		return tImiStr;
	}

	/**
	 * 获取屏幕宽度.
	 * 
	 * @param pContext
	 *            参数说明
	 * @return 像素值
	 */
	public static int getScreenWidth(Context pContext) {
		return pContext.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕高度.
	 * 
	 * @param pContext
	 *            参数说明
	 * @return 像素值
	 */
	public static int getScreenHeight(Context pContext) {
		return pContext.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 检查是否使用中国的运营商网络.
	 * 
	 * @param pContext
	 *            参数说明
	 * @return 是否
	 */
	public static boolean isChinaMobileNetwork(Context pContext) {
		boolean tRet = false;
		
		TelephonyManager telManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String simISO = telManager.getSimCountryIso();
			Logger.debug("OAUtil","=================="+"simISO:"+simISO);
			String simOperator = telManager.getSimOperator();
			Logger.debug("OAUtil", "=================="+"simOperator:"+simOperator);
			String networkOperator = telManager.getNetworkOperator();
			Logger.debug("OAUtil", "=================="+"networkOperator:"+networkOperator);
			Logger.error("OAUtil", "check country simISO: " + simISO + ";simOperator: " + simOperator
					+ ";networkOperator " + networkOperator);
			// The SIM checks run when the network operator is empty, starts with a non-digit or
			// starts with "460". A numeric operator with any other prefix gives false at once.
			if (StringUtil.isEmpty(networkOperator) || !Character.isDigit(networkOperator.charAt(0)) || (Character.isDigit(networkOperator.charAt(0)) && networkOperator
					.startsWith("460"))) {
				// Either a SIM operator starting with "460" or a SIM country ISO starting with
				// "cn" is enough; an exception leaves the result false.
				if (StringUtil.isNotEmpty(simOperator) && simOperator.startsWith("460")) {
					tRet = true;
				} else if (StringUtil.isNotEmpty(simISO) && simISO.startsWith("cn")) {
					tRet = true;
				}
			} else {
				tRet = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tRet;
	}
	/**
	 * 判断手机号码是否合法.
	 * 
	 * @param pPhoneNum
	 *            手机号
	 * @return 是否
	 */
	public static boolean isPhoneNumber(String pPhoneNum){
		// matches() needs the whole input to fit, so only 11 characters (a "1" then ten digits)
		// pass; 12 digits or a "+" prefix fail.
		String tRegex="1\\d{10}";
		Pattern tPattern=Pattern.compile(tRegex);
		Matcher tMatcher=tPattern.matcher(pPhoneNum);
		if (tMatcher.matches()){
			return true;
		}else{
			return false;
		}
	}

}
