/*
 * Handles mobile binding. queryMobileBind posts the product id and the account, passed through
 * DeviceUtil.encrypt, to the bind-query endpoint. sendBindSms builds an SMS text and sends it
 * through SmsSender. Both routes report to the constructor's HandleCallBack via notifyCallback, as
 * arrays whose first item is a status code.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindMobileHandler extends BaseRequest {

	public BindMobileHandler(Context context, HandleCallBack bindMobilCallback) {

		super(context, bindMobilCallback);
	}

	public void queryMobileBind(String ptAccount) {

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		pairs.add(new BasicNameValuePair("Account", DeviceUtil.encrypt(ptAccount)));

		String query = "http://203.0.113.10/ExampleOA/api/account/querymobilebind";
		sendRequest(query, pairs);
	}

	public void sendBindSms(String ptAccount, String mobileNum, String spNo, String cmd) {

		// The body is cmd followed directly by the account, then a space, then the mobile. For
		// example, cmd "X", account "a1" and mobile "m1" give "Xa1 m1".
		final String result = cmd + ptAccount + " " + mobileNum;

		Logger.error("BindMobileHandle", "BindMObileHandle:bindMobileContent:" + result + ";msgnumber:" + spNo);

		try {

			SmsSender smsSender = new SmsSender(context, new ResultListener() {

				public void onResult(String[] result) {
					notifyCallback(result);
				}

				public void onSent() {
					// Being sent counts as success and is reported as {"0"}. An exception while
					// creating or starting the sender becomes {"1", "sendSMS error!"}.
					notifyCallback(new String[] { "0" });
				}
			});

			smsSender.sendSms(spNo, result, StringResources.getString("waitinginfo_sending_sms", context),
					true);

		} catch (Exception e) {

			notifyCallback(new String[] { "1", "sendSMS error!" });
		}
	}

	@Override
	public void onResult(String apiName, String[] result) {

		// Results for any other API name are dropped without a callback.
		boolean valid = "http://203.0.113.10/ExampleOA/api/account/querymobilebind".equals(apiName);

		if (!valid) {
			return;
		}

		String errorCode = StringUtil.getItem(result, 0);

		if (!StringUtil.isNotEmpty(errorCode)) {
			super.notifyCallback(result);
			return;
		}

		super.notifyCallback(result);
	}
}
