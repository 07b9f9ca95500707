/*
 * Stand-in for the elevation service (an elevation JSON web API), which can't be had. A plain
 * HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) answering what
 * GoogleData.importAltitudeGoogle asks and reads:
 *   GET /maps/api/elevation/json?locations=LAT,LNG&key=...
 *     {"status":"OK","results":[{"elevation":E,"location":{"lat":LAT,"lng":LNG}}]}, with E (m)
 *     interpolated (inverse distance squared) between the heights of a few places of Portugal;
 *     coordinates that can't be read give {"status":"INVALID_REQUEST","results":[]}.
 * GoogleData reads the service's address from the preference ELEVATION_SERVER_URL (default
 * http://127.0.0.1:50055) and starts this stand-in, start(port), when it is on 127.0.0.1.
 */
package elevation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ElevationServer {

	/** Latitude, longitude and height (m) of a few places. */
	private static final double[][] PLACES = {
			{38.7223, -9.1393, 45}, // Lisboa
			{41.1579, -8.6291, 104}, // Porto
			{40.2033, -8.4103, 75}, // Coimbra
			{38.5714, -7.9135, 301}, // Évora
			{37.0194, -7.9304, 8}, // Faro
			{41.8061, -6.7567, 684}, // Bragança
			{40.5373, -7.2676, 1056}, // Guarda
			{40.3217, -7.6114, 1993}, // Torre, Serra da Estrela
			{32.6669, -16.9241, 35}, // Funchal
			{32.7590, -16.9428, 1862}, // Pico Ruivo
			{37.7412, -25.6756, 20}, // Ponta Delgada
			{38.4686, -28.3996, 2351}, // Montanha do Pico
	};

	private static HttpServer sServer = null;

	/** Starts the server on 127.0.0.1 at that port; does nothing when it is already running. */
	public static synchronized void start(int port) throws Exception {
		if (sServer != null)
			return;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/maps/api/elevation/json", ElevationServer::handle);
		// the dispatcher thread takes the daemon state of the thread that starts the server
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		sServer = server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		JSONArray results = new JSONArray();
		answer.put("results", results);
		answer.put("status", "INVALID_REQUEST");
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			// The key is never checked here, unlike the Google Elevation API, which refuses a
			// request without a valid key.
			if (!kv[0].equals("locations") || kv.length < 2)
				continue;
			// Several locations joined by "|", which the Google API accepts, fail to parse here
			// and give INVALID_REQUEST.
			String[] latLng = URLDecoder.decode(kv[1], StandardCharsets.UTF_8).split(",");
			try {
				double lat = Double.parseDouble(latLng[0].trim());
				double lng = Double.parseDouble(latLng[1].trim());
				JSONObject location = new JSONObject();
				location.put("lat", lat);
				location.put("lng", lng);
				JSONObject result = new JSONObject();
				result.put("elevation", elevation(lat, lng));
				result.put("location", location);
				results.add(result);
				answer.put("status", "OK");
			} catch (RuntimeException e) {
				// not a pair of numbers: INVALID_REQUEST
			}
		}
		byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Height (m, one decimal) weighted by the inverse square of the distance to each place. */
	private static double elevation(double aLat, double aLng) {
		double sum = 0, weights = 0;
		for (double[] place : PLACES) {
			double dLat = aLat - place[0];
			double dLng = (aLng - place[1]) * Math.cos(Math.toRadians(aLat));
			double d2 = dLat * dLat + dLng * dLng;
			if (d2 < 1e-10)
				return place[2];
			sum += place[2] / d2;
			weights += 1 / d2;
		}
		return Math.round(sum / weights * 10) / 10.0;
	}
}
