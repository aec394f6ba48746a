/*
 * Sends an uplink SMS whose destination comes from carrier data. The carrier id selects the
 * "smsCode"/"sdtSend" entry from DataUtil, and that entry's "spNo" field is the number.
 * SmsSender's outcome is turned into a JSON success or failure on the CallBack.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;

import org.json.JSONObject;

/**
 * 发送SMS. 发送上行短信的逻辑实现
 * 
 */
public class SendSmsAction {
	String logTag = "SendSMSAction";

	/**
	 * Send sms.
	 * 
	 * @param pContent
	 *            内容
	 * @param pSpNum
	 *            服务提供商号码
	 * @param pWait
	 *            等待否
	 * @param pContext
	 *            Context
	 * @param pCallback
	 *            CallBack
	 */
	public void sendSms(String pContent, String pSpNum, boolean pWait, Context pContext, final CallBack pCallback) {
		String tCarriersId = DeviceUtil.getCarrierId(pContext);
		try {
			String tSmsCode = DataUtil.requestData(pContext, new String[] { "smsCode", "sdtSend", tCarriersId });
			if (StringUtil.isEmpty(tSmsCode)) {
				pCallback.onFailure(JsonUtil.toJsonPair("Message", "No send SMS number!!"));
				return;
			}
			JSONObject tJson = new JSONObject(tSmsCode);
			// optString gives "" when "spNo" is missing, and the send then goes ahead with that
			// empty destination.
			String tDestNum = tJson.optString("spNo");
			SmsSender tSmsSender = new SmsSender(pContext, new ResultListener() {

				@Override
				public void onSent() {
					pCallback.onSuccess(JsonUtil.toJsonPair("Message", "send sms is success"));
					Logger.debug(logTag, "SendSMSAction:send sms is sucess");
				}

				public void onResult(String[] pResult) {
					// Reports the last item of the sender's result as the failure message.
					pCallback.onFailure(JsonUtil.toJsonPair("Message", StringUtil
              .getItem(pResult, pResult.length - 1)));
					Logger.debug(logTag, "SendSMSAction:send sms is failure");
				}
			});
			tSmsSender.sendSms(tDestNum, pContent, pSpNum, pWait);
		} catch (Exception e) {
			// Invalid JSON or a sender error ends here, reported with the exception message.
			pCallback.onFailure(JsonUtil.toJsonPair("Message", e.getMessage()));
			e.printStackTrace();
		}
	}
}
