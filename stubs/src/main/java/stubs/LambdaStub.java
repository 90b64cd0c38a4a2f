package stubs;

import com.amazonaws.services.lambda.runtime.RequestHandler;

/**
 * Stand-in for the AWS Lambda runtime: creates the handler class named by the first argument, as
 * Lambda does, calls handleRequest once with no input or context, and prints what it returns.
 */
public class LambdaStub {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		RequestHandler<Object, Object> handler = (RequestHandler<Object, Object>) Class
				.forName(args[0]).getDeclaredConstructor().newInstance();
		System.out.println(handler.handleRequest(null, null));
	}
}
