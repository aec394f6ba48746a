/*
 * Runs account and balance queries through QueryTask and turns the String[] result into CallBack
 * JSON. Each query builds a fresh QueryTask with its own anonymous listener. "0" means success,
 * "-2" an HTTP exception, and any other code a failure whose message is result[1].
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.CallBackConstants;
import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.HashMap;
import java.util.Map;

public class QueryHandler {

	private CallBack callBack;
	private Context context;
	
	public QueryHandler(Context context, CallBack callBack) {
		this.callBack = callBack;
		this.context = context;
	}

	public void queryAccount() {

		QueryTask queryAccount = new QueryTask(context, new HandleCallBack() {

			public void handleCallback(String[] result) {

				String returnCode = StringUtil.getItem(result, 0);

				if ("0".equals(returnCode)) {
					handleAccount(result);
				} else if ("-2".equals(returnCode)) {
					callBack.onHTTPException(JsonUtil.toJsonPair(CallBackConstants.necessary.MESSAGE,
							StringUtil.getItem(result, 1)));
				} else {
					callBack.onFailure(JsonUtil.toJsonPair(CallBackConstants.necessary.MESSAGE,
							StringUtil.getItem(result, 1)));
				}
			}
		});
		
		// The request is sent only here, after its listener is attached.
		queryAccount.queryAccount();
	}

	public void queryBalance() {

		QueryTask queryBalance = new QueryTask(context, new HandleCallBack() {

			public void handleCallback(String[] result) {

				String returnCode = StringUtil.getItem(result, 0);

				if ("0".equals(returnCode)) {
					Map resultMap = new HashMap();
					// On success result[1] is the balance. For example, {"0","120"} yields Balance
					// "120" with Message "query  success".
					resultMap.put(CallBackConstants.pay.BALANCE, StringUtil.getItem(result, 1));
					resultMap.put(CallBackConstants.necessary.MESSAGE, "query  success");

					callBack.onSuccess(JsonUtil.toJson(resultMap));
				} else if ("-2".equals(returnCode)) {
					callBack.onHTTPException(JsonUtil.toJsonPair(CallBackConstants.necessary.MESSAGE,
							StringUtil.getItem(result, 1)));
				} else {
					callBack.onFailure(JsonUtil.toJsonPair(CallBackConstants.necessary.MESSAGE,
							StringUtil.getItem(result, 1)));
				}
			}
		});
		
		queryBalance.queryBalance();
	}

	public void handleAccount(String[] result) {

		// result[1] and result[2] hold the two account identifiers. Each goes through
		// DeviceUtil.decrypt when not null, and a null one is put into the map as null.
		String PTAccount = StringUtil.getItem(result, 1);

		if (PTAccount != null) {
			PTAccount = DeviceUtil.decrypt(PTAccount);
		}

		String NUMAccount = StringUtil.getItem(result, 2);

		if (NUMAccount != null) {
			NUMAccount = DeviceUtil.decrypt(NUMAccount);
		}

		Map resultMap = new HashMap();
		resultMap.put(CallBackConstants.account.PTACCOUNT, PTAccount);
		resultMap.put(CallBackConstants.account.NUMACCOUNT, NUMAccount);
		resultMap.put(CallBackConstants.necessary.MESSAGE, "query  success");

		callBack.onSuccess(JsonUtil.toJson(resultMap));
	}
}
