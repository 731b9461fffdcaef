package com.zalvolio.firebase.core;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's context: its one function, "command", is an AirCommand.
 */
public class MyContext extends FREContext {
	private AirCommand _airCommand;

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Kept in a field so dispose removes this same instance; each getFunctions call replaces
		// it, so dispose reaches only the latest one.
		_airCommand = new AirCommand();

		Map<String, FREFunction> functions = new HashMap<>();
		functions.put("command", _airCommand);
		return functions;
	}

	/**
	 * Stops the AirCommand from reacting to the activity once the extension is disposed.
	 */
	@Override
	public void dispose() {
		AndroidActivityWrapper aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		aaw.removeActivityResultListener(_airCommand);
		aaw.removeActivityStateChangeListner(_airCommand);
	}
}
