/*
 * Wraps WifiManager and ConnectivityManager to switch Wi-Fi and to poll, once a second, until the
 * active network is of the wanted kind. enableWifi turns Wi-Fi on and waits for it, and
 * waitForNonWifiNetwork waits for any available network not reported as "WIFI". Both waits sleep
 * on the calling thread for up to 30 or 15 seconds.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {

	public static boolean isWifiEnabled(Context context){
		WifiManager  wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	public static void disableWifi(Context context) {
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// setWifiEnabled(false) is called only when Wi-Fi is on, and its return value is ignored.
		if(isWifiEnabled(context)){
			wifiManager.setWifiEnabled(false);
		}
	}
	
	
	public static boolean enableWifi(Context context){
		WifiManager  wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// The return value of setWifiEnabled is ignored; success is judged only by the wait that
		// follows.
		wifiManager.setWifiEnabled(true);
		return waitForWifi(context, wifiManager);
	}
	
	// Polls up to 30 seconds for an available WIFI connection; returns whether one became available
	private static boolean waitForWifi(Context context,WifiManager wifiManager){
		 boolean result=false;
	        for (int i = 0; i < 30; i++) {
	            // The active network is read again on every pass, so a change that happens during
	            // the wait is picked up.
	            ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo netInf=connectivityManager.getActiveNetworkInfo();
	            Logger.info("WifiUtil", "WifiUtil: isWifiAvailable:open wifi netInf:" + netInf);

	            // Requires Wi-Fi to be enabled and the active network to be available with type
	            // name "WIFI"; a connected mobile network does not count.
	            if (wifiManager.isWifiEnabled() 
	            		&& netInf!=null
	            		&& netInf.isAvailable() 
	            		&& "WIFI".equals(netInf.getTypeName())) {
	                result = true;
	                break;
	            }

	            try {
	                Logger.info("WifiUtil", "HttpUtil: isNetAvailable:sleeping:" + i);
	                Thread.sleep(1000L);
	            } catch (InterruptedException e) {
	                // An interrupt is printed and the loop goes on, so interrupting the thread
	                // does not shorten the wait.
	                e.printStackTrace();
	            }
	        }
	        return result;
	}
	
	// Polls up to 15 seconds for an available non-WIFI connection; returns whether one became available
	public static boolean waitForNonWifiNetwork(Context context){
		 boolean result=false;
	        for (int i = 0; i < 15; i++) {
	            ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo netInf=connectivityManager.getActiveNetworkInfo();
	            Logger.info("WifiUtil", "WifiUtil: isNetAvailable:close wifi netInf:" + netInf);

	            // Any available active network whose type name is not "WIFI" counts, such as a
	            // mobile one.
	            if (netInf!=null
	            		&& netInf.isAvailable() 
	            		&& !"WIFI".equals(netInf.getTypeName())) {
	                result = true;
	                break;
	            }

	            try {
	                Logger.info("WifiUtil", "HttpUtil: isNetAvailable:sleeping:" + i);
	                Thread.sleep(1000L);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	        }
	        return result;
	}
}
