/*
 * Checks OpenAPI.startOA against a fresh gateway server that each test gets from its own TestHost,
 * built in setUp and closed in tearDown. The first test covers success. The second sorts broken
 * config answers into onFailure or onHTTPException. The third follows the whitelist lookup, whose
 * phone number arrives as a second callback after startOA's onSuccess.
 */
package com.quararex.sdw.woa.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quararex.sdw.woa.callback.CallBack;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeviceUtil;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private TestHost host;

	@Before
	public void setUp() throws Exception {
		host = new TestHost();
	}

	@After
	public void tearDown() {
		// Stopping the server also releases a request held by stall; without it, the stalled
		// lookup in the last test would keep its handler thread waiting.
		host.close();
	}

	@Test
	public void startOAGivesTheConfigVersion() {
		TestHost.Reply reply = new TestHost.Reply();
		// The first callback carries the config's version field, which the server's own config
		// gives as "1.0".
		OpenAPI.startOA(TestHost.PRODUCT_ID, host.activity, reply);
		assertEquals("onSuccess:1.0", reply.first());
		assertEquals(TestHost.PRODUCT_ID, OpenAPI.getProductID());
	}

	@Test
	public void startOASortsFailedAnswers() {
		// A set answer replaces the server's config but is still gzipped, because the server gzips
		// by path.
		host.gateway.setAnswer(GatewayStandIn.CONFIG_PATH, "{\"wl\":[]}");
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.startOA(TestHost.PRODUCT_ID, host.activity, reply);
		assertEquals("onFailure:{\"Message\":\"no version in configData\"}", reply.first());

		// A status field other than 0 makes the test expect its message text inside onFailure's
		// JSON.
		host.gateway.setAnswer(GatewayStandIn.CONFIG_PATH, "1^$^gateway busy");
		reply = new TestHost.Reply();
		OpenAPI.startOA(TestHost.PRODUCT_ID, host.activity, (CallBack) reply);
		assertEquals("onFailure:{\"Message\":\"gateway busy\"}", reply.first());

		host.gateway.setAnswer(GatewayStandIn.CONFIG_PATH, "");
		reply = new TestHost.Reply();
		OpenAPI.startOA(TestHost.PRODUCT_ID, host.activity, reply);
		// For an empty answer only the callback kind is fixed, not its message.
		assertTrue(reply.first(), reply.first().startsWith("onFailure:"));

		// Port 70000 is above 65535, the largest TCP port, so no connection can be made and the
		// test expects onHTTPException. The property stays set until the next TestHost constructor
		// replaces it.
		System.setProperty("http.proxyPort", "70000");
		reply = new TestHost.Reply();
		OpenAPI.startOA(TestHost.PRODUCT_ID, host.activity, reply);
		assertTrue(reply.first(), reply.first().startsWith("onHTTPException:"));
	}

	@Test
	public void whiteListLookupStoresThePhone() throws Exception {
		// The next TestHost constructor sets this back to true.
		DeviceUtil.showProgress = false;
		host.gateway.setDeviceNumber("");
		TestHost.Reply unknown = new TestHost.Reply();
		OpenAPI.startOA(TestHost.PRODUCT_ID, host.activity, unknown);
		// The lookup answers later on the main looper, so the test waits for a second recorded
		// callback behind onSuccess.
		TestHost.await(() -> unknown.calls.size() > 1);
		assertEquals("onSuccess:1.0", unknown.first());
		assertEquals(unknown.calls.toString(), "", TestHost.json(unknown.calls.get(1)).getString("MobileNum"));

		// The test expects the leading 86 to be dropped: 8613800138000 gives MobileNum
		// 13800138000, which getMoblieNum then also returns.
		host.gateway.setDeviceNumber("8613800138000");
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.startOA(TestHost.PRODUCT_ID, host.activity, reply);
		TestHost.await(() -> reply.calls.size() > 1);
		assertEquals("onSuccess:1.0", reply.first());
		assertEquals(reply.calls.toString(), "13800138000", TestHost.json(reply.calls.get(1)).getString("MobileNum"));
		assertEquals("13800138000", OpenAPI.getMoblieNum(host.activity));

		OpenAPI.clearCache(host.activity);
		host.gateway.stall(GatewayStandIn.NUMBER_PATH);
		TestHost.Reply stalled = new TestHost.Reply();
		OpenAPI.startOA(TestHost.PRODUCT_ID, host.activity, stalled);
		// The server holds the number request until it stops. The test expects MobileNum "" within
		// 45 s, a longer wait than await's 20 s default.
		TestHost.await(() -> stalled.calls.size() > 1, 45);
		assertEquals(stalled.calls.toString(), "", TestHost.json(stalled.calls.get(1)).getString("MobileNum"));
	}
}
