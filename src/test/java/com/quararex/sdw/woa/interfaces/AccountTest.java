/*
 * Tests the account queries and SMS operations of OpenAPI against the gateway. Each test starts
 * with a started host and a gateway holding player01 with a bound phone. It checks the answer
 * before login, the answer after login, and the failures caused by blanking a gateway answer or
 * removing the SIM. The SMS tests release the pending send with deliverSms before they read the
 * callback.
 */
package com.quararex.sdw.woa.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;

import gateway.GatewayStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private TestHost host;
	private GatewayStandIn.Account account;

	@Before
	public void setUp() throws Exception {
		host = new TestHost();
		account = host.gateway.addAccount("player01", "keycode1");
		// The phone bound on the gateway side is what queryBind must report as MobileNum.
		account.phone = "13800001111";
		host.start();
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void queryUserInfoGivesTheAccounts() throws Exception {
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.queryUserInfo(host.activity, reply);
		// Before any login, the account calls answer onUnLogin.
		assertTrue(reply.first(), reply.first().startsWith("onUnLogin:"));

		host.login("player01", "keycode1", false);
		reply = new TestHost.Reply();
		OpenAPI.queryUserInfo(host.activity, reply);
		JSONObject answer = TestHost.json(reply.first());
		assertTrue(reply.first(), reply.first().startsWith("onSuccess:"));
		assertEquals("player01", answer.getString("PTAccount"));
		// NumAccount comes from the gateway's record, so it is compared with account.num.
		assertEquals(account.num, answer.getString("NumAccount"));
	}

	@Test
	public void queryBindGivesTheBoundMobile() throws Exception {
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.queryBind(host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onUnLogin:"));

		host.login("player01", "keycode1", false);
		reply = new TestHost.Reply();
		OpenAPI.queryBind(host.activity, reply);
		JSONObject answer = TestHost.json(reply.first());
		assertEquals("player01", answer.getString("PTAccount"));
		assertEquals(account.num, answer.getString("NumAccount"));
		assertEquals("13800001111", answer.getString("MobileNum"));

		// An empty gateway answer for the bind query must surface as onFailure.
		host.gateway.setAnswer("/ExampleOA/api/account/querymobilebind", "");
		reply = new TestHost.Reply();
		OpenAPI.queryBind(host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onFailure:"));
	}

	@Test
	public void bindMobileNumTextsTheBindCommand() throws Exception {
		host.login("player01", "keycode1", false);
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.bindMobileNum("13800002222", host.activity, reply);
		// The send only completes when deliverSms reports RESULT_OK, so the reply is read after
		// that.
		ShadowSmsManager.TextSmsParams sms = host.deliverSms(Activity.RESULT_OK);
		assertEquals("10658001", sms.getDestinationAddress());
		// The text is "BD", then the account, a space and the phone number.
		assertEquals("BDplayer01 13800002222", sms.getText());
		assertTrue(reply.first(), reply.first().startsWith("onSuccess:"));

		host.removeSim();
		host.login("player01", "keycode1", false);
		reply = new TestHost.Reply();
		OpenAPI.bindMobileNum("13800002222", host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onUnSIM:"));
		// Without a SIM exactly one callback is made, onUnSIM, and nothing follows it.
		assertEquals(reply.calls.toString(), 1, reply.calls.size());
	}

	@Test
	public void modifyPasswordTextsTheNewPassword() throws Exception {
		host.login("player01", "keycode1", false);
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.modifyPassword("keycode1", "keycode2", host.activity, reply);
		ShadowSmsManager.TextSmsParams sms = host.deliverSms(Activity.RESULT_OK);
		assertEquals("10658002", sms.getDestinationAddress());
		assertEquals("XGplayer01 keycode2", sms.getText());
		assertTrue(reply.first(), reply.first().startsWith("onSuccess:"));

		host.gateway.setAnswer("/ExampleOA/api/account/querymobilebind", "");
		reply = new TestHost.Reply();
		OpenAPI.modifyPassword("keycode1", "keycode2", host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onFailure:"));
		// An answer of only "0" carries no bound account, which gives "no bind mobile!".
		host.gateway.setAnswer("/ExampleOA/api/account/querymobilebind", "0");
		reply = new TestHost.Reply();
		OpenAPI.modifyPassword("keycode1", "keycode2", host.activity, reply);
		assertEquals("onFailure:{\"Message\":\"no bind mobile!\"}", reply.first());

		int sent = host.gateway.paths.size();
		reply = new TestHost.Reply();
		OpenAPI.modifyPassword("keycode1", "", host.activity, reply);
		assertEquals("onFailure:{\"Message\":\"parameter is null\"}", reply.first());
		// An empty new password is refused before any gateway request, so the request count stays
		// the same.
		assertEquals(sent, host.gateway.paths.size());

		host.removeSim();
		reply = new TestHost.Reply();
		OpenAPI.modifyPassword("keycode1", "keycode2", host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onUnSIM:"));
		assertEquals(sent, host.gateway.paths.size());
		// Without a SIM, neither a request nor a text is sent.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
