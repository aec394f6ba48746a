/*
 * Fetches the app configuration from the config endpoint, sending product, OS, app version and
 * screen resolution, and stores the returned JSON in preferences. onResult reacts only to that
 * URL. It saves the first result field as the configuration unless that field is an error code,
 * records progress in the static state, and then always notifies the callback.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 初始化.
 */
public class ConfigRequest extends BaseRequest {
	/** The 执行状态. */
	public static enum RequestState {
		/** 等待. */
		PENDING, /** 正在执行. */
		RUNNING, /** 执行完. */
		FINISHED
	};

	/** 执行状态. */
	private static volatile RequestState state = RequestState.PENDING;
	/**
	 * Instantiates a new oA start request.
	 * 
	 * @param pContext
	 *            the context
	 * @param pCallback
	 *            the callback
	 */
	public ConfigRequest(Context pContext, HandleCallBack pCallback) {
		super(pContext, pCallback);
	}

	/**
	 * Request config.
	 * 
	 * @param pAppVersion
	 *            APP版本
	 */
	public void requestConfig(String pAppVersion) {
		// state is static, so a new request resets it for every instance.
		state = RequestState.PENDING;
		List<NameValuePair> tReqEntityParams = new ArrayList<NameValuePair>();
		tReqEntityParams.add(new BasicNameValuePair("ProductID", AppConfig.productId));
		tReqEntityParams.add(new BasicNameValuePair("ReqStr", AppConfig.reqStr));
		tReqEntityParams.add(new BasicNameValuePair("OSName", AppConfig.osName));
		tReqEntityParams.add(new BasicNameValuePair("OSVersion", AppConfig.osVersion));
		tReqEntityParams.add(new BasicNameValuePair("AppVersion", pAppVersion));
		// Sent as "width|height", for example "720|1280".
		tReqEntityParams.add(new BasicNameValuePair("Resolution", getResolution()));
		tReqEntityParams.add(new BasicNameValuePair("OAVersion", "1.0"));
		sendRequest("http://203.0.113.10/ServiceOA/api/query/config_1_2_9", tReqEntityParams);
	}

	/**
	 * Gets the resolution.
	 * 
	 * @return the resolution
	 */
	private String getResolution() {
		int tWidth = DeviceUtil.getScreenWidth(context);
		int tHeight = DeviceUtil.getScreenHeight(context);
		return tWidth + "|" + tHeight;
	}

	@Override
	public void onResult(String pUrl, String[] pResult) {
		Logger.logMessage("StartOA_callBack");
		// Results for any other URL are dropped without notifying the callback.
		if ("http://203.0.113.10/ServiceOA/api/query/config_1_2_9".equals(pUrl)) {
			state = RequestState.RUNNING;
			String tResCode = StringUtil.getItem(pResult, 0);
			if (StringUtil.isNotEmpty(tResCode)) {
				// "1" and "-2" are the failure codes HttpAsyncTask writes. Any other non-empty
				// first field is taken to be the configuration JSON itself, and only this path
				// sets state to FINISHED.
				if (!"-2".equals(tResCode) && !"1".equals(tResCode)) {
					saveConfig(pResult[0]);
					state = RequestState.FINISHED;
				}
			}
			// Called for success and failure alike, so the callback must inspect item 0.
			notifyCallback(pResult);
		}
	}
	
	/**
	 * 执行配置结果存储.
	 * @param configJson json格式
	 */
	private void saveConfig(final String configJson) {
		// Stores the JSON, then caches the carrier id in the session and in preferences;
		// DeviceUtil.getCarrierId checks them in that order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CacheUtil.savePreference(context, "configJsonData", configJson);
				Logger.info("InitConfigHandle", "InitconfigHandle:CONFIG JSON DATA:" + configJson);
				String carriersId = DeviceUtil.getCarrierId(context);
				if (carriersId != null) {
					CacheUtil.putSessionValue("carriersId", carriersId);
					CacheUtil.savePreference(context, "carriersId", carriersId);
				}
			}
		}).run();
	}
}
