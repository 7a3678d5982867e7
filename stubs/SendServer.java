/*
 * Stand-in for the service's send.php, which can't be had here. It takes the form that
 * Schedule.insertq posts, keeps each request in memory, prints it and answers its request
 * number (1, 2, 3 and on), or "0" when submit isn't 1 or a field is missing or empty.
 * Start it with: java stubs/SendServer.java PORT (it listens on 127.0.0.1).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendServer {

	static final String[] FIELDS = {"name", "mobile", "email", "address", "city", "pincode", "brand", "problem", "prefert"};

	public static final List<Map<String, String>> requests = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/send.php", exchange -> {
			Map<String, String> form = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String reply = answer(form);
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.out.println("send.php stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/send.php");
		return server;
	}

	static synchronized String answer(Map<String, String> form) {
		if (!"1".equals(form.get("submit"))) {
			return "0";
		}
		for (String field : FIELDS) {
			String value = form.get(field);
			if (value == null || value.isEmpty()) {
				return "0";
			}
		}
		requests.add(form);
		System.out.println("request " + requests.size() + ": " + form);
		return String.valueOf(requests.size());
	}
}
