/*
 * Tests OpenAPI sign-in against a gateway holding account 13912345678. It covers password login,
 * refusals, auto-login with the stored session key, the three second-factor flows, the account
 * getters, clearCache, and recovery of the account from external storage. Most tests use
 * host.login, which returns the first login callback as text. Tests that read startup state call
 * host.start first.
 */
package com.quararex.sdw.woa.interfaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import gateway.GatewayStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.CacheUtil;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private TestHost host;
	private GatewayStandIn.Account account;

	@Before
	public void setUp() throws Exception {
		host = new TestHost();
		account = host.gateway.addAccount("13912345678", "pass1234");
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void loginSignsInTheAccount() throws Exception {
		String call = host.login("13912345678", "pass1234", false);
		assertTrue(call, call.startsWith("onSuccess:"));
		JSONObject answer = TestHost.json(call);
		assertEquals("13912345678", answer.getString("PTAccount"));
		assertEquals(account.num, answer.getString("NumAccount"));
		assertEquals("13912345678", answer.getString("LoginName"));
		assertEquals(TestHost.PRODUCT_ID, answer.getString("ProductID"));
		// The test expects the session ID to start with "S" and the authentication ID with "A".
		assertTrue(answer.getString("SessionID").startsWith("S"));
		assertTrue(answer.getString("AuthenticID").startsWith("A"));
		assertTrue(OpenAPI.isLogin());
		// Logging in with the flag false leaves auto-login off.
		assertFalse(OpenAPI.isAutoLogin(host.activity));
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyFields() throws Exception {
		String call = host.login("13912345678", "wrong", false);
		assertTrue(call, call.startsWith("onFailure:"));
		assertEquals("wrong account or password", TestHost.json(call).getString("Message"));
		// A refused login still names the account it tried.
		assertEquals("13912345678", TestHost.json(call).getString("PTAccount"));
		assertFalse(OpenAPI.isLogin());

		host.gateway.setAnswer("/gateway/api/auth/staticauth", "");
		call = host.login("13912345678", "pass1234", false);
		assertTrue(call, call.startsWith("onFailure:"));

		int sent = host.gateway.paths.size();
		assertEquals("onFailure:{\"Message\":\"parameter is null\"}", host.login("13912345678", "", false));
		// An empty password fails before any gateway request.
		assertEquals(sent, host.gateway.paths.size());
	}

	@Test
	public void autoLoginUsesTheStoredSessionKey() {
		assertTrue(host.login("13912345678", "pass1234", true).startsWith("onSuccess:"));
		assertTrue(OpenAPI.isAutoLogin(host.activity));
		// Once the session values are cleared, autoLogin must succeed through the autostatic
		// request, using what the flagged login stored.
		CacheUtil.clearSessionValues();
		TestHost.LoginReply reply = new TestHost.LoginReply();
		OpenAPI.autoLogin(host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onSuccess:"));
		assertTrue(host.gateway.paths.contains("/gateway/api/auth/autostatic"));
		assertTrue(OpenAPI.isLogin());

		OpenAPI.clearCache(host.activity);
		reply = new TestHost.LoginReply();
		OpenAPI.autoLogin(host.activity, reply);
		// With the cache cleared there is no session key left, so autoLogin answers
		// onValidSessionKey.
		assertTrue(reply.first(), reply.first().startsWith("onValidSessionKey:"));
	}

	@Test
	public void secondFactorsFinishTheSignIn() throws Exception {
		// Type "1" leads to onSecurityCommon; its RandomNum and SerialNum are passed back together
		// with the code to finish signing in.
		host.gateway.requireSecondFactor("13912345678", "1", "73915");
		String call = host.login("13912345678", "pass1234", false);
		assertTrue(call, call.startsWith("onSecurityCommon:"));
		String randomNum = TestHost.json(call).getString("RandomNum");
		String serialNum = TestHost.json(call).getString("SerialNum");
		TestHost.LoginReply reply = new TestHost.LoginReply();
		OpenAPI.loginSecurity(randomNum, serialNum, "73915", host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onSuccess:"));
		assertTrue(OpenAPI.isLogin());

		host.gateway.requireSecondFactor("13912345678", "2", "604817");
		call = host.login("13912345678", "pass1234", false);
		assertTrue(call, call.startsWith("onSecurityA8:"));
		reply = new TestHost.LoginReply();
		OpenAPI.loginA8Security(TestHost.json(call).getString("Challenge"),
				TestHost.json(call).getString("SerialNum"), "000000",
				host.activity, reply);
		// A wrong code fails and leaves the user signed out.
		assertTrue(reply.first(), reply.first().startsWith("onFailure:"));
		assertFalse(OpenAPI.isLogin());
		// The retry starts with a fresh login and uses its new challenge and serial.
		call = host.login("13912345678", "pass1234", false);
		reply = new TestHost.LoginReply();
		OpenAPI.loginA8Security(TestHost.json(call).getString("Challenge"),
				TestHost.json(call).getString("SerialNum"), "604817",
				host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onSuccess:"));

		host.gateway.requireSecondFactor("13912345678", "3", "482913");
		call = host.login("13912345678", "pass1234", false);
		assertTrue(call, call.startsWith("onSecurityCard:"));
		// Type "3" asks for a card position starting with "A"; loginSafeCard then takes only the
		// code.
		assertTrue(TestHost.json(call).getString("EcardPos").startsWith("A"));
		reply = new TestHost.LoginReply();
		OpenAPI.loginSafeCard("482913", host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onSuccess:"));
		assertTrue(OpenAPI.isLogin());
	}

	@Test
	public void gettersGiveTheSignedInAccount() {
		host.start();
		assertEquals("", OpenAPI.getPTAccount(host.activity));
		assertFalse(OpenAPI.isAccountExist(host.activity));
		host.login("13912345678", "pass1234", false);
		assertEquals("13912345678", OpenAPI.getPTAccount(host.activity));
		assertEquals(account.num, OpenAPI.getNumAccount(host.activity));
		assertEquals("13912345678", OpenAPI.getLoginName(host.activity));
		assertEquals("13912345678", OpenAPI.getMoblieNum(host.activity));
		assertEquals(TestHost.PRODUCT_ID, OpenAPI.getProductID());
		// The test expects carrier "1" for the host's SIM.
		assertEquals("1", OpenAPI.getCarrierID(host.activity));
		String[] feedBack = OpenAPI.getFeedBackData(host.activity);
		assertEquals("13912345678", feedBack[0]);
		// The feedback data carries the account at index 0 and the app key at index 2.
		assertEquals("app-key", feedBack[2]);
		assertTrue(OpenAPI.isAccountExist(host.activity));
	}

	@Test
	public void clearCacheForgetsTheAccount() {
		host.login("13912345678", "pass1234", true);
		OpenAPI.clearCache(host.activity);
		assertFalse(OpenAPI.isLogin());
		assertFalse(OpenAPI.isAutoLogin(host.activity));
		assertArrayEquals(new String[] { "", "", "", "" }, new String[] { OpenAPI.getPTAccount(host.activity),
				OpenAPI.getNumAccount(host.activity), OpenAPI.getLoginName(host.activity),
				OpenAPI.getMoblieNum(host.activity) });
		// After clearCache the getters return "", but the feedback account is null.
		assertEquals(null, OpenAPI.getFeedBackData(host.activity)[0]);
	}

	@Test
	public void refusedLoginIsKeptOnTheSdCardForTheNextStart() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted external storage with registered free space lets the account file be written.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		assertTrue(host.login("13912345678", "wrong", false).startsWith("onFailure:"));
		OpenAPI.clearCache(host.activity);
		// Clears both the cache and the memory values, so the only copy left is on external
		// storage.
		CacheUtil.clearMemoryValues();
		assertFalse(OpenAPI.isAccountExist(host.activity));

		// Startup answers "onSuccess:1.0" and restores the account from external storage, even
		// though that account's login was refused.
		assertEquals("onSuccess:1.0", host.start());
		assertTrue(OpenAPI.isAccountExist(host.activity));
		assertEquals("13912345678", OpenAPI.getPTAccount(host.activity));
	}
}
