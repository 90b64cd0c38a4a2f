/*
 * Serves each store's work orders from a JSON file kept in memory, so POSTed states last only
 * while the process runs, and every reply, including error text, is sent with HTTP status 200.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the vehicle tracker API, written from the calls of VehicleTrackingCronService. It
 * holds the work orders of each store, loaded from a JSON data file (arguments: the file, the port).
 * GET .../{store} answers the store's work orders that are not deleted; POST
 * ...?store=&workOrder=&state= sets that work order's state.
 */
public class VehicleTrackerStub {

	private static JSONObject stores;

	public static void main(String[] args) throws Exception {
		stores = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])),
				StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			System.out.println("Tracker stand-in: " + exchange.getRequestMethod() + " "
					+ exchange.getRequestURI());
			byte[] reply;
			try {
				reply = answer(exchange).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				reply = e.toString().getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.out.println("Tracker stand-in listening on " + server.getAddress());
	}

	private static synchronized String answer(HttpExchange exchange) throws Exception {
		if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : exchange.getRequestURI().getQuery().split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
			JSONArray orders = stores.optJSONArray(query.get("store"));
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				if (order.getString("workOrder").equals(query.get("workOrder"))) {
					order.put("currentState", query.get("state"));
					return new JSONObject().put("payload", "Work order " + query.get("workOrder")
							+ " of store " + query.get("store") + " set to " + query.get("state"))
							.toString();
				}
			}
			return new JSONObject().put("message", "No such work order").toString();
		}
		String path = exchange.getRequestURI().getPath();
		String store = path.substring(path.lastIndexOf('/') + 1);
		JSONArray orders = stores.optJSONArray(store);
		if (orders == null) {
			return new JSONObject().put("message", "Unknown store " + store).toString();
		}
		JSONArray open = new JSONArray();
		for (int i = 0; i < orders.length(); i++) {
			if (!"delete".equals(orders.getJSONObject(i).getString("currentState"))) {
				open.put(orders.getJSONObject(i));
			}
		}
		Object payload = open.length() == 0 ? "Invalid store or no work orders: " + store
				: new JSONObject().put("workOrders", open);
		return new JSONObject().put("payload", payload).toString();
	}
}
