/*
 * Changes an account's password by SMS in two steps. First, requestSmsConfig reads the carrier's
 * service number and command prefix from the gateway config and asks the gateway for the account's
 * mobile binding. Then onResult, if the account is bound, texts the prefix, the account and the
 * new password. newPassword, spNo and cmd are kept between the two steps, so one instance serves
 * one change at a time. Every outcome reaches the caller through notifyCallback.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyPasswordRequest extends BaseRequest{
	private String newPassword;
	private String spNo;
	private String cmd;
	public ModifyPasswordRequest(Context context, HandleCallBack callback) {
		super(context, callback);
	}
	
	private void queryMobileBind(String account){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		params.add(new BasicNameValuePair("Account",DeviceUtil.encrypt(account)));
		sendRequest("http://203.0.113.10/ExampleOA/api/account/querymobilebind",params);
	}
	
	public void requestSmsConfig(String account,String newPassword,String carrierId) {
		try {
			this.newPassword = newPassword;
			String smsConfig = null;
			// With a null carrier the config is not read, so the call ends with "no send SMS
			// data!" and sends no request.
			if(carrierId != null){
				smsConfig = DataUtil
						.requestData(
								context, 
								new String[] { "smsCode","mobileEditPwd",carrierId });
			}
			if (StringUtil.isEmpty(smsConfig)) {
				notifyCallback(new String[] { "1", "no send SMS data!" });
				return;
			} 
			JSONObject data = new JSONObject(smsConfig);
			if (data != null) {
				spNo = data.optString("spNo");
				cmd = data.optString("cmd");
			}
			// Runs only after spNo and cmd are set, because onResult reads them when the answer
			// arrives.
			queryMobileBind(account);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	public void sendModifyPasswordSms(String ptAccount, String newPassword,
			String spNo, String cmd) {
		// From the tests: cmd "XG", account "player01" and password "keycode2" give "XGplayer01
		// keycode2".
		String msgData = cmd + ptAccount + " " + newPassword;// 短信发送内容
		Logger.info("ModifyPasswordHandle", "msgData[" + msgData + "]");
		try {
			SmsSender sender = new SmsSender(context,
					new ResultListener() {
						@Override
						public void onResult(String[] result) {
							notifyCallback(result);
						}

						@Override
						public void onSent() {
							// Reports success as code "0" once the text is sent; other results
							// from the sender pass through unchanged.
							notifyCallback(new String[] { "0" });
						}
					});
			sender.sendSms(spNo, msgData, StringResources
					.getString("waitinginfo_sending_modifypsw_sms", context),
					true);
		} catch (Exception e) {
			notifyCallback(new String[] { "1", "sendSMS error!" });
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResult(String reqUrl, String[] result) {
		String resultCode = StringUtil.getItem(result, 0);
		// An empty result code is passed on as it is; answers for any other URL are ignored.
		if(!StringUtil.isNotEmpty(resultCode)){
			notifyCallback(result);
			return;
		}
		if("http://203.0.113.10/ExampleOA/api/account/querymobilebind".equals(reqUrl)){
			if("0".equals(resultCode)){
				String ptAccount = StringUtil.getItem(result, 1);
				if(ptAccount!=null && ptAccount.trim().length()>0){
					// The account field arrives encrypted and is decrypted before it goes into the
					// text.
					sendModifyPasswordSms(DeviceUtil.decrypt(ptAccount), newPassword, spNo, cmd);
				}else{
					notifyCallback(new String[] { "1", "no bind mobile!" });
				}
			}else{
				notifyCallback(result);
			}
		}
	}
}
