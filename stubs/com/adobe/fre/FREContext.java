// Stand-in for the Adobe AIR runtime's FREContext (the host; served nowhere). Status events are
// printed and kept in order, where the app's ActionScript would receive them.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
	/** Each event as {code, level}. */
	public final List<String[]> events = new ArrayList<>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
	}

	/**
	 * Recorded at once; AIR dispatches asynchronously.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		System.out.println("event " + code + ": " + level);
		events.add(new String[] {code, level});
	}
}
