// Stand-in for the Adobe AIR runtime's AndroidActivityWrapper (the host; served nowhere). The
// host's part (the example or a test) gives it the activity and forwards state changes and
// activity results to its listeners.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {
	public enum ActivityState {
		STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
	}

	private static final AndroidActivityWrapper INSTANCE = new AndroidActivityWrapper();

	private final List<ActivityResultCallback> resultListeners = new ArrayList<>();
	private final List<StateChangeCallback> stateListeners = new ArrayList<>();
	private Activity activity;

	public static AndroidActivityWrapper GetAndroidActivityWrapper() {
		return INSTANCE;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void addActivityResultListener(ActivityResultCallback listener) {
		resultListeners.add(listener);
	}

	public void removeActivityResultListener(ActivityResultCallback listener) {
		resultListeners.remove(listener);
	}

	public void addActivityStateChangeListner(StateChangeCallback listener) {
		stateListeners.add(listener);
	}

	public void removeActivityStateChangeListner(StateChangeCallback listener) {
		stateListeners.remove(listener);
	}

	public void onActivityStateChanged(ActivityState state) {
		for (StateChangeCallback listener : new ArrayList<>(stateListeners))
			listener.onActivityStateChanged(state);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityResultCallback listener : new ArrayList<>(resultListeners))
			listener.onActivityResult(requestCode, resultCode, data);
	}
}
