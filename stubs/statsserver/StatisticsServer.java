/*
 * Stand-in for the statistics and licence server (a server that can't be had here): answers the
 * app-status report and the device licence check on loopback. It turns nothing on and licenses no
 * device: ShowAd, HotUpdate and Available are always 0. It keeps the form fields of the requests
 * it received.
 */
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatisticsServer {
	public static final String STATUS_PATH = "/api/report/app/status";
	public static final String CHECK_PATH = "/api/report/dev/check";
	private static final String ANSWER = "{\"ShowAd\":0,\"HotUpdate\":0,\"Available\":0}";
	private final HttpServer server;
	// form fields of each request, in order
	public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

	public StatisticsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(STATUS_PATH, this::answer);
		server.createContext(CHECK_PATH, this::answer);
		server.start();
	}

	/**
	 * The address to set as the app's server URL.
	 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new ConcurrentHashMap<>();
		form.put("path", exchange.getRequestURI().getPath());
		for (String pair : body.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				form.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
			}
		}
		requests.add(form);
		byte[] answer = ANSWER.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}
}
