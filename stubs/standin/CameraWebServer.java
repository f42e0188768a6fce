// Stand-in for the camera's own web interface on the LAN (what ConnectionManager calls): HTTP on loopback addresses
// only, at the port the app's `camera_web_port` setting names. A request that reaches a camera's own address
// (StandInCamera.address, as the LAN search gives it) is answered from that camera, with its password and state; one
// that reaches the AP-mode address 127.0.0.1 is answered from StandInCamera.web. start() listens at the addresses of
// the cameras added so far: call it again after adding more.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tutk.IOTC.StandInCamera;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CameraWebServer {
	private static final String KEY = "standin.CameraWebServer";
	private static final String AP_ADDRESS = "127.0.0.1";
	private static final Map<String, HttpServer> servers = new HashMap<>();

	private CameraWebServer() {
	}

	public static synchronized void start(int port) {
		// Servers started from another Robolectric sandbox serve that sandbox's cameras (and stopped this one's): replace them.
		Object running = System.getProperties().get(KEY);
		if (running != servers) {
			if (running instanceof Map)
				for (Object server : ((Map<?, ?>) running).values())
					((HttpServer) server).stop(0);
			servers.clear();
			System.getProperties().put(KEY, servers);
		}
		List<String> addresses = new ArrayList<>();
		addresses.add(AP_ADDRESS);
		for (StandInCamera camera : StandInCamera.all())
			addresses.add(camera.address);
		for (String address : addresses)
			if (!servers.containsKey(address))
				try {
					HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
					server.createContext("/", CameraWebServer::handle);
					server.start();
					servers.put(address, server);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String address = exchange.getLocalAddress().getAddress().getHostAddress();
		StandInCamera cam = AP_ADDRESS.equals(address) ? StandInCamera.web : StandInCamera.at(address);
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
