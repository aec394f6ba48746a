/*
 * Sends account and balance queries. Both send the product id plus an account read straight from
 * preferences: "LoginName" for the account query and "PTAccount" for the balance query, with no
 * DeviceUtil step. onResult forwards every result to the constructor's HandleCallBack.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryTask extends BaseRequest {
	
	public QueryTask(Context context, HandleCallBack queryCallback) {
		
		super(context, queryCallback);
	}

	public void queryAccount() {

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("ProductID", AppConfig.productId));

		String account = CacheUtil.getPreference(context, "LoginName");
		pairs.add(new BasicNameValuePair("Account", account));

		String query = "http://203.0.113.10/ExampleOA/api/query/account";
		sendRequest(query, pairs);
	}

	public void queryBalance() {

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("ProductID", AppConfig.productId));

		String account = CacheUtil.getPreference(context, "PTAccount");
		pairs.add(new BasicNameValuePair("Account", account));

		String query = "http://203.0.113.10/ExampleOA/api/query/balance";
		sendRequest(query, pairs);
	}

	@Override
	public void onResult(String apiName, String[] result) {

		// Empty or present, the array is forwarded unchanged, so callers such as PayHandler and
		// QueryHandler inspect result[0] themselves.
		String errorCode = StringUtil.getItem(result, 0);

		if (!StringUtil.isNotEmpty(errorCode)) {
			super.notifyCallback(result);
			return;
		}

		super.notifyCallback(result);
	}
}
