/*
 * Runs registration against the gateway. getSeq fetches a UUID, which is kept device-encrypted in
 * the uuid field and later used by register, moRegister or, for auto-registration, an operator
 * SMS. After the SMS is sent, queryRegister polls the result endpoint, and onResult retries it
 * while the server answers code "2". A finished registration leaves the login name, PTAccount,
 * Account and Password in preferences and session cache. The three boolean fields decide what the
 * getseq reply triggers.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 处理注册相关请求，如果是需要多步完成注册过程，Handle会在本地保存UUID和OperatorKey
 */
public class RegisterHandle extends BaseRequest {
	/**
	 * UUID
	 */
	private String uuid;

	/**
	 * OperatorKey
	 */
	private String verifyCode;
	/**
	 * 查询注册结果的次数
	 */
	private int retryCount;
	/**
	 * 指示是否标记为自动注册的操作
	 */
	private boolean autoRegister = false;
	/**
	 * 获取seq之后，是否进行密码注册
	 */
	private boolean registerAfterSeq = false;

	/**
	 * 获取seq之后，是否进行 MO注册的回调方法
	 */
	private boolean moRegisterAfterSeq = false;

	public RegisterHandle(Context context, HandleCallBack callback) {
		super(context, callback);
	}

	/**
	 * 加载或获取 SeqId
	 */
	public void getSeq() {
		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		nvps.add(new BasicNameValuePair("UA", AppConfig.userAgent));
		sendRequest("http://203.0.113.10/gateway/api/reg/getseq", nvps);
	}

	/**
	 * 查询注册结果
	 */
	public void queryRegister(String newUuid) {
		// retryCount counts every query this instance makes and is never reset. onResult stops
		// retrying when it equals 10.
		retryCount++;
		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("ProductID", AppConfig.productId));

		// A null or empty newUuid keeps the UUID saved from the getseq reply; the SMS and retry
		// paths call it this way.
		if (StringUtil.isNotEmpty(newUuid)) {
			uuid = newUuid;
		}
		nvps.add(new BasicNameValuePair("UUID", uuid));
		String dialogMsg = StringResources.getString(
				"waitinginfo_get_reg", context);
		postRequest("http://203.0.113.10/gateway/api/reg/query", nvps, dialogMsg);
	}

	/**
	 * 通过 PPC 注册手机
	 * 
	 * @param mobile
	 */
	public void registerPhone(String mobile, String password) {
		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		// Mobile and password are device-encrypted before sending, and the reply is passed
		// straight to the callback.
		nvps.add(new BasicNameValuePair("Phone", DeviceUtil.encrypt(mobile)));

		nvps.add(new BasicNameValuePair("Pwd", DeviceUtil.encrypt(password)));
		nvps.add(new BasicNameValuePair("UA", AppConfig.userAgent));
		sendRequest("http://203.0.113.10/gateway/api/reg/phone", nvps);
	}

	/**
	 * 通过账号和密码注册
	 */
	public void register(String account, String password) {
		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		 // Needs uuid from an earlier getseq reply; it is decrypted back to the value the server
		 // sent.
		 nvps.add(new BasicNameValuePair("Phone", account));
		 nvps.add(new BasicNameValuePair("Pwd", DeviceUtil.encrypt(password)));
		nvps.add(new BasicNameValuePair("UUID", DeviceUtil.decrypt(uuid)));
		sendRequest("http://203.0.113.10/gateway/api/reg/register", nvps);
	}
	
	public void moRegister(String account) {
		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The message is the decrypted UUID followed directly by the product id, with no
		// separator.
		nvps.add(new BasicNameValuePair("Msg", DeviceUtil.decrypt(uuid)+ AppConfig.productId));
		nvps.add(new BasicNameValuePair("Phone", account));
		
		sendRequest("http://203.0.113.10/gateway/api/reg/moregister", nvps);
	}

	/**
	 * The flag makes the getseq reply send the operator SMS instead of only storing the UUID.
	 */
	public void startAutoRegister() {
		autoRegister = true;
		getSeq();
	}

	private void sendOperatorSms(String[] result) {
		// Does nothing, and notifies nobody, unless DeviceUtil's network check passes.
		if (DeviceUtil.isChinaMobileNetwork(context)) {
			String smsAddr = null;
			String smsContent = null;

			// The getseq reply carries the UUID at index 1, one address and text pair per carrier
			// group at indexes 2 to 7, and the verify code at index 8.
			String uuid = StringUtil.getItem(result, 1);
			this.uuid = DeviceUtil.encrypt(uuid);
			verifyCode = StringUtil.getItem(result, 8);

			String carrierId = DeviceUtil.getCarrierId(context);
			CacheUtil.putSessionValue("carriersId", carrierId);
			// Carrier ids "1" and "4" share the pair at indexes 2 and 3. For example, carrier "2"
			// with text P, uuid U and code V sends "P U V productId" to result[4]. Any other id
			// leaves smsAddr null and reports "-3".
			if ("1".equals(carrierId) || "4".equals(carrierId)) {
				smsAddr = StringUtil.getItem(result, 2);
				smsContent = StringUtil.getItem(result, 3) + ' ' + uuid + ' '
						+ verifyCode + ' ' + AppConfig.productId;
			} else if ("2".equals(carrierId)) {
				smsAddr = StringUtil.getItem(result, 4);
				smsContent = StringUtil.getItem(result, 5) + ' ' + uuid + ' '
						+ verifyCode + ' ' + AppConfig.productId;
			} else if ("3".equals(carrierId)) {
				smsAddr = StringUtil.getItem(result, 6);
				smsContent = StringUtil.getItem(result, 7) + ' ' + uuid + ' '
						+ verifyCode + ' ' + AppConfig.productId;
			}

			if (smsAddr == null) {
				notifyCallback(new String[] {
						"-3",
						StringResources.getString(
								"error_cannot_get_operator", context) });
			} else {
				sendSms(smsAddr, smsContent);
			}
		}
	}

	/**
	 * A successful send starts polling with queryRegister(null), and an SMS error result goes to
	 * the callback. Exceptions while creating the sender or sending are reported as code "1".
	 */
	private void sendSms(String phone, String data) {
		try {
			ResultListener callback = new ResultListener() {
				public void onSent() {
					queryRegister(null);
				}

				public void onResult(String[] result) {
					notifyCallback(result);
				}
			};
			new SmsSender(context, callback)
					.sendSms(
							phone,
							data,
							StringResources
									.getString("waitinginfo_sending_register_sms",
											context), true);
		} catch (Exception e) {
			notifyCallback(new String[] { "1", "sendSMS error!" });
		}
	}

	@Override
	public void onResult(String url, String[] result) {
		String code = StringUtil.getItem(result, 0);
		if (!StringUtil.isNotEmpty(code)) {
			notifyCallback(result);
			return;
		}
		if ("http://203.0.113.10/gateway/api/reg/getseq".equals(url)) {
			if ("0".equals(result[0])) {
				// 自动注册时发送运营商短信，否则保存uuid
				if (autoRegister) {
					sendOperatorSms(result);
				} else {
					// Without auto-registration the UUID is only stored. register or moRegister
					// follows only if its flag is set, using Account and Password from session
					// cache.
					uuid = DeviceUtil.encrypt(StringUtil.getItem(result, 1));
					if (registerAfterSeq) {
						register(
								(String) CacheUtil.getSessionValue("Account"),
								(String) CacheUtil.getSessionValue("Password"));
					}
					
					if (moRegisterAfterSeq) {
						moRegister((String) CacheUtil.getSessionValue("Account"));
					}
				}
			} else {
				notifyCallback(result);
			}
			
		} else if ("http://203.0.113.10/gateway/api/reg/phone".equals(url)) {
			notifyCallback(result);
		} else if ("http://203.0.113.10/gateway/api/reg/query".equals(url)) {
			// The login name and PTAccount arrive device-encrypted: they are stored that way in
			// preferences and decrypted for the session Account. Phone is also saved when the
			// decrypted name is a phone number.
			if ("0".equals(result[0])) {
				String loginName = result[1];
				String ptAccount = result[2];
				
				if (loginName != null && loginName.trim().length() != 0) {
					if (DeviceUtil.isPhoneNumber(DeviceUtil.decrypt(loginName))) {
						CacheUtil.savePreference(context, "Phone", loginName);
					}
					CacheUtil.savePreference(context, "LoginName", loginName);
				}
				if (ptAccount != null && ptAccount.trim().length() != 0) {
					CacheUtil.savePreference(context, "PTAccount", ptAccount);
					CacheUtil.putSessionValue("Account", DeviceUtil.decrypt(ptAccount));
				}

				// The verify code kept from the getseq reply is decrypted and stored as the
				// session Password for the following login.
				CacheUtil.putSessionValue("Password",
						DeviceUtil.decrypt(verifyCode));
				CacheUtil.removeSessionValue("UUID");
			} else if ("3".equals(result[0])) {	
			// Code "3" stores the decrypted login name as Account, and no PTAccount is saved.
			String loginName = result[1];
				
			if (loginName != null && loginName.trim().length() != 0) {
				if (DeviceUtil.isPhoneNumber(DeviceUtil.decrypt(loginName))) {
					CacheUtil.savePreference(context, "Phone", loginName);
				}
				CacheUtil.savePreference(context, "LoginName", loginName);
			}
			
			Logger.info("RegisterHandle", DeviceUtil.decrypt(loginName));
			CacheUtil.putSessionValue("Account", DeviceUtil.decrypt(loginName));
			CacheUtil.putSessionValue("Password",
					DeviceUtil.decrypt(verifyCode));
			
			} else if ("2".equals(result[0])) {
				// Code "2" is retried after a 1.5-second sleep on the current thread, returning
				// without a callback. On the tenth query, the encrypted UUID is saved to session
				// instead and code "2" is reported.
				if (retryCount == 10) {
					CacheUtil.putSessionValue("UUID", uuid);
				} else {
					try {
						Thread.sleep(1500);
					} catch (final InterruptedException ie) {
						
					}
					queryRegister(null);
					return;
				}
			}
			// Codes "0" and "3", the final "2" and any other code all end here with the raw
			// result.
			notifyCallback(result);
		}
	}
}
