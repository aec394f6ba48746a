/*
 * Sends the three payment requests (card, phone bill by SMS and phone card) as form posts. The
 * card number, password, business code and account are encrypted with DeviceUtil.encrypt, and each
 * request gets a fresh order id from generateOrderId. Results come back through onResult. For the
 * phone bill request, a success reply carries the order id and SMS destination, and the SMS is
 * sent before the callback is told. All other replies are forwarded unchanged to the
 * HandleCallBack.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayRequest extends BaseRequest {

	public PayRequest(Context pContext, HandleCallBack pCallback) {
		super(pContext, pCallback);
	}

	/**
	 * 卡类支付.
	 * 
	 * @param pUniqid
	 *            the uniqid
	 * @param pCardid
	 *            the cardid
	 * @param pPassword
	 *            the password
	 */
	public void payByCard(String pUniqid, String pCardid, String pPassword) {
		List<NameValuePair> tReqEntityParams = new ArrayList<NameValuePair>();
		tReqEntityParams.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		// 加密卡号，密码
		pCardid = DeviceUtil.encrypt(pCardid);
		pPassword = DeviceUtil.encrypt(pPassword);
		tReqEntityParams.add(new BasicNameValuePair("Cardid", pCardid));
		tReqEntityParams.add(new BasicNameValuePair("Password", pPassword));// 加密的密码
		tReqEntityParams.add(new BasicNameValuePair("Account", DeviceUtil.encrypt(pUniqid)));
		tReqEntityParams.add(new BasicNameValuePair("Number", DeviceUtil.generateOrderId()));
		// sendRequest supplies the generic connecting message as the waiting text.
		sendRequest("http://203.0.113.10/ServiceOA/api/pay/cardpay", tReqEntityParams);
	}

	/**
	 * 话费支付（下发指令）.
	 * 
	 * @param pUniqid
	 *            the uniqid
	 * @param pMobile
	 *            the mobile
	 * @param pPtCode
	 *            the pt code
	 */
	public void payByMobile(String pUniqid, String pMobile, String pPtCode) {
		List<NameValuePair> tReqEntityParams = new ArrayList<NameValuePair>();
		tReqEntityParams.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		pMobile = DeviceUtil.encrypt(pMobile);
		// The phone number and business code are encrypted, and the encrypted business code is
		// sent as "BussinessID".
		pPtCode = DeviceUtil.encrypt(pPtCode);
		tReqEntityParams.add(new BasicNameValuePair("Phone", pMobile));
		tReqEntityParams.add(new BasicNameValuePair("BussinessID", pPtCode));
		tReqEntityParams.add(new BasicNameValuePair("Account", DeviceUtil.encrypt(pUniqid)));
		tReqEntityParams.add(new BasicNameValuePair("Number", DeviceUtil.generateOrderId()));
		// Calls postRequest directly so the waiting text is the charge-SMS message rather than the
		// generic connecting text.
		postRequest("http://203.0.113.10/ServiceOA/api/pay/mobilepay", tReqEntityParams,
				StringResources.getString("waitinginfo_sending_charge_sms", context));
	}

	/**
	 * 话费卡支付.
	 * 
	 * @param pUniqId
	 *            the uniq id
	 * @param pCardid
	 *            the cardid
	 * @param pPassword
	 *            the password
	 * @param pCarriersId
	 *            the carriers id
	 * @param pPtCode
	 *            the pt code
	 */
	public void payByMobileCard(String pUniqId, String pCardid, String pPassword, String pCarriersId, String pPtCode) {
		List<NameValuePair> tReqEntityParams = new ArrayList<NameValuePair>();
		tReqEntityParams.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		pCardid = DeviceUtil.encrypt(pCardid);
		pPassword = DeviceUtil.encrypt(pPassword);
		tReqEntityParams.add(new BasicNameValuePair("Cardid", pCardid));
		tReqEntityParams.add(new BasicNameValuePair("Password", pPassword));// 加密的密码
		// The carrier id is sent as given, unlike the other identifying fields.
		tReqEntityParams.add(new BasicNameValuePair("CarriersID", pCarriersId));
		tReqEntityParams.add(new BasicNameValuePair("BussinessID", DeviceUtil.encrypt(pPtCode)));
		tReqEntityParams.add(new BasicNameValuePair("Account", DeviceUtil.encrypt(pUniqId)));
		tReqEntityParams.add(new BasicNameValuePair("Number", DeviceUtil.generateOrderId()));
		sendRequest("http://203.0.113.10/ServiceOA/api/pay/mobilecardpay", tReqEntityParams);
	}

	@Override
	public void onResult(String pUrl, final String[] pResult) {
		if ("http://203.0.113.10/ServiceOA/api/pay/mobilepay".equals(pUrl)) {
			String tResCode = StringUtil.getItem(pResult, 0);
			if (StringUtil.isNotEmpty(tResCode)) {
				if ("0".equals(tResCode)) {
					// On code "0", item 3 is used as the SMS body and item 4 as the destination
					// number.
					String tOid = StringUtil.getItem(pResult, 3);
					final String tSpNo = StringUtil.getItem(pResult, 4);
					try {
						SmsSender tSmsSender = new SmsSender(context, new ResultListener() {

							@Override
							public void onSent() {
								// When the SMS is sent, the callback receives the original server
								// reply, so item 0 is still "0".
								notifyCallback(pResult);
							}

							@Override
							public void onResult(String[] pResult) {
								// This pResult is SmsSender's own result, which shadows the server
								// reply.
								notifyCallback(pResult);
							}
						});
						tSmsSender.sendSms(tSpNo, tOid, StringResources.getString("waitinginfo_sending_charge_sms",
								context), true);
					} catch (Exception e) {
						// A failure while setting up or starting the send is reported as code "1".
						notifyCallback(new String[] { "1", "sendSMS error!" });
						e.printStackTrace();
					}
				} else {
					// Non-zero codes, empty codes and other URLs all fall through to the default
					// forwarding.
					super.onResult(pUrl, pResult);
				}
			} else {
				super.onResult(pUrl, pResult);
			}
		} else {
			super.onResult(pUrl, pResult);
		}
	}
}
