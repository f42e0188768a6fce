// Stand-in for the push server the app's ApiClient calls: HTTP on 127.0.0.1 that keeps every request it is sent
// (query or JSON fields by name) and the UIDs mapped to each device id, so a run or a test can ask what it holds.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushServer {
	public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
	public static final Map<String, Set<String>> mappings = new ConcurrentHashMap<>();
	private static final String KEY = "standin.PushServer";

	private PushServer() {
	}

	// One server for the JVM: a start from another Robolectric sandbox points it at that sandbox's handler.
	public static synchronized void start(int port) throws IOException {
		HttpServer server = (HttpServer) System.getProperties().get(KEY);
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.start();
			System.getProperties().put(KEY, server);
		} else
			server.removeContext("/");
		server.createContext("/", PushServer::handle);
	}

	public static synchronized void stop() {
		HttpServer server = (HttpServer) System.getProperties().remove(KEY);
		if (server != null)
			server.stop(0);
	}

	public static Set<String> mapped(String udid) {
		return mappings.computeIfAbsent(udid, k -> ConcurrentHashMap.newKeySet());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		try {
			if (!body.isEmpty()) {
				JSONObject json = new JSONObject(body);
				for (String key : iterate(json))
					fields.put(key, json.get(key).toString());
			}
			String udid = fields.get("udid");
			switch (String.valueOf(fields.get("cmd"))) {
			case "reg_mapping": mapped(udid).add(fields.get("uid")); break;
			case "unreg_mapping": mapped(udid).remove(fields.get("uid")); break;
			case "sync":
				JSONArray map = new JSONArray(fields.get("map"));
				mapped(udid).clear();
				for (int i = 0; i < map.length(); i++)
					mapped(udid).add(map.getJSONObject(i).getString("uid"));
				break;
			case "reg_client": break;
			default: status = 400;
			}
			requests.add(fields);
		} catch (Exception e) {
			status = 400;
		}
		byte[] answer = (status == 200 ? "ok" : "bad request").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static List<String> iterate(JSONObject json) {
		List<String> keys = new ArrayList<>();
		json.keys().forEachRemaining(keys::add);
		return keys;
	}
}
