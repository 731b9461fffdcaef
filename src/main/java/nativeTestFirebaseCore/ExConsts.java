package nativeTestFirebaseCore;

/**
 * The extension's trace tag and the codes of the status events that it dispatches to AS3.
 */
public class ExConsts {
	/**
	 * Log tag of the traces; ExtensionTest reads the log under this tag.
	 */
	public static final String ANE_NAME = "FirebaseCore";

	/**
	 * Each value is sent as the code of a status event, and the tests match events on it.
	 */
	public static final String GOOGLE_AVAILABILITY = "GOOGLE_AVAILABILITY";
	public static final String IID_TOKEN = "IID_TOKEN";
	public static final String IID_ID = "IID_ID";
	public static final String GOOGLE_API_CONNECTION_SUCCESS = "GOOGLE_API_CONNECTION_SUCCESS";
	public static final String GOOGLE_API_CONNECTION_FAILURE = "GOOGLE_API_CONNECTION_FAILURE";
	public static final String GOOGLE_API_CONNECTION_CANCELED = "GOOGLE_API_CONNECTION_CANCELED";
}
