/*
 * Turns the config result into a CallBack outcome, then runs a post-startup step. The constructor
 * creates a ConfigRequest that reports back here, and fetchConfig starts it. handleCallback reads
 * result[0] as a status ("-2" is an HTTP error, "1" a failure) or otherwise as JSON whose
 * "version" goes to onSuccess. Whatever the outcome, the finally block may start a SIM phone
 * lookup and then turns tips on again.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.CallBackConstants;
import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class InitConfigAction implements HandleCallBack {

	private Context context;
	private CallBack callBack;
	private RegisterCallBack registerCallBack;
	private ConfigRequest configRequest;

	public InitConfigAction(Context context, CallBack callBack) {
		this.context = context;
		this.callBack = callBack;
		configRequest = new ConfigRequest(context, this);
	}

	public InitConfigAction(Context context, RegisterCallBack callBack) {
		this.callBack = callBack;
		// The same object serves as both the general and the register callback. The first
		// constructor leaves registerCallBack null, and that null is what RegisterAction later
		// receives.
		this.registerCallBack = callBack;
		this.context = context;
		configRequest = new ConfigRequest(context, this);
	}

	public void fetchConfig(String appVersion) {
		configRequest.requestConfig(appVersion);
	}

	public void handleCallback(String[] result) {

		try {

			if ("-2".equals(result[0])) {
				callBack.onHTTPException(JsonUtil.toJsonPair(CallBackConstants.necessary.MESSAGE, result[1]));
			}
			else if ("1".equals(result[0])) {
				callBack.onFailure(JsonUtil.toJsonPair(CallBackConstants.necessary.MESSAGE, result[1]));
			}
			else {
				// Any other first item must be JSON object text. Malformed text throws
				// JSONException, which is reported through onFailure with the parser's message.
				JSONObject jsonObject = new JSONObject(result[0]);
				
				if (jsonObject != null) {
					
					if (jsonObject.has("version")) {
						
						String version = jsonObject.optString("version");
						callBack.onSuccess(version);
						
					} else {
						callBack.onFailure(JsonUtil.toJsonPair(CallBackConstants.necessary.MESSAGE,
								"no version in configData"));
					}

				} else {
					callBack.onFailure(JsonUtil.toJsonPair(CallBackConstants.necessary.MESSAGE, "initConfig is fail"));
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
			callBack.onFailure(JsonUtil.toJsonPair(CallBackConstants.necessary.MESSAGE, e.getMessage()));

		} finally {

			try {

				Logger.reset();

				// An exception in this lookup is only logged, so it cannot replace the callback
				// already delivered above.
				String phone = CacheUtil.getPreference(context, "Phone");

				phone = DeviceUtil.decrypt(phone);

				Logger.info("HttpClientAsyncTask", "InitConfigAction:whiteList get phone:" + phone);

				// 没有缓存的手机号时从SIM卡获取
				if (StringUtil.isEmpty(phone) && !DeviceUtil.showProgress) {
					new RegisterAction(context, registerCallBack).getSimPhoneNumber(context, true, callBack);
				} 

			} catch (Exception e) {
				e.printStackTrace();
				Logger.info("InitConfigAction", e.toString());
			}

			// Runs on every path, including failures and lookup exceptions.
			AppConfig.showTipMessage = true;
		}
	}
}
