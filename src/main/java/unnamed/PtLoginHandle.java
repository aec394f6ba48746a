/*
 * Sends a PT-account request with device-encrypted account and password, then passes the reply to
 * the callback without parsing it.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 处理 PT 账号请求
 */
public class PtLoginHandle extends BaseRequest {
	public PtLoginHandle(Context context, HandleCallBack callback) {
		super(context, callback);
	}

	public void ptLogin(String account, String password, boolean isRegister) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		nvps.add(new BasicNameValuePair("Account", DeviceUtil.encrypt(account)));
		nvps.add(new BasicNameValuePair("Pwd", DeviceUtil.encrypt(password)));
		nvps.add(new BasicNameValuePair("UA", AppConfig.userAgent));
		sendRequest("http://203.0.113.10/gateway/api/reg/pt", nvps);
	}

	@Override
	public void onResult(String url, String[] result) {
		// Replies from any other URL are dropped without a callback.
		if ("http://203.0.113.10/gateway/api/reg/pt".equals(url))
			notifyCallback(result);
	}

}
