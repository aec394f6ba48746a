/*
 * Base for the network requests. Subclasses build a mutable list of form parameters and call
 * sendRequest or postRequest, which adds the shared "muuid" parameter and runs an HttpAsyncTask
 * with this object as listener. When the task finishes it calls onResult, which by default
 * forwards the String[] straight to the HandleCallBack; subclasses override it to act on
 * particular URLs first. The muuid is cached in AppConfig.muuid, so once a value is obtained the
 * SD card file is not read again in the process.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发送网络请求后返回请求结果的业务逻辑抽象类.
 */
public abstract class BaseRequest implements HttpResultListener {
	/** The context. */
	protected Context context;
	/** The callback. */
	protected HandleCallBack callback;

	/**
	 * Creates the request.
	 * 
	 * @param pContext
	 *            参数说明
	 * @param pCallback
	 *            参数说明
	 */
	protected BaseRequest(Context pContext, HandleCallBack pCallback) {
		this.context = pContext;
		this.callback = pCallback;
	}

	/**
	 * Notify callback.
	 * 
	 * @param pResult
	 *            参数说明
	 */
	protected void notifyCallback(String[] pResult) {
		callback.handleCallback(pResult);
	}

	/**
	 * send request.
	 *
	 * @param pUrl the url
	 * @param pReqEntityParams the req entity params
	 */
	protected void sendRequest(String pUrl, List<NameValuePair> pReqEntityParams) {
		// The waiting text comes from the assets string table and is null when the key is absent.
		String tWaitMsg = StringResources.getString("waitinginfo_connecting", context);
		postRequest(pUrl, pReqEntityParams, tWaitMsg);
	}

	/**
	 * Send request by async task.
	 */
	protected void startTask(String pUrl) {
		// Uses HttpClientAsyncTask with only the URL, so this path adds no muuid and no form body.
		HttpClientAsyncTask tHttpTask = new HttpClientAsyncTask(context, this);
		tHttpTask.execute(pUrl);
	}

	/**
	 * Post request.
	 * 
	 * @param pUrl
	 *            the url
	 * @param pParams
	 *            the params
	 * @param pWaitingInfo
	 *            等待提示
	 */
	protected void postRequest(String pUrl, List<NameValuePair> pParams, String pWaitingInfo) {
		// 把muuid作为公共参数
		// 先从文件中读取muuid
		// 如果没读到就生成一个muuid，并保存muuid到虚拟文件中
		if (StringUtil.isNotEmpty(AppConfig.muuid)) {
			String tMuuid = AppConfig.muuid;
			// Adds to the caller's list, so pParams must be mutable; the subclasses pass an
			// ArrayList.
			pParams.add(new BasicNameValuePair("muuid", tMuuid));
		} else {
			// Sets the static cache and the local in one step. An empty result leaves the cache
			// empty, so the next request tries again.
			String tMuuid = AppConfig.muuid = loadOrCreateMuuid();
			pParams.add(new BasicNameValuePair("muuid", tMuuid));
		}
		HttpAsyncTask task = new HttpAsyncTask(context, this);
		task.execute(pUrl, pParams, pWaitingInfo);
	}

	/**
	 * 获取muuid
	 * @return唯一标识
	 */
	private String loadOrCreateMuuid() {
		String tFileName = "muuid.dat";
		String tMuuid = "";
		try {
			// If the file gives nothing, a new id is generated and written back, so later launches
			// reuse the same value.
			tMuuid = SDCardUtil.readFromSdCard(tFileName);
			if (StringUtil.isEmpty(tMuuid)) {
				tMuuid = AppConfig.generateMuuid();
				SDCardUtil.saveToSdCard(tMuuid, tFileName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any read or write failure yields "", and the request then goes out with an empty
			// muuid.
			return "";
		}
		return tMuuid;
	}

	/**
	 * On result.
	 * 
	 * @param pUrl
	 *            参数说明
	 * @param pResult
	 *            参数说明
	 */
	public void onResult(String pUrl, String[] pResult) {
		notifyCallback(pResult);
	}
}
