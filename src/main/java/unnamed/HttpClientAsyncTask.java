/*
 * Runs one HTTP request off the UI thread and passes the listener a String array made by splitting
 * a result string on "^$^", with a code first and data after it. When the static manageWifi flag
 * is set, it first switches Wi-Fi off so the request leaves over a non-Wi-Fi network. Wi-Fi is
 * switched back on either on the early no-network return or in the finally block. The carrier ID
 * picks the method: "1" sends POST and anything else sends GET. How the response is read depends
 * on three session values (WhiteListRespCode, WhiteListContentLocation, WhiteListRespParameter),
 * which must be in CacheUtil before the task runs.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientAsyncTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Receives the request URL and the split result on the UI thread, through onPostExecute and
	 * deliverResult.
	 */
	private HttpResultListener listener;

	/**
	 * Set on the background thread in executeRequest and read later in deliverResult, so the
	 * listener learns which URL the result belongs to.
	 */
	private String requestUrl;

	private Context context;

	/**
	 * Static and never assigned here, so all instances share it; while it is false every Wi-Fi
	 * toggling step is skipped.
	 */
	private static boolean manageWifi = false;

	public HttpClientAsyncTask(Context context, HttpResultListener listener) {
		this.listener = listener;
		this.context = context;
	}

	/**
	 * Uses only params[0], which must be a String URL; otherwise it returns {"-1", localized
	 * error_req_params}. For example, "1^$^error" becomes {"1","error"}, and an exception with
	 * message "timeout" becomes {"-2","timeout"}.
	 */
	protected String[] executeRequest(Object... params) {
		String result = "";
		if (params != null && params[0] instanceof String) {
			requestUrl = (String) params[0];
			Logger.debug("HttpClientAsyncTask", "HttpClientAsyncTask:mReqUrl:" + requestUrl);

			// needOpenWifi records that this call turned Wi-Fi off, so it must turn it back on;
			// isNetSuccess gates restoreNetwork.
			boolean needOpenWifi = false;
			boolean networkAvailable = true;
			boolean isNetSuccess = true;
			String carrierID = DeviceUtil.getCarrierId(context);

			if (manageWifi) {
				if (WifiUtil.isWifiEnabled(context)){// 检测是否已经连接上wifi网络
					needOpenWifi = true;
					Logger.info("HttpClientAsyncTask", "HttpclientAsyncTask close wifi");
					WifiUtil.disableWifi(context);// 关闭wifi
					// If Wi-Fi does not really drop, isNetSuccess is false, the availability check
					// is skipped and networkAvailable stays true, so the request still goes ahead.
					isNetSuccess = WifiUtil.waitForNonWifiNetwork(context);//检测wifi是否真实关闭
				}
				if (isNetSuccess) {
					networkAvailable = NetworkUtil.isNetworkAvailable(context,carrierID);
				}

				// This return bypasses the try/finally below, so it has to undo the Wi-Fi change
				// itself.
				if (!networkAvailable) {
					String errResult = "-2^$^no exception:Unable to connect to the network";

					if (needOpenWifi) {
						Logger.info("HttpClientAsyncTask","HttpclientAsyncTask open wifi");
						isNetSuccess = WifiUtil.enableWifi(context);
						Logger.info("HttpClientAsyncTask", "HttpclientAsyncTask open wifi isNetSuccess:" + isNetSuccess);
					}
					if (isNetSuccess) {
						NetworkUtil.restoreNetwork(context);
					}

					// Gives {"-2", "no exception:Unable to connect to the network"}, the same "-2"
					// code the catch block produces for exceptions.
					return errResult.split("\\^\\$\\^");
				}
				
			}

			HttpClient client = null;
			InputStream is = null;

			try {
				HttpPost post = null;
				HttpGet get = null;
				HttpResponse response;

				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				Logger.info("HttpClientAsyncTask", "HttpClientAsyncTask:netInfo:" + netInfo);

				client = new DefaultHttpClient();
				String proxyHost = Proxy.getDefaultHost();
				Logger.info("HttpClientAsyncTask", "HttpClientAsyncTask:proxyHost : " + proxyHost);

				HttpHost proxy = null;

				// The system default proxy is applied only while Wi-Fi is off.
				if (!WifiUtil.isWifiEnabled(context)) {

					if (StringUtil.isNotEmpty(proxyHost)) {
						if (proxyHost != null && !"".equals(proxyHost)) {
							proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort(), "http");
							client.getParams().setParameter("http.route.default-proxy", proxy);
						}
					}
				}

				// Both requests are built for the same URL, but only one of them is executed
				// below.
				get = new HttpGet(requestUrl);
				post = new HttpPost(requestUrl);

				// The no-cache header and the cookie parameter apply only to the POST.
				post.setHeader("Cache-Control", "no-cache");
				post.getParams().setParameter("http.protocol.single-cookie-header", false);

				HttpParams httpParams = client.getParams();
				// Connect and read timeouts of 30 seconds; a timeout throws into the catch block
				// and yields code "-2".
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				HttpConnectionParams.setSocketBufferSize(httpParams, 1024);
				Logger.info("HttpClientAsyncTask", "HttpClientAsyncTask:HttpClientParams.isRedirecting(httpParams):"
						+ HttpClientParams.isRedirecting(httpParams));
				// Redirects are turned off so that a 302 reaches the status checks below and its
				// header can be read instead of being followed.
				if (HttpClientParams.isRedirecting(httpParams)) {
					HttpClientParams.setRedirecting(httpParams, false);
					client.getParams().setParameter("http.protocol.reject-relative-redirect", false);
				}

				HttpEntity entity = null;
				if (carrierID != null && "1".equals(carrierID)) {
					Logger.info("HttpClientAsyncTask", "HttpClientAsyncTask:execute:post Request:carrierID:"
							+ carrierID);
					response = client.execute(post);
				} else {
					Logger.info("HttpClientAsyncTask", "HttpClientAsyncTask:execute:get Request:carrierID:"
							+ carrierID);
					response = client.execute(get);
				}

				// 处理返回信息
				int responseCode = response.getStatusLine().getStatusCode();
				entity = response.getEntity();
				long contentLength = entity.getContentLength();
				Logger.info("HttpClientAsyncTask", "HttpClientAsyncTask:ContentLength:" + contentLength);
				is = entity.getContent();
				if (is != null) {

					//responsecode,contentlocation,responseparameter
					String respCode=""+CacheUtil.getSessionValue("WhiteListRespCode");
					String contentLocation=""+CacheUtil.getSessionValue("WhiteListContentLocation");
					String respParameter=""+CacheUtil.getSessionValue("WhiteListRespParameter");
					Logger.info("HttpClientAsyncTask", "HttpClientAsyncTask:"+ requestUrl + ":ResponseCode:"  + responseCode + "="+ respCode);
					// Both the real status and the configured respCode must be 200.
					// ContentLocation "1" joins the body lines without separators, and "0" takes
					// the value of the header named by respParameter. Any other value leaves
					// result empty, which gives {""}.
					if (responseCode== HttpStatus.SC_OK&&"200".equals(respCode)) {
						if ("1".equals(contentLocation)) {
							BufferedReader rd = new BufferedReader(new InputStreamReader(is));
							String line = "";
							while ((line = rd.readLine()) != null) {
								result+=line;
							}
						}else if ("0".equals(contentLocation)) {
							Header header=response.getFirstHeader(respParameter);
							result=header.getValue();
							Logger.info("HttpClientAsyncTask", "HttpClientAsyncTask:response Get name:"+ header.getName() + ",value:" + result);
						}
						Logger.info("HttpClientAsyncTask", "HttpClientAsyncTask:200result:" + result);
					} else if (responseCode == HttpStatus.SC_MOVED_TEMPORARILY&&respCode!=null) {
						Header header=response.getFirstHeader(respParameter);
						result=header.getValue();
						Logger.info("HttpClientAsyncTask", "HttpClientAsyncTask:302result:" + result);
					} else {
						result = "1^$^error";
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A null exception message gives "-2^$^null".
				result = "-2^$^" + e.getMessage();

			} finally {

				// Runs on success and on failure, so connections are always released.
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				// 还原
				if (manageWifi) {
					if (needOpenWifi) {
						Logger.info("HttpClientAsyncTask", "HttpclientAsyncTask open wifi");
						isNetSuccess = WifiUtil.enableWifi(context);
						Logger.info("HttpClientAsyncTask", "HttpclientAsyncTask open wifi isNetSuccess:" + isNetSuccess);
					}
					if (isNetSuccess) {
						NetworkUtil.restoreNetwork(context);
					}
				}

			}

			Logger.info("HttpClientAsyncTask", "HttpClientAsyncTask:MyLog:result:" + result);
			// A result without the separator, such as a raw body, gives a one-element array.
			return result.split("\\^\\$\\^");
		}
		return new String[] { "-1", StringResources.getString("error_req_params", context) };
	}

	protected void deliverResult(String[] result) {
		super.onPostExecute(result);
		listener.onResult(requestUrl, result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because doInBackground always returns the String[] from executeRequest.
		deliverResult((String[]) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return executeRequest(params);
	}

}
