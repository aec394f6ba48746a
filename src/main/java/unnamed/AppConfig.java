/*
 * Holds the SDK's global state in static fields: the product ID and app key from the host
 * manifest's meta-data, the device description sent with requests, and the login flags. The fields
 * stay null until loadConfig and initConfig have run. Nothing here synchronizes access to them.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.UUID;

/**
 * SDK的全局配置：产品信息、设备信息与协议密钥.
 */
public class AppConfig {
	/** 是否显示提示信息. */
	public static boolean showTipMessage = true;
	/** 产品ID（宿主应用 manifest 的 meta-data "ProductID"）. */
	public static String productId;
	/** 应用Key（宿主应用 manifest 的 meta-data "AppKey"）. */
	public static String appKey;
	/** 设备信息，initConfig 后非空，logout 时清除. */
	public static String config;
	/** 是否已登录. */
	public static boolean loggedIn = false;
	/** 是否自动登录. */
	public static boolean autoLogin = false;
	/** 是否显示请求进度. */
	public static boolean debugEnabled = false;
	/**
	 * Set by initConfig to the manufacturer and the model, joined by a space.
	 */
	public static String userAgent;
	public static String muuid;
	/** 帐号字段加解密的DES密钥（与网关约定）. */
	public static String key = "Wq0A7sDk";
	/**
	 * The pipe-joined device string built by initConfig and also copied into config.
	 */
	public static String reqStr;
	public static String osName;
	public static String osVersion;

	/**
	 * 从宿主应用的 meta-data 读取 ProductID 和 AppKey.
	 */
	public static void loadConfig(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				// toString stores numeric meta-data values as text too; a missing key sets the
				// field to null instead of keeping an earlier value.
				productId = metaData.get("ProductID") == null ? null : metaData.get("ProductID").toString();
				appKey = metaData.get("AppKey") == null ? null : metaData.get("AppKey").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, the stack trace is printed and productId and appKey
			// keep whatever they held before.
			e.printStackTrace();
		}
	}

	/**
	 * 初始化请求中发送的设备信息.
	 */
	public static void initConfig(Context context) {
		osName = "Android";
		osVersion = Build.VERSION.RELEASE;
		userAgent = Build.MANUFACTURER + " " + Build.MODEL;
		// Gives the form "Android|<release>|<manufacturer> <model>".
		reqStr = osName + "|" + osVersion + "|" + userAgent;
		config = reqStr;
	}

	public static String getProductId() {
		return productId;
	}

	public static String getAppId() {
		return appKey;
	}

	/**
	 * 生成设备唯一标识.
	 */
	public static String generateMuuid() {
		// A random UUID without its four hyphens, so 32 hex characters; the value is returned but
		// not stored in muuid.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
