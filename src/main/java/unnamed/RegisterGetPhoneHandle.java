/*
 * Discovers the device phone number through a carrier-specific lookup described in locally loaded
 * data. It can decode that value through a server call and reports the outcome to the
 * HandleCallBack. fetchWhiteList reads the first entry for the carrier, keeps its URL in a field
 * and its handling options in session values, then starts the request. onResult uses the stored
 * URL to tell that response apart from the decode and phone-registration responses, and uses the
 * session options to decide on decoding.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterGetPhoneHandle extends BaseRequest {
	/**
	 * Set by fetchWhiteList and compared in onResult. It stays null until then, so no response can
	 * take the lookup branch on a fresh instance.
	 */
	private String url;

	public RegisterGetPhoneHandle(Context context, HandleCallBack callBack) {
		super(context, callBack);
	}

	public void requestDecode(String encodedValue) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		params.add(new BasicNameValuePair("EncodedValue", encodedValue));
		
		// Read from the session, so a fetchWhiteList in this session must have stored it first;
		// otherwise null is sent.
		String decodeMethod = (String) CacheUtil.getSessionValue("WhiteListDecodeMethod");
		Logger.info("RegisterGetPhoneHandle", "decodeMethod:"+decodeMethod );
		params.add(new BasicNameValuePair("DecodeMethod",decodeMethod ));
		sendRequest("http://203.0.113.10/SampleOA/api/whitelist/decodephone", params);
	}

	public void fetchWhiteList(Context context, String carrierId ) throws Exception {
		Iterator<String> itemList=null;
		try {
			List<String> whiteList = DataUtil.loadDataList(context, new String[]{"wl",
	                "carrierId", carrierId});

			// With no entry for the carrier the method returns quietly and no callback is made.
			if(whiteList == null || whiteList.isEmpty()){
				Logger.info("RegisterGetPhoneHandle", "RegisterWhiteListHandle:donot get whiteList info");
				return;
			}

			itemList =whiteList.iterator();
	        if(StringUtil.isValid(itemList)){
	        	// Only the first entry is used; any others are ignored.
	        	if (itemList != null && itemList.hasNext()) {
	        		String fromJSON = itemList.next();
	        		JSONObject whiteListJSON = new JSONObject(fromJSON);
	        		url = whiteListJSON.optString("url");
	        		
	        		// optString turns absent keys into "", so every option is always a non-null
	        		// string in the session.
	        		CacheUtil.putSessionValue("WhiteListDecode", whiteListJSON.optString("needDecode"));
	        		CacheUtil.putSessionValue("WhiteListRespCode", whiteListJSON.optString("resCode"));
	        		CacheUtil.putSessionValue("WhiteListContentLocation", whiteListJSON.optString("resPos"));
	        		CacheUtil.putSessionValue("WhiteListRespParameter", whiteListJSON.optString("parameter"));
	        		CacheUtil.putSessionValue("WhiteListDecodeMethod", whiteListJSON.optString("decodeMethod"));
	        		startRequest(url);
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public void startRequest(String url) {
		this.startTask(url);
	}

	@Override
	public void onResult(String url, String[] data) {
		String resCode = StringUtil.getItem(data, 0);
		// An empty result code, including the text "null", is passed straight up.
		if (!StringUtil.isNotEmpty(resCode)) {
			notifyCallback(data);
			return;
		}
		// white liset获取异常，回调给上层处理
		if (url!=null && url.equals(this.url)) {
			// For the lookup response, a first item other than "1" or "-2" is treated as the phone
			// value itself, encoded or plain. "1" and "-2" go up unchanged.
			if (!"1".equals(resCode) && !"-2".equals(resCode)) {
				// Concatenating with "" turns a missing session value into the text "null". That
				// matches neither branch, so nothing is reported.
				String needDecode = ""+CacheUtil.getSessionValue("WhiteListDecode");
				// 加密手机号码解密接口请求
				if ("1".equals(needDecode)) {
					String encodedValue = resCode;
					requestDecode(encodedValue);
					Logger.info("RegisterGetPhoneHandle", "RegisterGetPhoneHandle:get decode data :" + encodedValue );
						
				} else if ("0".equals(needDecode)) {
					String phoneNUm = resCode;
					if ( (phoneNUm != null)
							&& !phoneNUm.equals("") ) {
						// Strips the country prefix, so "8612345678901" and "+8612345678901" both
						// become "12345678901".
						if(phoneNUm.startsWith("86") || phoneNUm.startsWith("+86")){
							phoneNUm = phoneNUm.substring(phoneNUm.indexOf("86")+2);
						}
						// A value that is not a valid phone number gets no callback.
						if(DeviceUtil.isPhoneNumber(phoneNUm)){
							CacheUtil.savePreference(context, "Phone",
									DeviceUtil.encrypt(phoneNUm));
							
							CacheUtil.putSessionValue("Phone",phoneNUm );
							Logger.info("RegisterGetPhoneHandle", phoneNUm );
							// Saves the number encrypted in preferences and plain in the session,
							// matching getPhone's lookup, before reporting ["0", phone].
							notifyCallback(new String[] { "0", phoneNUm });
						}
					}
				}
			} else {
				notifyCallback(data);
			}
			
		// decode数据解析
		} else if ("http://203.0.113.10/SampleOA/api/whitelist/decodephone".equals(url)) {
			  notifyCallback(data);
		// register接口通知
		} else if ("http://203.0.113.10/SampleOA/api/reg/phone".equals(url)) {
			// 成功直接返回，不回调
			if ("0".equals(resCode)) {
				// A successful phone registration is only logged; the callback hears about
				// failures only.
				Logger.info("RegisterGetPhoneHandle", "phone register:"+resCode );
			// 提交失败，回调上层处理。
			} else {
				notifyCallback(data);
			}
		}
	}
}
