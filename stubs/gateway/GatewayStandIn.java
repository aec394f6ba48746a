/*
 * Stand-in for the account gateway, a sign-in and billing service that is not rebuilt here.
 * A small in-memory HTTP server on 127.0.0.1 for the tests and the example: the SDK reaches it
 * through the device's proxy setting and it answers each path of http://203.0.113.10/... from
 * the request's own fields, in the wire format of the SDK (fields joined by ^$^). It never forwards.
 * On a test's call it also answers once with a carrier WAP gateway's page (text/vnd.wap.wml),
 * or leaves a request unanswered until it stops, as a stalled service.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

import unnamed.BlockCipher;
import unnamed.CipherUtil;
import unnamed.DeviceUtil;

public class GatewayStandIn {
	public static final String CONFIG_PATH = "/ServiceOA/api/query/config_1_2_9";
	/** The carrier's number service that the config's whitelist entry names. */
	public static final String NUMBER_PATH = "/carrier/number";

	public static final String CONFIG = "{\"version\":\"1.0\","
			+ "\"wl\":[{\"carrierId\":\"1\",\"url\":\"http://203.0.113.10" + NUMBER_PATH + "\",\"needDecode\":\"0\","
			+ "\"resCode\":\"200\",\"resPos\":\"1\",\"parameter\":\"\",\"decodeMethod\":\"\"}],"
			+ "\"mobileFee\":[{\"carrier\":\"1\",\"amount\":\"10\",\"price\":\"10\"},{\"carrier\":\"1\",\"amount\":\"20\",\"price\":\"20\"},"
			+ "{\"carrier\":\"2\",\"amount\":\"10\",\"price\":\"10\"}],"
			+ "\"mobileCard\":[{\"carrier\":\"1\",\"amount\":\"50\"},{\"carrier\":\"2\",\"amount\":\"30\"}],"
			+ "\"smsCode\":{\"sdtSend\":{\"1\":{\"spNo\":\"10658000\",\"cmd\":\"DX\"}},"
			+ "\"mobileBind\":{\"1\":{\"spNo\":\"10658001\",\"cmd\":\"BD\"}},"
			+ "\"mobileEditPwd\":{\"1\":{\"spNo\":\"10658002\",\"cmd\":\"XG\"}}}}";

	/** An account that the SDK registered or a test added. */
	public static class Account {
		public String name;
		public String password;
		public String pt;
		public String num;
		public String phone;
		/** Second factor: null, "1" common, "2" A8 or "3" safe card, checked against secret. */
		String factor;
		String secret;
		/** Unpaid: 0 until a test sets it. */
		int balance;
	}

	/** The paths of the requests that arrived, in order. */
	public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
	/** The fields of the last request to each path, decoded as a form. */
	public final Map<String, Map<String, String>> received = new ConcurrentHashMap<String, Map<String, String>>();
	/** Paths whose next request gets a WAP gateway's page. */
	private final List<String> wapPages = Collections.synchronizedList(new ArrayList<String>());
	/** Paths whose next request stays unanswered until the stand-in stops. */
	private final List<String> stalled = Collections.synchronizedList(new ArrayList<String>());
	private final CountDownLatch stopped = new CountDownLatch(1);

	private final HttpServer server;
	private final Random random = new Random();
	/** Accounts by login name. */
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	/** KeyWord that getkey handed out, by GUID. */
	private final Map<String, String> keyWords = new HashMap<String, String>();
	/** Accounts by the session key of a sign-in with AutoLogin. */
	private final Map<String, Account> sessionKeys = new HashMap<String, Account>();
	/** The account last signed in from each device, by muuid. */
	private final Map<String, Account> signedInFrom = new HashMap<String, Account>();
	/** Registrations by SMS that getseq started: verify code by uuid. */
	private final Map<String, String> smsRegistrations = new HashMap<String, String>();
	/** Second factors asked for, by GUID: login name, challenge digits, serial number. */
	private final Map<String, String[]> pending = new HashMap<String, String[]>();
	/** Answers that a test set for a path, in place of the stand-in's own. */
	private final Map<String, String> setAnswers = new ConcurrentHashMap<String, String>();
	/** The device's number, as a test gave it to the carrier's number service. */
	private volatile String deviceNumber;

	public GatewayStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		stopped.countDown();
		server.stop(0);
	}

	public void setDeviceNumber(String number) {
		deviceNumber = number;
	}

	public void setAnswer(String path, String answer) {
		setAnswers.put(path, answer);
	}

	public void setWapPage(String path) {
		wapPages.add(path);
	}

	public void stall(String path) {
		stalled.add(path);
	}

	public synchronized Account addAccount(String name, String password) {
		Account account = new Account();
		account.name = name;
		account.password = password;
		account.pt = name;
		account.num = "9" + digits(9, 9);
		accounts.put(name, account);
		return account;
	}

	public synchronized Account account(String name) {
		return accounts.get(name);
	}

	/** Billing answers unpaid: only a test's own call sets a balance. */
	public synchronized void setBalance(String name, int balance) {
		accounts.get(name).balance = balance;
	}

	/** An account by its login name or its PT account. */
	private Account find(String name) {
		for (Account account : accounts.values()) {
			if (account.name.equals(name) || account.pt.equals(name)) {
				return account;
			}
		}
		return null;
	}

	/** Marks an account as needing a second factor ("1", "2" or "3") whose secret the stand-in checks. */
	public synchronized void requireSecondFactor(String name, String factor, String secret) {
		accounts.get(name).factor = factor;
		accounts.get(name).secret = secret;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		paths.add(path);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		received.put(path, fields(body));
		if (stalled.remove(path)) {
			try {
				stopped.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return;
		}
		boolean wap = wapPages.remove(path);
		String answer;
		synchronized (this) {
			answer = wap ? "<wml><card><p>continue</p></card></wml>"
					: setAnswers.containsKey(path) ? setAnswers.get(path) : answer(path, received.get(path));
		}
		if (wap) {
			exchange.getResponseHeaders().set("Content-Type", "text/vnd.wap.wml");
		}
		byte[] out = (answer == null ? "1^$^unknown request" : answer).getBytes(StandardCharsets.UTF_8);
		if (CONFIG_PATH.equals(path)) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
				gzip.write(out);
			}
			out = zipped.toByteArray();
		}
		exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** The body is "&Name=value&Name=value", read as a form: values URL-decoded. */
	private static Map<String, String> fields(String body) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private String answer(String path, Map<String, String> f) {
		switch (path) {
		case CONFIG_PATH:
			return CONFIG;
		case NUMBER_PATH:
			return deviceNumber;
		case "/gateway/api/auth/getkey":
			String guid = "G" + digits(12, 9);
			keyWords.put(guid, Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8));
			return "0^$^" + guid + "^$^" + keyWords.get(guid);
		case "/gateway/api/auth/staticauth":
			return staticAuth(f);
		case "/gateway/api/auth/autostatic":
			Account known = keyWords.containsKey(f.get("GUID")) ? sessionKeys.get(f.get("SessionKey")) : null;
			return known == null ? "1^$^session key is not valid" : signedIn(known, true, f);
		case "/gateway/api/reg/pt":
			return register(DeviceUtil.decrypt(f.get("Account")), DeviceUtil.decrypt(f.get("Pwd")), false);
		case "/gateway/api/reg/phone":
			return register(DeviceUtil.decrypt(f.get("Phone")), DeviceUtil.decrypt(f.get("Pwd")), true);
		case "/gateway/api/reg/getseq":
			String uuid = "U" + digits(12, 9);
			smsRegistrations.put(uuid, digits(6, 9));
			return "0^$^" + uuid + "^$^106580001^$^KH^$^106550001^$^KH^$^106590001^$^KH^$^"
					+ DeviceUtil.encrypt(smsRegistrations.get(uuid));
		case "/gateway/api/reg/query":
			return querySmsRegistration(DeviceUtil.decrypt(f.get("UUID")));
		case "/ExampleOA/api/query/account":
			Account queried = find(DeviceUtil.decrypt(f.get("Account")));
			return queried == null ? "1^$^no such account"
					: "0^$^" + DeviceUtil.encrypt(queried.pt) + "^$^" + DeviceUtil.encrypt(queried.num);
		case "/ExampleOA/api/account/querymobilebind":
			String named = DeviceUtil.decrypt(f.get("Account"));
			Account bound = find(named);
			Account own = signedInFrom.get(f.get("muuid"));
			if (bound == null && own != null && own.password.equals(named)) {
				bound = own;
			}
			return bound == null ? "1^$^no such account"
					: "0^$^" + DeviceUtil.encrypt(bound.pt) + "^$^" + DeviceUtil.encrypt(bound.num) + "^$^"
							+ DeviceUtil.encrypt(bound.phone == null ? "" : bound.phone);
		case "/ExampleOA/api/query/balance":
			Account payer = find(DeviceUtil.decrypt(f.get("Account")));
			return payer == null ? "1^$^no such account" : "0^$^" + payer.balance;
		case "/SampleOA/api/fee/fee":
			return fee(f);
		case "/ServiceOA/api/pay/mobilepay":
			return "0^$^submitted^$^submitted^$^" + f.get("Number") + "^$^10658099";
		case "/ServiceOA/api/pay/mobilecardpay":
		case "/ServiceOA/api/pay/cardpay":
			return "0";
		case "/gateway/api/auth/mibaoauth":
		case "/gateway/api/auth/cardauth":
			return secondFactorAuth(path, f);
		default:
			return null;
		}
	}

	/** fee/fee: deducts the price, never below 0. */
	private String fee(Map<String, String> f) {
		Account payer = find(DeviceUtil.decrypt(f.get("Account")));
		int price = Integer.parseInt(DeviceUtil.decrypt(f.get("Price")));
		if (payer == null || price < 0 || payer.balance < price) {
			return "1^$^balance is not enough";
		}
		payer.balance -= price;
		return "0^$^" + f.get("Number") + "^$^" + payer.balance + "^$^" + DeviceUtil.decrypt(f.get("Remark"));
	}

	/** reg/pt and reg/phone: a new account, or "exists". */
	private String register(String name, String password, boolean phone) {
		if (name.isEmpty() || password.isEmpty() || (phone && !DeviceUtil.isPhoneNumber(name))) {
			return "1^$^account or password is not valid";
		}
		if (accounts.containsKey(name)) {
			return "2^$^exists";
		}
		Account account = addAccount(name, password);
		if (!phone) {
			return "0";
		}
		account.phone = name;
		account.pt = "pt" + account.num;
		return "0^$^" + account.num;
	}

	/**
	 * reg/query: the SDK asks only after the device reported the operator SMS sent, so the carrier has
	 * the sender's number (the one a test gave the carrier's number service); the account's password
	 * is the verify code of getseq.
	 */
	private String querySmsRegistration(String uuid) {
		String verifyCode = smsRegistrations.remove(uuid);
		if (verifyCode == null) {
			return "1^$^unknown uuid";
		}
		String name = deviceNumber == null ? "u" + uuid : deviceNumber;
		if (!register(name, verifyCode, deviceNumber != null).startsWith("0")) {
			return "1^$^account exists";
		}
		return "0^$^" + DeviceUtil.encrypt(name) + "^$^" + DeviceUtil.encrypt(accounts.get(name).pt);
	}

	private String staticAuth(Map<String, String> f) {
		String keyWord = keyWords.get(f.get("GUID"));
		Account account = keyWord == null ? null : accounts.get(decode(f.get("Account"), keyWord));
		if (account == null || !account.password.equals(decode(f.get("Pwd"), keyWord))) {
			return "1^$^wrong account or password";
		}
		if (account.factor == null) {
			return signedIn(account, "1".equals(f.get("AutoLogin")), f);
		}
		String challenge = digits(4, Math.min(9, account.secret.length()));
		pending.put(f.get("GUID"), new String[] { account.name, challenge, digits(6, 9) });
		if ("3".equals(account.factor)) {
			return "0^$^3^$^A" + challenge + "^$^x";
		}
		return "0^$^" + account.factor + "^$^" + challenge + "^$^" + pending.get(f.get("GUID"))[2] + "^$^x";
	}

	/**
	 * mibaoauth: the serial number handed out and, for the common factor, the characters of the
	 * secret that the challenge digits pick (for A8, the secret as the token shows it);
	 * cardauth: the safe card's key sent in three parts.
	 */
	private String secondFactorAuth(String path, Map<String, String> f) {
		String keyWord = keyWords.get(f.get("GUID"));
		String[] asked = pending.get(f.get("GUID"));
		Account account = asked == null ? null : accounts.get(asked[0]);
		if (account == null || !account.name.equals(decode(f.get("Account"), keyWord))) {
			return "1^$^no second factor asked for";
		}
		boolean card = path.endsWith("cardauth");
		String secret;
		if (card) {
			String[] parts = decode(f.get("ECardPwd"), keyWord).split("\\\\?\\|");
			secret = parts.length == 3 ? String.join("", parts) : null;
		} else {
			secret = asked[2].equals(f.get("EKeySN")) ? decode(f.get("EKeyPwd"), keyWord) : null;
		}
		String expected = account.secret;
		if ("1".equals(account.factor)) {
			expected = "";
			for (char digit : asked[1].toCharArray()) {
				expected += account.secret.charAt(digit - '1');
			}
		}
		if (card != "3".equals(account.factor) || !expected.equals(secret)) {
			return "1^$^wrong secret";
		}
		pending.remove(f.get("GUID"));
		signedInFrom.put(f.get("muuid"), account);
		return "0^$^0^$^S" + digits(10, 9) + "^$^" + DeviceUtil.encrypt(account.pt) + "^$^"
				+ DeviceUtil.encrypt(account.num);
	}

	private String signedIn(Account account, boolean autoLogin, Map<String, String> f) {
		signedInFrom.put(f.get("muuid"), account);
		String sessionKey = "K" + digits(12, 9);
		if (autoLogin) {
			sessionKeys.put(sessionKey, account);
		}
		return "0^$^0^$^S" + digits(10, 9) + "^$^" + sessionKey + "^$^A" + digits(10, 9) + "^$^"
				+ DeviceUtil.encrypt(account.pt) + "^$^" + DeviceUtil.encrypt(account.num);
	}

	/** Reads a field that CipherUtil.encode protected with the KeyWord of its GUID. */
	private static String decode(String hex, String keyWord) {
		try {
			return new String(new BlockCipher().processBlock(keyWord.getBytes(), CipherUtil.stringToBytes(hex), 0),
					StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			return null;
		}
	}

	/** count random digits from 1 to max. */
	private String digits(int count, int max) {
		String digits = "";
		for (int i = 0; i < count; i++) {
			digits += 1 + random.nextInt(max);
		}
		return digits;
	}
}
