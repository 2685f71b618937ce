// Stand-in for the device registration server the app was written against: an HTTP server on
// 127.0.0.1 (free port) that takes the JSON RegistrationClient.buildRequest() POSTs and hands out
// ids. A positive did is kept; otherwise each imei+wifimac pair gets its own did (1, 2, ...), and
// each distinct device info text gets its own devices_id. Reply:
// {"code":1,"did":<did>,"devices":{"devices_id":<id>}}; a body that is not JSON gets code 0, 400.
package com.valrerix.assistivetouch.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationServer {
	private final HttpServer server;
	private final Map<String, Long> didsByIdentity = new HashMap<>();
	private final Map<String, Long> devicesIdsByInfo = new HashMap<>();

	private RegistrationServer(HttpServer server) {
		this.server = server;
	}

	public static RegistrationServer start() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		RegistrationServer result = new RegistrationServer(http);
		http.createContext("/register", result::handle);
		http.start();
		return result;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/register";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status;
		String reply;
		try {
			JSONObject request = new JSONObject(readBody(exchange.getRequestBody()));
			long did = request.optLong("did");
			if (did <= 0) {
				String identity = request.optString("imei") + "\n" + request.optString("wifimac");
				did = idFor(didsByIdentity, identity);
			}
			JSONObject device = request.optJSONObject("device");
			long devicesId = idFor(devicesIdsByInfo, device == null ? "" : device.optString("info"));
			JSONObject devices = new JSONObject();
			devices.put("devices_id", devicesId);
			JSONObject answer = new JSONObject();
			answer.put("code", 1);
			answer.put("did", did);
			answer.put("devices", devices);
			status = 200;
			reply = answer.toString();
		} catch (JSONException e) {
			status = 400;
			reply = "{\"code\":0}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The id already given to key, or the next one (1, 2, ...) for a new key. */
	private static long idFor(Map<String, Long> ids, String key) {
		Long id = ids.get(key);
		if (id == null) {
			id = (long) ids.size() + 1;
			ids.put(key, id);
		}
		return id;
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int read;
		while ((read = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		return buffer.toString("UTF-8");
	}
}
