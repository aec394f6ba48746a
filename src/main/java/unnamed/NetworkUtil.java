/*
 * Checks whether a connected active network exists, and resets the network preference to the
 * platform default; both go through ConnectivityManager.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 关闭wifi后检查并还原移动网络.
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context pContext, String pCarrierId) {
		NetworkInfo tInfo = getConnectivity(pContext).getActiveNetworkInfo();
		// pCarrierId is only logged; the answer depends just on an active network being present
		// and connected.
		Logger.info("NetworkUtil", "carrierId:" + pCarrierId + ", netInfo:" + tInfo);
		return tInfo != null && tInfo.isConnected();
	}

	public static void restoreNetwork(Context pContext) {
		getConnectivity(pContext).setNetworkPreference(ConnectivityManager.DEFAULT_NETWORK_PREFERENCE);
	}

	private static ConnectivityManager getConnectivity(Context pContext) {
		return (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
