/*
 * Finds work orders that finished service more than ten minutes ago and asks a second endpoint to
 * mark them deleted. getStoreWorkOrderDetails builds one pooled HTTP client, then for each store
 * key GETs that store's work orders from the base URL and maps the payload's workOrders array to
 * WorkOrder objects. For each order in the serviceEnd state whose end time parses and is older
 * than the cutoff, it POSTs store, work order, state=delete and phone as query parameters. The
 * client is closed in the finally block after all stores, or after the first exception ends the
 * loop.
 */
package com.prinedex.bsro.aws.vehicletrackingcron.service;

import com.prinedex.bsro.aws.vehicletrackingcron.model.WorkOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleTrackingCronService {
	private final String SERVICE_END_STATE = "serviceEnd";
	private final String SERVICE_DELETE_STATE = "delete";
	static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Example: called at 12:30:00.000 it returns 12:20:00.000, so an order that ended at 12:15
	 * qualifies and one that ended at 12:25 does not; it is recomputed for each work order, so the
	 * cutoff moves forward during a run.
	 */
	private Date getCurrentTimeOlderThanTenMin() {
		// Current time minus 10 min. A work order whose serviceEnd timestamp
		// is before this is eligible for delete
		Date date = new Date();
		System.out.println("Date before -10 min :" + date.getTime());
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(date.getTime());
		c1.add(Calendar.MINUTE, -10);
		return c1.getTime();
	}

	/**
	 * Returns a Timestamp with the parsed millisecond value, or null when the text does not match
	 * the pattern. The text is read in the JVM default time zone, with a new formatter made on
	 * each call.
	 */
	private Date convertStringToDate(String serviceEndDateString) {
		Date date = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			Date parsedDate = dateFormat.parse(serviceEndDateString);
			date = new Timestamp(parsedDate.getTime());
		} catch (ParseException e) {
			System.out.println("Error in parsing Workorder date:"
					+ serviceEndDateString);
		}
		return date;
	}

	public void getStoreWorkOrderDetails(Set<Object> stores,
			Properties properties) {
		CloseableHttpClient httpClient = null;

		try {
			// Keys are looked up in the application.properties loaded by the handler and must
			// match there exactly as spelled here.
			String BASE_VEHICLE_TRACKER_APIENDPOINT = properties
					.getProperty("VEGHICLE_TACKING_GET_BASE_URL");
			String VEHICLE_TRACKER_SHADOW_APIENDPOINT = properties
					.getProperty("VEGHICLE_TACKING_POST_BASE_URL");

			httpClient = buildClient();
			CloseableHttpResponse response = null;
			HttpEntity entity = null;
			HttpGet httpGetRequest = null;
			HttpPost httpPostRequest = null;
			
			String responseBody = null;
			JSONObject jsonObject = null;
			JSONObject payloadJson = null;
			JSONArray workordersJsonArray = null;
			List<WorkOrder> workorders = null;
			System.out.println("Stores in config file: " + stores.toString());
			for (Object store : stores) {
				// Skips the { and } keys that reading stores.json as Properties produces, then
				// drops the first and last character, turning the key "101" with its quotes into
				// 101 for the URL path.
				if (!(store.equals("{") || store.equals("}"))) {
					System.out.println("Processing Store Number :" + store);
					// Strip the surrounding quotes from the store key
					StringBuilder storeID = new StringBuilder(store.toString())
							.deleteCharAt(0);
					storeID.deleteCharAt(storeID.length() - 1);
					StringBuffer getApiBuffer = new StringBuffer(
							BASE_VEHICLE_TRACKER_APIENDPOINT).append("/");
					getApiBuffer.append(storeID);

					System.out.println("Vehicle Tracking GET endpoint :"
							+ getApiBuffer.toString());
					httpGetRequest = new HttpGet(getApiBuffer.toString());
					response = httpClient.execute(httpGetRequest);
					entity = response.getEntity();
					responseBody = EntityUtils.toString(entity);
					jsonObject = new JSONObject(responseBody);
					// A response without payload is printed as an invalid store, and a payload
					// whose text starts with Invalid as a store with no records; only other
					// payloads are cast to an object and mapped.
					if (jsonObject.has("payload")) {
						if (!jsonObject.getString("payload").startsWith(
								"Invalid")) {

							payloadJson = (JSONObject) jsonObject
									.get("payload");
							workordersJsonArray = payloadJson
									.getJSONArray("workOrders");
							ObjectMapper mapper = new ObjectMapper();
							workorders = mapper.readValue(
									workordersJsonArray.toString(),
									new TypeReference<List<WorkOrder>>() {
									});

							for (WorkOrder workOrder : workorders) {
								// currentState is compared case-insensitively, so SERVICEEND also
								// matches; any other state is only printed.
								if (workOrder.getCurrentState()
										.equalsIgnoreCase(SERVICE_END_STATE)) {
									String serviceEndDateString = workOrder
											.getServiceEndDate();
									Date serviceEndDate = convertStringToDate(serviceEndDateString);
									if (serviceEndDate != null
											&& serviceEndDate
													.before(getCurrentTimeOlderThanTenMin())) {
										StringBuffer postApiBuffer = new StringBuffer(
												VEHICLE_TRACKER_SHADOW_APIENDPOINT);
										// Builds, for example,
										// ?store=101&workOrder=W1&state=delete&phone=555, with the
										// work order and phone URL-encoded.
										postApiBuffer.append("?")
												.append("store=")
												.append(storeID)
												.append("&workOrder=")
												.append(URLEncoder.encode(String.valueOf(workOrder
														.getWorkOrder()), "UTF-8"))
												.append("&state=")
												.append(SERVICE_DELETE_STATE)
												.append("&phone=")
												.append(URLEncoder.encode(String.valueOf(workOrder.getPhone()), "UTF-8"));
										System.out
												.println("POST API ENDPOINT :"
														+ postApiBuffer
																.toString());
										httpPostRequest = new HttpPost(
												postApiBuffer.toString());
										response = httpClient
												.execute(httpPostRequest);
										HttpEntity postEntity = response
												.getEntity();
										// Reading each entity fully with EntityUtils lets its
										// pooled connection be used again for the next request.
										String postResult = EntityUtils
												.toString(postEntity);
										System.out.println("POST CONTENT:"
												+ postResult);
									}
								} else {
									System.out.println("Store id:" + storeID
											+ " with  workorder:"
											+ workOrder.getWorkOrder()
											+ " having state is other than serviceEnd state:"
											+ workOrder.getCurrentState());
								}
							}
						} else {
							System.out
									.println("No records found for store number:"
											+ storeID);
						}
					} else {
						System.out.println("Invalid Store Number:" + storeID);
					}

				}
			}
		} catch (Exception e) {
			// One catch surrounds the whole loop, so the first failure in any store, such as a
			// network error or a malformed JSON body, stops processing of every remaining store.
			System.out.println("Exception in store processing :" + e.getMessage());
		} finally {
			try {
				httpClient.close();
			} catch (Exception e) {
				System.out.println("Error while creating/closing client:"
						+ e.getMessage());
			}
		}

	}

	/**
	 * Caps the pool at 10 connections in total; each call builds a separate manager and client,
	 * which the caller closes.
	 */
	private static final synchronized CloseableHttpClient buildClient()
			throws Exception {

		PoolingHttpClientConnectionManager poolingConnManager = new PoolingHttpClientConnectionManager();
		poolingConnManager.setMaxTotal(10);
		return HttpClients.custom()
				.setConnectionManager(poolingConnManager).build();

	}
}
