/*
 * Runs one form-encoded HTTP POST off the UI thread and hands the parsed reply to an
 * HttpResultListener. doInBackground passes the url, parameter list and waiting message to
 * executeRequest. That method sends the request, through the system proxy when Wi-Fi is off,
 * repeats it once on a WML reply, reads the body and splits it on "^$^" into a String[]. Errors
 * come back in the same array form: "1" for bad arguments, non-200 status or IO failures, and "-2"
 * for other exceptions, so item 0 is always a code. onPostExecute dismisses the progress dialog
 * and calls the listener with the url saved in the url field.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.params.CookieSpecPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * This class is responsible for posting requests asynchronously
 * and notifying results to those who implement the interface.
 * 
 * 
 */
public class HttpAsyncTask extends AsyncTask<Object, String, String[]> {
	/** The listener. */
	private HttpResultListener listener;
	/** The progress dialog. */
	private ProgressDialog progressDialog;
	/** The context. */
	private Context context;
	/** The url. */
	private String url;
	/** The params. */
	private List params;
	/** The progress message. */
	private String progressMessage;

	/**
	 * Instantiates a new http async task.
	 * 
	 * @param aContext
	 *            the a context
	 * @param aListener
	 *            the a listener
	 */
	public HttpAsyncTask(Context aContext, HttpResultListener aListener) {
		this.listener = aListener;
		this.context = aContext;
	}

	/**
	 * Execute request.
	 * 
	 * @param pArgs
	 *            the args
	 * @return the string[]
	 */
	protected String[] executeRequest(Object... pArgs) {
		WifiManager tWifiManager=null;
		HttpClient tHttpClient = null;
		String tResponse = "";
		BufferedReader bufReader = null;
		// Expects exactly (String url, List params, String waiting message), as
		// BaseRequest.postRequest passes them. Anything else returns code "1" before url is set,
		// so the listener then receives a null url.
		if (pArgs == null
				|| (pArgs != null
						&& (pArgs.length != 3 || !(pArgs[0] instanceof String) || !(pArgs[1] instanceof List) || !(pArgs[2] instanceof String)))) {
			return new String[] { "1", StringResources.getString("error_req_params", context) };
		}
		url = (String) pArgs[0];
		Logger.info("HttpAsyncTask", "HttpAsyncTask:mReqUrl:" + url);
		params = (List) pArgs[1];
		progressMessage = (String) pArgs[2];
		try {
			Header tFirstHeader = null;
			tWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			tHttpClient = new DefaultHttpClient();
			String tProxyHost = android.net.Proxy.getDefaultHost();
			HttpHost tHttpHost = null;
			Logger.info("HttpAsyncTask", "proxyHost : " + tProxyHost);
			// The default proxy is used only when Wi-Fi is disabled and a proxy host is
			// configured.
			if (!tWifiManager.isWifiEnabled()
					&& (tProxyHost != null && !"".equals(tProxyHost))) {
				tHttpHost = new HttpHost(android.net.Proxy.getDefaultHost(),
						android.net.Proxy.getDefaultPort(), "http");
				tHttpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, tHttpHost);
			}
			// 构建请求
			HttpPost tRequest = new HttpPost(url);
			// 设置cmwap短连接
			tRequest.setHeader("Connection", "close");
			tRequest.setHeader("Cache-Control", "no-cache");
			// 不使用单一cookie头
			tHttpClient.getParams().setParameter(CookieSpecPNames.SINGLE_COOKIE_HEADER, false);
			// 配置http配置
			HttpParams tHttpParams = tRequest.getParams();
			// 链接超时，设置为30秒
			org.apache.http.params.HttpConnectionParams.setConnectionTimeout(tHttpParams, 30000);
			// 设置请求超时，设置为30秒
			org.apache.http.params.HttpConnectionParams.setSoTimeout(tHttpParams, 30000);
			// socket缓冲区大小
			org.apache.http.params.HttpConnectionParams.setSocketBufferSize(tHttpParams, 8192 + 762);
			org.apache.http.params.HttpProtocolParams.setContentCharset(tHttpParams, "UTF-8");
			// Requests go out as HTTP/1.0.
			org.apache.http.params.HttpProtocolParams.setVersion(tHttpParams, HttpVersion.HTTP_1_0);
			Logger.info("HttpAsyncTask", "HttpAsyncTask:mReqEntityParams:" + params.size());
			StringBuffer tStringBuffer = new StringBuffer();
			// Builds "&name=value" pairs, so the body starts with "&". Only values are
			// URL-encoded, names are sent as given, and a null value is encoded as the text
			// "null".
			for (NameValuePair pair : (List<NameValuePair>) params) {
				tStringBuffer.append("&");
				tStringBuffer.append(pair.getName());
				tStringBuffer.append("=");
				tStringBuffer.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
			}
			StringEntity tStringEntity = new StringEntity(tStringBuffer.toString(), "UTF-8");
			tStringEntity.setContentType("application/x-www-form-urlencoded");
			tRequest.setEntity(tStringEntity);
			// The waiting dialog is shown only when AppConfig.debugEnabled is true.
			if (AppConfig.debugEnabled) {
				publishProgress(progressMessage);
			}
			long tStartTime = System.currentTimeMillis();
			android.util.Log.i("HttpAsyncTask", "[HTTPstartTime:" + tStartTime + "ms]");
			HttpResponse tResposeHttp = tHttpClient.execute(tRequest);
			long tEndTime = System.currentTimeMillis();
			android.util.Log.i("HttpAsyncTask", "[HTTPendTime:" + tEndTime + "ms]");
			android.util.Log.i("HttpAsyncTask", "[HTTPendTime:" + (tEndTime - tStartTime) + "ms]");
			int tStatusCode = tResposeHttp.getStatusLine().getStatusCode();
			// Any non-200 status returns code "1" with "error", without reading the body.
			if (tStatusCode != HttpStatus.SC_OK) {
				return new String[] { "1", "error" };
			}

			tFirstHeader = tResposeHttp.getFirstHeader("Content-Type");
			// On a WML content type, it shuts down the connection manager, builds a new client
			// with the same parameters and posts the same body once more. The second reply is used
			// without another status check.
			if (tFirstHeader != null && tFirstHeader.getValue().indexOf("vnd.wap.wml") != -1) {
				if (tHttpClient != null) {
					ClientConnectionManager ccm = tHttpClient.getConnectionManager();
					ccm.shutdown();
					tHttpClient = new DefaultHttpClient(tHttpClient.getParams());
				}
				StringEntity retry = new StringEntity(tStringBuffer.toString(), "UTF-8");
				retry.setContentType("application/x-www-form-urlencoded");
				tRequest.setEntity(retry);
				tResposeHttp = tHttpClient.execute(tRequest);

			}

			// 读取返回数据
			HttpEntity tHttpEntity = tResposeHttp.getEntity();
			long length = tHttpEntity.getContentLength();
			Logger.info("HttpAsyncTask", "HttpAsyncTask:ContentLength:" + length);
			InputStream tInputStream = tHttpEntity.getContent();
			if (tInputStream != null) {
				String tLine = "";
				Header contentEncoding = tResposeHttp.getFirstHeader("Accept-Encoding");
				if (contentEncoding != null) {
					Logger.info("HttpAsyncTask", "Accept-Encoding:" + contentEncoding.getValue());
				}
				// Only the config endpoint's reply is gunzipped; every other reply is read with
				// the platform default charset.
				if (url != null && url.equals("http://203.0.113.10/ServiceOA/api/query/config_1_2_9")) {
					// gzip解压
					bufReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(tInputStream), "UTF-8"));

					while (bufReader != null && (tLine = bufReader.readLine()) != null) {
						// Lines are joined without separators, so newlines in the reply are lost.
						tResponse += tLine;
					}
				} else {
					bufReader = new BufferedReader(new InputStreamReader(tInputStream));
					while (bufReader != null && (tLine = bufReader.readLine()) != null) {
						tResponse += tLine;
					}
				}

				// 关闭输入流
				if (tInputStream != null) {
					tInputStream.close();
				}
				// call the ClientConnectionmanager
				if (tHttpClient != null) {
					ClientConnectionManager tClientCM = tHttpClient.getConnectionManager();
					tClientCM.shutdown();
				}
				// Nulling the client keeps the finally block from shutting the manager down a
				// second time.
				tHttpClient = null;
			} else {
				// A response with no content stream becomes code "1".
				tResponse = "1^$^error";
			}
		} catch (IOException e) {
			e.printStackTrace();
			// IO failures, including timeouts, give code "1" followed by the exception message.
			tResponse = "1^$^" + e.getMessage();
		}

		catch (Exception e) {
			e.printStackTrace();
			// Any other exception gives "-2", which AccountBindAction reports as an HTTP exception
			// and ConfigRequest treats as a failure.
			tResponse = "-2^$^" + e.getMessage();
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
					bufReader = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// call the httpclient manager
			if (tHttpClient != null) {
				ClientConnectionManager tClientCM = tHttpClient.getConnectionManager();
				tClientCM.shutdown();
			}
		}
		Logger.info("HttpAsyncTask", "HttpAsyncTask:result:" + tResponse);
		// The separator is regex-escaped because ^ and $ are special characters; "0^$^ok^$^x"
		// gives {"0", "ok", "x"}.
		String[] tResponseData = tResponse.split("\\^\\$\\^");
		return tResponseData;
	}

	/**
	 * Notify result listener.
	 * 
	 * @param result
	 *            the result
	 */
	protected void deliverResult(String[] result) {
		super.onPostExecute(result);
		// Publishing with no values reaches updateProgress with an empty array, which dismisses
		// the dialog.
		publishProgress();// Reset ProgressDialog
		// url is the field set in executeRequest, so it names the endpoint that a subclass's
		// onResult compares against.
		listener.onResult(url, result);
	}

	/**
	 * Show progress.
	 * 
	 * @param progress
	 *            参数说明
	 */
	protected void updateProgress(String... progress) {
		super.onProgressUpdate(progress);
		try {
			// The dialog is created on first use and then reused for each new message.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			if (progress == null || (progress != null && progress.length == 0)) {
				progressDialog.dismiss();
			} else {
				progressDialog.setMessage(progress[0]);
				progressDialog.show();
			}
		} catch (Exception tException) {
			// Exceptions from showing or dismissing the dialog are logged and ignored.
			tException.printStackTrace();
		}
	}

	/**
	 * On pre execute.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * On progress update.
	 * 
	 * @param values
	 *            the values
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		updateProgress(values);
	}

	/**
	 * On post execute.
	 * 
	 * @param result
	 *            the result
	 */
	@Override
	protected void onPostExecute(String[] result) {
		deliverResult(result);
	}

	/**
	 * Do in background.
	 * 
	 * @param pArgs
	 *            the args
	 * @return the string[]
	 */
	@Override
	protected String[] doInBackground(Object... pArgs) {
		return executeRequest(pArgs);
	}
}
