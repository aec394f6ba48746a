/*
 * Tests OpenAPI's registration routes: by chosen account, by phone number, by SMS with the device
 * number, the combined register call, and sendSMS. Unlike the other test classes, setUp does not
 * start the host, so only tests that call host.start or startOA see startup state. Each route is
 * checked for its success answer, for onAccountExist on a duplicate, and for a failure from a
 * blanked gateway answer.
 */
package com.quararex.sdw.woa.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import gateway.GatewayStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import unnamed.DeviceUtil;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private TestHost host;

	@Before
	public void setUp() throws Exception {
		host = new TestHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void registerForPTAccountCreatesAnAccountThatSignsIn() throws Exception {
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.registerForPTAccount("player01", "keycode1", host.activity, reply);
		JSONObject answer = TestHost.json(reply.first());
		assertTrue(reply.first().startsWith("onSuccess:"));
		assertEquals("player01", answer.getString("PTAccount"));
		assertEquals("keycode1", answer.getString("Password"));
		assertEquals("player01", answer.getString("LoginName"));
		// The new account must work for a regular login with the same password.
		assertTrue(host.login("player01", "keycode1", false).startsWith("onSuccess:"));

		reply = new TestHost.Reply();
		OpenAPI.registerForPTAccount("player01", "other", host.activity, reply);
		// Registering the same name again answers onAccountExist, whatever the password.
		assertTrue(reply.first(), reply.first().startsWith("onAccountExist:"));

		host.gateway.setAnswer("/gateway/api/reg/pt", "");
		reply = new TestHost.Reply();
		OpenAPI.registerForPTAccount("player03", "keycode3", host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onFailure:"));

		int sent = host.gateway.paths.size();
		reply = new TestHost.Reply();
		OpenAPI.registerForPTAccount("player02", "", host.activity, reply);
		assertEquals("onFailure:{\"Message\":\"parameter is null\"}", reply.first());
		// An empty password is refused before any request, so the request count stays the same.
		assertEquals(sent, host.gateway.paths.size());
	}

	@Test
	public void registerForPhoneNumStoresThePhone() throws Exception {
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.registerForPhoneNum("13700001111", host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onSuccess:"));
		JSONObject answer = TestHost.json(reply.first());
		assertEquals(host.gateway.account("13700001111").num, answer.getString("NumAccount"));
		assertEquals("13700001111", answer.getString("MobileNum"));
		// Phone registration answers with a six-digit password.
		assertTrue(answer.getString("Password").matches("\\d{6}"));
		// Registration stores the phone, which then serves as both the mobile number and the login
		// name.
		assertEquals("13700001111", OpenAPI.getMoblieNum(host.activity));
		assertEquals("13700001111", OpenAPI.getLoginName(host.activity));
		assertTrue(host.login("13700001111", answer.getString("Password"), false).startsWith("onSuccess:"));

		reply = new TestHost.Reply();
		OpenAPI.registerForPhoneNum("13700001111", host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onAccountExist:"));

		host.gateway.setAnswer("/gateway/api/reg/phone", "");
		reply = new TestHost.Reply();
		OpenAPI.registerForPhoneNum("13700002222", host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onFailure:"));
	}

	@Test
	public void registerForSmsTextsTheOperatorAndQueriesTheResult() throws Exception {
		host.gateway.setDeviceNumber("13600002222");
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.registerForSMS(host.activity, reply);
		ShadowSmsManager.TextSmsParams sms = host.deliverSms(Activity.RESULT_OK);
		assertEquals("106580001", sms.getDestinationAddress());
		// The text is "KH", then "U" followed by 12 digits, a word and the product ID, separated
		// by spaces.
		assertTrue(sms.getText(), sms.getText().matches("KH U\\d{12} \\w+ " + TestHost.PRODUCT_ID));
		assertTrue(reply.first(), reply.first().startsWith("onSuccess:"));
		JSONObject answer = TestHost.json(reply.first());
		assertEquals(host.gateway.account("13600002222").pt, answer.getString("PTAccount"));
		assertEquals("13600002222", answer.getString("MobileNum"));
		// For SMS registration the login name is the PT account, not the phone number.
		assertEquals(answer.getString("PTAccount"), answer.getString("LoginName"));
		assertTrue(host.login("13600002222", answer.getString("Password"), false).startsWith("onSuccess:"));

		reply = new TestHost.Reply();
		OpenAPI.registerForSMS(host.activity, reply);
		host.deliverSms(SmsManager.RESULT_ERROR_NO_SERVICE);
		// A send error reaches the caller as onFailure, naming the cause.
		assertEquals("onFailure:{\"Message\":\"SMS not sent: no service\"}", reply.first());

		// This getseq answer makes the send itself fail.
		host.gateway.setAnswer("/gateway/api/reg/getseq", "0^$^U1^$^^$^KH^$^^$^KH^$^^$^KH^$^" + DeviceUtil.encrypt("1"));
		reply = new TestHost.Reply();
		OpenAPI.registerForSMS(host.activity, reply);
		assertEquals("onFailure:{\"Message\":\"sendSMS error!\"}", reply.first());
		// After that failure, no receiver for "SENT_SMS_ACTION" is left registered on the
		// application.
		assertTrue(shadowOf(host.activity.getApplication()).getReceiversForIntent(new Intent("SENT_SMS_ACTION")).isEmpty());
	}

	@Test
	public void registerUsesTheStoredPhoneOrFallsBackToSms() throws Exception {
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.register(false, host.activity, reply);
		// With no stored phone and the SMS flag false, the call fails.
		assertTrue(reply.first(), reply.first().startsWith("onFailure:"));

		DeviceUtil.showProgress = false;
		host.gateway.setDeviceNumber("13500003333");
		OpenAPI.startOA(TestHost.PRODUCT_ID, host.activity, new TestHost.Reply());
		// startOA stores the device number asynchronously, so the test waits until getMoblieNum is
		// non-empty.
		TestHost.await(() -> !OpenAPI.getMoblieNum(host.activity).isEmpty());
		reply = new TestHost.Reply();
		OpenAPI.register(false, host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onSuccess:"));
		assertEquals("13500003333", TestHost.json(reply.first()).getString("MobileNum"));

		host.gateway.setAnswer("/gateway/api/reg/phone", "1^$^busy");
		host.gateway.setDeviceNumber("13500004444");
		reply = new TestHost.Reply();
		// The phone route answers "1^$^busy" here. With the flag true, register then sends a text
		// and answers with the new device number.
		OpenAPI.register(true, host.activity, reply);
		host.deliverSms(Activity.RESULT_OK);
		assertTrue(reply.first(), reply.first().startsWith("onSuccess:"));
		assertEquals("13500004444", TestHost.json(reply.first()).getString("MobileNum"));
	}

	@Test
	public void sendSmsTextsTheCarriersServiceNumber() throws Exception {
		host.start();
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.sendSMS("player01", "keycode1", true, host.activity, reply);
		ShadowSmsManager.TextSmsParams sms = host.deliverSms(Activity.RESULT_OK);
		// Under the default SIM, sendSMS texts the account name to the carrier's service number.
		assertEquals("10658000", sms.getDestinationAddress());
		assertEquals("player01", sms.getText());
		assertTrue(reply.first(), reply.first().startsWith("onSuccess:"));

		OpenAPI.clearCache(host.activity);
		TelephonyManager telephony = (TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Operator "46001" maps to carrier "2", for which the call answers "No send SMS number!!"
		// and sends nothing.
		shadowOf(telephony).setSimOperator("46001");
		host.start();
		reply = new TestHost.Reply();
		OpenAPI.sendSMS("player01", "keycode1", true, host.activity, reply);
		assertEquals("onFailure:{\"Message\":\"No send SMS number!!\"}", reply.first());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
