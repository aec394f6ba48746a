/*
 * Builds the host side that OpenAPI needs and turns the SDK's asynchronous callbacks into plain
 * values for assertions. The constructor must run before any OpenAPI call. It starts the gateway
 * server, points the JVM-wide proxy properties at it, fakes the SIM and meta-data, and clears the
 * SDK's caches, so nothing stored by an earlier host leaks in. Reply and LoginReply record
 * callbacks in arrival order. first and await poll them while idling the main looper, and
 * deliverSms fires the sent result that the SMS radio would.
 */
package com.quararex.sdw.woa.interfaces;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.quararex.sdw.woa.callback.LoginCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

import gateway.GatewayStandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import unnamed.CacheUtil;
import unnamed.DeviceUtil;

/**
 * What a host app does before it calls OpenAPI: the gateway stand-in on 127.0.0.1 as the device's
 * proxy, Wi-Fi off (so the SDK sends through the proxy), a China Mobile SIM, the app's ProductID and
 * AppKey in its meta-data, and an Activity as the context. Shared by the tests and the example.
 */
public class TestHost {
	/**
	 * Placed both in the meta-data and in startOA's argument; tests compare getProductID against
	 * it.
	 */
	public static final String PRODUCT_ID = "791000";

	public final GatewayStandIn gateway;
	public final Activity activity;

	public TestHost() throws IOException {
		gateway = new GatewayStandIn();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The server binds to port 0 and so gets a free port. System properties are global, so the
		// most recently built host is the one the SDK reaches.
		System.setProperty("http.proxyPort", String.valueOf(gateway.port()));
		// setup() takes the Activity through create, start and resume.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setSimOperator("46000");
		shadowOf(telephony).setSimCountryIso("cn");
		Bundle metaData = new Bundle();
		metaData.putString("ProductID", PRODUCT_ID);
		metaData.putString("AppKey", "app-key");
		// Robolectric's package manager shadow keeps the app's PackageInfo. Replacing its metaData
		// gives the SDK the ProductID and AppKey as if the manifest declared them.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = metaData;
		// Runs after the Activity exists, since clearCache needs a context. It clears stored
		// values, and CacheUtil then clears the in-memory ones.
		OpenAPI.clearCache(activity);
		CacheUtil.clearMemoryValues();
		// Undoes a test that switched this off.
		DeviceUtil.showProgress = true;
	}

	/** Takes the SIM out and forgets the carrier that startOA stored. */
	public void removeSim() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// Without this, a carrier that startOA stored earlier would still be read back after the
		// SIM state changes.
		OpenAPI.clearCache(activity);
	}

	/** OpenAPI.startOA, as a host calls it first; returns its callback. */
	public String start() {
		Reply reply = new Reply();
		OpenAPI.startOA(PRODUCT_ID, activity, reply);
		// Only the first callback is returned; later ones, such as the whitelist's, are lost with
		// the Reply.
		return reply.first();
	}

	/** OpenAPI.login; returns its first callback. */
	public String login(String name, String password, boolean autoLogin) {
		LoginReply reply = new LoginReply();
		OpenAPI.login(name, password, autoLogin, activity, reply);
		return reply.first();
	}

	/** The JSON argument of a recorded callback. */
	public static JSONObject json(String call) throws JSONException {
		// Callback names hold no colon, so "onFailure:{...}" yields "{...}". An argument that is
		// not a JSON object, such as "1.0" from onSuccess, throws JSONException.
		return new JSONObject(call.substring(call.indexOf(':') + 1));
	}

	public void close() {
		gateway.stop();
	}

	/** Idles the main looper, where the SDK's answers arrive, until the condition holds or 20 s pass. */
	public static void await(BooleanSupplier condition) {
		await(condition, 20);
	}

	public static void await(BooleanSupplier condition, int seconds) {
		// The product is widened to long before the multiplication, so large second counts cannot
		// overflow.
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		// A condition that is already true returns at once. On timeout the method returns quietly
		// and leaves the caller to see the false condition.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			// Runs the tasks posted to the main looper; the sleep gives the SDK's background
			// threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the loop still runs until the condition or the
				// deadline.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The device's SMS radio: waits for the SDK's text message and reports it sent with the given
	 * result (Activity.RESULT_OK or an SmsManager error), as the platform does.
	 */
	public ShadowSmsManager.TextSmsParams deliverSms(int result) throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		await(() -> sms.getLastSentTextMessageParams() != null);
		ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
		// Clearing the params makes the next call wait for a new message instead of returning this
		// one again.
		sms.clearLastSentTextMessageParams();
		// Fires the SDK's sent PendingIntent with the result code, then idles so the receiver it
		// registered runs before returning.
		params.getSentIntent().send(activity, result, null);
		shadowOf(Looper.getMainLooper()).idle();
		return params;
	}

	/** Waits for the first of the recorded callbacks and returns it as "name:argument". */
	static String first(List<String> calls) {
		await(() -> !calls.isEmpty());
		// Gives "none" on timeout, so assertions fail with a readable value instead of an index
		// error.
		return calls.isEmpty() ? "none" : calls.get(0);
	}

	/** Records each callback as "name:argument". */
	public static class Reply extends RegisterCallBack {
		/**
		 * Callbacks from every method of the callback type land here in arrival order, so one
		 * Reply serves startOA and the register calls.
		 */
		public final List<String> calls = new ArrayList<String>();

		public String first() {
			return TestHost.first(calls);
		}

		public void onSuccess(String s) { calls.add("onSuccess:" + s); }
		public void onFailure(String s) { calls.add("onFailure:" + s); }
		public void onHTTPException(String s) { calls.add("onHTTPException:" + s); }
		public void onUnLogin(String s) { calls.add("onUnLogin:" + s); }
		public void onUnSIM(String s) { calls.add("onUnSIM:" + s); }
		public void onWhiteListFinished(String s) { calls.add("onWhiteListFinished:" + s); }
		public void onAccountExist(String s) { calls.add("onAccountExist:" + s); }
		public void onWaiting(String s) { calls.add("onWaiting:" + s); }
	}

	/** Records each callback as "name:argument". */
	public static class LoginReply extends LoginCallBack {
		/**
		 * Same recording as Reply, for the login callbacks, including the second-factor branches.
		 */
		public final List<String> calls = new ArrayList<String>();

		public String first() {
			return TestHost.first(calls);
		}

		public void onSuccess(String s) { calls.add("onSuccess:" + s); }
		public void onFailure(String s) { calls.add("onFailure:" + s); }
		public void onHTTPException(String s) { calls.add("onHTTPException:" + s); }
		public void onValidSessionKey(String s) { calls.add("onValidSessionKey:" + s); }
		public void onSecurityA8(String s) { calls.add("onSecurityA8:" + s); }
		public void onSecurityCard(String s) { calls.add("onSecurityCard:" + s); }
		public void onSecurityCommon(String s) { calls.add("onSecurityCommon:" + s); }
	}
}
