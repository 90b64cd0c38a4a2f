/*
 * Runs as a Lambda handler that loads its configuration once per class load and then, on each
 * invocation, hands the same store set and properties to the service that processes work orders.
 * The static block reads the environment variable named environment and loads
 * <environment>/application.properties from the classpath. It then reads stores.json from the
 * bucket bsro-<environment>-vehicle-tracker-config. Any failure there is only printed, so the
 * statics may stay null.
 */
package com.prinedex.bsro.aws.vehicletrackingcron.handler;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.prinedex.bsro.aws.vehicletrackingcron.service.VehicleTrackingCronService;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Set;

public class BSROVehicleTrackingCRONFunctionHandler implements
		RequestHandler<Object, String> {

	public static AmazonS3Client amazonS3Client = new AmazonS3Client();

	static Set<Object> stores = null;

	static InputStream inputStream = null;

	static Properties properties = null;

	static {
		try {
			// Setting the Run Time environment for the application and
			// fetching the properties files accordingly.
			String environment = System.getenv("environment").toString();
			System.out.println("Running Environment: " + environment);
			inputStream = BSROVehicleTrackingCRONFunctionHandler.class
					.getClassLoader().getResourceAsStream(
							environment + "/" + "application.properties");
			System.out.println("InputStream :" + inputStream);
			properties = new Properties();
			properties.load(inputStream);
			// An environment whose properties name an S3 endpoint reads its stores there.
			if (properties.getProperty("S3_ENDPOINT_URL") != null) {
				amazonS3Client.setEndpoint(properties.getProperty("S3_ENDPOINT_URL"));
			}
			StringBuilder bucketName = new StringBuilder("bsro-").append(
					environment).append("-vehicle-tracker-config");

			S3Object s3object = amazonS3Client
					.getObject(new GetObjectRequest(bucketName.toString(),
							"stores.json"));

			Properties props = new Properties();
			props.load(new InputStreamReader(s3object.getObjectContent()));
			s3object.close();
			// stores.json is read with Properties rather than a JSON parser, so a line such as
			// "101": "x", yields the key "101" with its quotes, and the brace lines yield the keys
			// { and }; the service skips and strips these.
			stores = props.keySet();

		} catch (Exception e) {
			System.out
					.println("BSROVehicleTrackingCRONFunctionHandler static block:"
							+ e.getMessage());
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				System.out
						.println("Exception in BSROVehicleTrackingCRONFunctionHandler initializer static block");
			}

		}
	}

	@Override
	public String handleRequest(Object input, Context context) {
		// A new service, and with it a new HTTP client, is made per invocation, and the result is
		// always SUCCESS because the service catches its own exceptions.
		VehicleTrackingCronService trackingCronService = new VehicleTrackingCronService();
		trackingCronService.getStoreWorkOrderDetails(stores, properties);
		return "SUCCESS";
	}

}
