/*
 * Base for HTTP result callbacks; subclasses override the empty error and execute hooks.
 */
package boy.app.hexie.net;

public abstract class HttpConnectionCallback {
	
	public static final String RECEIVER = "Connection Time Out";

	public void error(String result) {
	}

	
	public void execute(String result) {
	}
}
