/*
 * Stand-in for the account gateway, a sign-in and billing service that is not rebuilt here.
 * A small in-memory HTTP server on 127.0.0.1 for the tests and the example: the SDK reaches it
 * through the device's proxy setting and it answers each path of http://203.0.113.10/... from
 * the request's own fields, in the wire format of the SDK (fields joined by ^$^). It never forwards.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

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

	private final HttpServer server;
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
		server.stop(0);
	}

	public void setDeviceNumber(String number) {
		deviceNumber = number;
	}

	public void setAnswer(String path, String answer) {
		setAnswers.put(path, answer);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer;
		synchronized (this) {
			answer = setAnswers.containsKey(path) ? setAnswers.get(path) : answer(path, fields(body));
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

	/** The body is "&Name=value&Name=value", values not URL-encoded. */
	private static Map<String, String> fields(String body) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), pair.substring(eq + 1));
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
		default:
			return null;
		}
	}
}
