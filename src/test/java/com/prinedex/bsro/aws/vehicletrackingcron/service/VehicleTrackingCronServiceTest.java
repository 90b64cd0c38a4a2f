/*
 * Runs VehicleTrackingCronService.getStoreWorkOrderDetails against a local HTTP server that
 * answers each path with canned JSON and records every POST's path and query. It expects delete
 * POSTs only for work orders in the serviceEnd state whose end date parses and lies more than ten
 * minutes back, and none for stores whose reply holds no work-order list.
 */
package com.prinedex.bsro.aws.vehicletrackingcron.service;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;

public class VehicleTrackingCronServiceTest {

	/**
	 * The phone is "555" plus the work order, so the expected POST queries can name it.
	 */
	private static String order(String workOrder, String state, String serviceEndDate) {
		return "{\"workOrder\":\"" + workOrder + "\",\"currentState\":\"" + state
				+ "\",\"serviceEndDate\":\"" + serviceEndDate + "\",\"phone\":\"555" + workOrder + "\"}";
	}

	@Test
	public void deletesOnlyOrdersWhoseServiceEndedOverTenMinutesAgo() throws Exception {
		// Uses the same pattern as the fixed dates, one minute back, so W2 falls inside the
		// ten-minute window.
		String aMinuteAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
				.format(new Date(System.currentTimeMillis() - 60000));
		Properties replies = new Properties();
		replies.put("/get/101", "{\"payload\":{\"workOrders\":[" + order("W1", "serviceEnd", "2020-01-01 08:00:00.000")
				+ "," + order("W2", "serviceEnd", aMinuteAgo) + "," + order("W3", "enterBay", "")
				+ "," + order("W4", "serviceEnd", "soon") + "]}}");
		replies.put("/get/102", "{\"payload\":\"Invalid store\"}");
		replies.put("/get/103", "{\"message\":\"Unknown store\"}");
		replies.put("/get/104", "{\"payload\":{\"workOrders\":[" + order("W5", "SERVICEEND", "2021-06-01 10:00:00.000") + "]}}");
		Set<String> posts = new HashSet<String>();
		// Port 0 lets the system choose a free port, which is read back to build base.
		HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tracker.createContext("/", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				posts.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
			}
			// Any path without a canned reply gets "{}".
			byte[] reply = replies.getProperty(exchange.getRequestURI().getPath(), "{}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		tracker.start();
		String base = "http://127.0.0.1:" + tracker.getAddress().getPort();
		Properties properties = new Properties();
		properties.setProperty("VEGHICLE_TACKING_GET_BASE_URL", base + "/get");
		properties.setProperty("VEGHICLE_TACKING_POST_BASE_URL", base + "/post");
		Properties stores = new Properties();
		// Properties.load ends each key at its first colon, so the keys are the quoted store
		// numbers plus the lone brace lines; the expected POSTs show the store numbers without
		// quotes.
		stores.load(new StringReader("{\n\"101\": \"a\",\n\"102\": \"b\",\n\"103\": \"c\",\n\"104\": \"d\"\n}\n"));
		try {
			new VehicleTrackingCronService().getStoreWorkOrderDetails(stores.keySet(), properties);
		} finally {
			tracker.stop(0);
		}

		// W1 has an old end date, and W5 counts although its state is upper case. W2 is too
		// recent, W3 is not in serviceEnd, and W4's date does not parse. Stores 102 and 103 reply
		// without a work-order list.
		assertEquals(Set.of("/post?store=101&workOrder=W1&state=delete&phone=555W1",
				"/post?store=104&workOrder=W5&state=delete&phone=555W5"), posts);
	}
}
