// Stand-in for the camera's own web interface on the LAN (what ConnectionManager calls): HTTP on 127.0.0.1 serving StandInCamera.web.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tutk.IOTC.StandInCamera;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class CameraWebServer {
	private static final String KEY = "standin.CameraWebServer";
	private static HttpServer server;

	private CameraWebServer() {
	}

	public static synchronized void start(int port) {
		// A server started from another Robolectric sandbox serves that sandbox's camera: replace it.
		Object running = System.getProperties().get(KEY);
		if (server != null && running == server)
			return;
		if (running instanceof HttpServer)
			((HttpServer) running).stop(0);
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", CameraWebServer::handle);
		server.start();
		System.getProperties().put(KEY, server);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		StandInCamera cam = StandInCamera.web;
		boolean post = "POST".equals(exchange.getRequestMethod());
		Map<String, String> in = new HashMap<>();
		for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
			int i = line.indexOf('=');
			if (i > 0)
				in.put(line.substring(0, i), line.substring(i + 1));
		}
		int status = 200;
		StringBuilder reply = new StringBuilder();
		if (cam == null)
			status = 404;
		else if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"), cam.password))
			status = 401;
		else
			switch (exchange.getRequestURI().getPath()) {
			case "/device_info": reply.append("uid=").append(cam.uid).append("\nmanufacturer=").append(cam.manufacturer); break;
			case "/wifi/scan": reply.append("result=0"); break;
			case "/wifi/list":
				for (String ssid : cam.apList)
					reply.append("ssid=").append(ssid).append('\n');
				break;
			case "/wifi/save": cam.savedApSsid = in.get("ssid"); cam.savedApPassword = in.get("password"); break;
			case "/timezone":
				if (post)
					cam.timeZone = in.get("timezone");
				reply.append("timezone=").append(cam.timeZone);
				break;
			case "/sound":
				if ("0M".equals(cam.sdCard))
					status = 403;
				else
					cam.uploadedSound = body;
				break;
			case "/network":
				if (post) {
					cam.networkMode = in.getOrDefault("mode", cam.networkMode);
					cam.ipAddress = in.getOrDefault("ip", cam.ipAddress);
					cam.netmask = in.getOrDefault("netmask", cam.netmask);
					cam.gateway = in.getOrDefault("gateway", cam.gateway);
					cam.dns = in.getOrDefault("dns", cam.dns);
				}
				reply.append("mode=").append(cam.networkMode).append("\nip=").append(cam.ipAddress).append("\nnetmask=")
						.append(cam.netmask).append("\ngateway=").append(cam.gateway).append("\ndns=").append(cam.dns);
				break;
			case "/mail":
				if (post)
					cam.mailAddress = in.get("address");
				reply.append("address=").append(cam.mailAddress);
				break;
			default: status = 404;
			}
		byte[] answer = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static boolean authorized(String header, String password) {
		if (header == null || !header.startsWith("Basic "))
			return false;
		String credential = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		return credential.substring(credential.indexOf(':') + 1).equals(password);
	}
}
