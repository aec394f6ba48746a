/*
 * Builds the parameter list for a fee submission, sends it through BaseRequest.sendRequest and
 * passes whatever result comes back to the HandleCallBack given at construction. The product ID
 * comes from AppConfig and the account from stored preferences. The amount and the optional remark
 * are passed through DeviceUtil.encrypt before sending.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeeHandler extends BaseRequest {
	public FeeHandler(Context context, HandleCallBack callBack) {
		super(context, callBack);
	}

	public void requestFee(String productId,String amount,String authenticId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		params.add(new BasicNameValuePair("Price", DeviceUtil.encrypt(amount)));
		// The account is sent exactly as stored in preferences, with no decryption step here.
		String account = CacheUtil.getPreference(context, "PTAccount");
		params.add(new BasicNameValuePair("Account", account));
		// The productId argument travels as "Number", while "ProductID" carries
		// AppConfig.productId.
		params.add(new BasicNameValuePair("Number", productId));
		// Remark is left out entirely when authenticId is null, but an empty string is still
		// encrypted and sent.
		if(authenticId != null){
			params.add(new BasicNameValuePair("Remark", DeviceUtil.encrypt(authenticId)));
		}
		sendRequest("http://203.0.113.10/SampleOA/api/fee/fee", params);
	}
	
	@Override
	public void onResult(String url, String[] data) {
		String resCode = StringUtil.getItem(data, 0);
		if (!StringUtil.isNotEmpty(resCode)) {
			super.notifyCallback(data);
			return;
		}
		super.notifyCallback(data);
	}
}
