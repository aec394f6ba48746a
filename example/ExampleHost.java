/*
 * Drives a host Activity through OpenAPI in a fixed order: start the SDK, register an account,
 * sign in with it, then query the balance. Each call gets a fresh recording reply, and the first
 * callback it received is printed; the host is closed at the end.
 */
import com.quararex.sdw.woa.interfaces.OpenAPI;
import com.quararex.sdw.woa.interfaces.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A host app under Robolectric: its Activity calls OpenAPI against the gateway stand-in
 * and prints each callback. Run with: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		TestHost host = new TestHost();
		TestHost.Reply reply = new TestHost.Reply();
		OpenAPI.startOA(TestHost.PRODUCT_ID, host.activity, reply);
		System.out.println("startOA -> " + reply.first());
		TestHost.Reply registered = new TestHost.Reply();
		OpenAPI.registerForPTAccount("player01", "keycode1", host.activity, registered);
		System.out.println("registerForPTAccount -> " + registered.first());
		TestHost.LoginReply login = new TestHost.LoginReply();
		// The true flag asks for auto-login; SignInTest shows that it makes isAutoLogin return
		// true.
		OpenAPI.login("player01", "keycode1", true, host.activity, login);
		System.out.println("login -> " + login.first());
		TestHost.Reply balance = new TestHost.Reply();
		OpenAPI.queryBalance(host.activity, balance);
		System.out.println("queryBalance -> " + balance.first());
		host.close();
	}
}
