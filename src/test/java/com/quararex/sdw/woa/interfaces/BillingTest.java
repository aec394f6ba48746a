/*
 * Tests OpenAPI's billing: the balance query, pay with its balance checks, the product lists from
 * the gateway config, and charges by SMS, phone card and cardpay. Each test starts with a started
 * host and player01 on the gateway. Most calls answer onUnLogin until host.login succeeds. Setting
 * a gateway answer to "" makes the matching request fail.
 */
package com.quararex.sdw.woa.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quararex.sdw.woa.callback.PayCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private TestHost host;

	@Before
	public void setUp() throws Exception {
		host = new TestHost();
		host.gateway.addAccount("player01", "keycode1");
		host.start();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Records each callback as "name:argument". */
	static class PayReply extends PayCallBack {
		/**
		 * Calls are recorded in the order they arrive.
		 */
		final List<String> calls = new ArrayList<String>();

		public void onSuccess(String s) { calls.add("onSuccess:" + s); }
		public void onFailure(String s) { calls.add("onFailure:" + s); }
		public void onUnLogin(String s) { calls.add("onUnLogin:" + s); }
		public void onBalanceInsufficient(String s) { calls.add("onBalanceInsufficient:" + s); }
		public void onBalanceZero(String s) { calls.add("onBalanceZero:" + s); }
	}

	/**
	 * Pays for "gems+50" under order "order-7" with the given amount, so the tests vary only the
	 * amount and the account state.
	 */
	private String pay(String amount) {
		PayReply reply = new PayReply();
		OpenAPI.pay("gems+50", amount, "order-7", host.activity, reply);
		return TestHost.first(reply.calls);
	}

	@Test
	public void queryBalanceGivesTheBalance() throws Exception {
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.queryBalance(host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onUnLogin:"));

		host.login("player01", "keycode1", false);
		host.gateway.setBalance("player01", 12);
		host.gateway.setWapPage("/ExampleOA/api/query/balance");
		reply = new TestHost.Reply();
		OpenAPI.queryBalance(host.activity, reply);
		// The 12 set on the gateway comes back as the text "12".
		assertEquals("12", TestHost.json(reply.first()).getString("Balance"));

		host.gateway.setAnswer("/ExampleOA/api/query/balance", "");
		reply = new TestHost.Reply();
		OpenAPI.queryBalance(host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onFailure:"));
	}

	@Test
	public void payDeductsTheAmount() throws Exception {
		TestHost.Reply registered = new TestHost.Reply();
		OpenAPI.registerForPhoneNum("13700001111", host.activity, registered);
		// An account registered by phone number gets a generated password; the registration answer
		// carries it, and the login reuses it.
		host.login("13700001111", TestHost.json(registered.first()).getString("Password"), false);
		host.gateway.setBalance("13700001111", 30);
		String call = pay("10");
		assertTrue(call, call.startsWith("onSuccess:"));
		JSONObject answer = TestHost.json(call);
		// The 30 on the gateway minus the paid 10 leaves a balance of 20.
		assertEquals("20", answer.getString("Balance"));
		assertEquals("13700001111", answer.getString("MobileNum"));
		assertEquals(host.gateway.account("13700001111").pt, answer.getString("PTAccount"));
		assertEquals(TestHost.PRODUCT_ID, answer.getString("ProductID"));
		assertEquals("order-7", answer.getString("AuthenticID"));
		// The product string reaches the fee request unchanged, as its Number field.
		assertEquals("gems+50", host.gateway.received.get("/SampleOA/api/fee/fee").get("Number"));
	}

	@Test
	public void payChecksTheBalanceAndTheCall() throws Exception {
		// The checks are exercised in this order: not signed in, empty amount, zero balance,
		// balance below the amount, then a failed fee request.
		assertTrue(pay("10").startsWith("onUnLogin:"));
		host.login("player01", "keycode1", false);
		assertTrue(pay("").startsWith("onFailure:"));
		// No balance has been set for player01, so the pay is refused as zero balance.
		assertTrue(pay("10").startsWith("onBalanceZero:"));
		host.gateway.setBalance("player01", 5);
		String call = pay("10");
		assertTrue(call, call.startsWith("onBalanceInsufficient:"));
		// With 5 against an amount of 10, the reply still carries the current balance.
		assertEquals("5", TestHost.json(call).getString("Balance"));
		host.gateway.setBalance("player01", 20);
		host.gateway.setAnswer("/SampleOA/api/fee/fee", "");
		call = pay("10");
		assertTrue(call, call.startsWith("onFailure:"));
	}

	@Test
	public void productListForSmsIsTheCarriersFees() throws Exception {
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.getProductListForSMS(host.activity, reply);
		// The default SIM's carrier has two SMS fee entries in the gateway config; the second is
		// worth 20.
		assertEquals(2, TestHost.json(reply.first()).getJSONArray("mobileFee").length());
		assertEquals("20", TestHost.json(reply.first()).getJSONArray("mobileFee").getJSONObject(1).getString("amount"));

		host.removeSim();
		reply = new TestHost.Reply();
		OpenAPI.getProductListForSMS(host.activity, reply);
		// Without a SIM the call answers onUnSIM.
		assertTrue(reply.first(), reply.first().startsWith("onUnSIM:"));
	}

	@Test
	public void productListForMobileCardIsTheGivenCarriers() throws Exception {
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.getProductListForMobileCard("2", host.activity, reply);
		// Only entries for carrier "2" are returned.
		assertEquals("[{\"carrier\":\"2\",\"amount\":\"30\"}]",
				TestHost.json(reply.first()).getJSONArray("mobileCard").toString());
	}

	@Test
	public void chargeForSmsTextsTheOrderToTheServiceNumber() throws Exception {
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.chargeForSMS("1001", "10", "order-7", host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onUnLogin:"));

		host.login("player01", "keycode1", false);
		reply = new TestHost.Reply();
		OpenAPI.chargeForSMS("1001", "10", "order-7", host.activity, reply);
		ShadowSmsManager.TextSmsParams sms = host.deliverSms(Activity.RESULT_OK);
		// The order is texted to the carrier's service number, with a body that starts with "WOA".
		assertEquals("10658099", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith("WOA"));
		// Success only reports that the charge was submitted.
		assertEquals("onSuccess:{\"Message\":\"submit finished\"}", reply.first());

		host.gateway.setAnswer("/ServiceOA/api/pay/mobilepay", "");
		reply = new TestHost.Reply();
		OpenAPI.chargeForSMS("1001", "10", "order-7", host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onFailure:"));
	}

	@Test
	public void chargeForMobileCardSubmitsTheCard() {
		host.login("player01", "keycode1", false);
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.chargeForMobileCard("1001", "50", "card-no", "", "order-7", host.activity, reply);
		// An empty card password is refused with "parameter is null".
		assertEquals("onFailure:{\"Message\":\"parameter is null\"}", reply.first());
		reply = new TestHost.Reply();
		OpenAPI.chargeForMobileCard("1001", "50", "card-no", "card-pass", "order-7", host.activity, reply);
		assertEquals("onSuccess:{\"Message\":\"submit finished\"}", reply.first());
		// The card charge goes to the mobilecardpay path; the next test's charge goes to cardpay.
		assertTrue(host.gateway.paths.contains("/ServiceOA/api/pay/mobilecardpay"));
	}

	@Test
	public void chargeForSndaCardSubmitsTheCard() {
		host.login("player01", "keycode1", false);
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.chargeForSndaCard("1001", "50", "order-7", host.activity, reply);
		assertEquals("onSuccess:{\"Message\":\"submit finished\"}", reply.first());
		assertTrue(host.gateway.paths.contains("/ServiceOA/api/pay/cardpay"));
	}
}
