/*
 * Starts a password change and maps its result onto the CallBack. modifyPassword first needs a
 * carrier id from DeviceUtil: without one it reports onUnSIM and sends nothing, otherwise
 * ModifyPasswordRequest starts with that id and reports back to handleCallback. There, "0" means
 * success, "-2" an HTTP exception and anything else a failure carrying result[1].
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.CallBackConstants;
import com.quararex.sdw.woa.callback.HandleCallBack;

public class ModifyPasswordHandler implements HandleCallBack {

	private CallBack callBack;
	private Context context;
	private ModifyPasswordRequest request;
	
	public ModifyPasswordHandler(Context context, CallBack callBack) {
		
		this.callBack = callBack;
		this.context = context;
		request = new ModifyPasswordRequest(context, this);
	}

	public void modifyPassword(final String oldPassword, final String newPassword) {
		
		String carrierId = DeviceUtil.getCarrierId(context);
		
		if(StringUtil.isEmpty(carrierId)) {
			
			callBack.onUnSIM(JsonUtil.toJsonPair(
					CallBackConstants.necessary.MESSAGE, "Sim card does not exist or is not available"));
			
		} else {
		
			request.requestSmsConfig(oldPassword, newPassword, carrierId);
		}
	}

	public void handleCallback(String[] result) {
		
		String resultString = StringUtil.getItem(result, 0);

		if ("0".equals(resultString)) {

			callBack.onSuccess(JsonUtil.toJsonPair(
					CallBackConstants.necessary.MESSAGE, "send mdofify password sms success"));

		} else if ("-2".equals(resultString)) {

			callBack.onHTTPException(JsonUtil.toJsonPair(
					CallBackConstants.necessary.MESSAGE, StringUtil.getItem(result, 1)));

		} else {

			callBack.onFailure(JsonUtil.toJsonPair(
					CallBackConstants.necessary.MESSAGE, StringUtil.getItem(result, 1)));
		}

		// Logs the time since startTimer("modifyPassword"); if no timer was started, only the
		// lookup error is logged.
		TimeUtil.logElapsed("modifyPassword");
	}
}
