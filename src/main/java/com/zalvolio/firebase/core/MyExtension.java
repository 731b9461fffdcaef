/*
 * Holds the extension's shared static state: the single FREContext made by createContext, the
 * Google API client AirCommand builds and disposes, and the level toTrace checks. dispose
 * disconnects the client and releases the context.
 */
package com.zalvolio.firebase.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.google.android.gms.common.api.GoogleApiClient;

public class MyExtension implements FREExtension{

	public static GoogleApiClient GOOGLE_API_CLIENT;

	// the logging level
	public static int GLOBAL_LOGGER_LEVEL = 2;
	public static FREContext AS3_CONTEXT;

	public void initialize(){
	}

	public FREContext createContext(String contextType) {
		AS3_CONTEXT = new  MyContext();
		return AS3_CONTEXT;
	}

	public void dispose() {
		if(GOOGLE_API_CLIENT != null){
			GOOGLE_API_CLIENT.disconnect();
			GOOGLE_API_CLIENT = null;
		}

		AS3_CONTEXT.dispose();
		AS3_CONTEXT = null;
	}
}
