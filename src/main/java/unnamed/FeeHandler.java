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

	public void requestFee(String goodsInfo,String price,String merchantInfo) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		params.add(new BasicNameValuePair("Price", DeviceUtil.encrypt(price)));
		String account = CacheUtil.getPreference(context, "PTAccount");
		params.add(new BasicNameValuePair("Account", account));
		params.add(new BasicNameValuePair("Number", goodsInfo));
		if(merchantInfo != null){
			params.add(new BasicNameValuePair("Remark", DeviceUtil.encrypt(merchantInfo)));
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
