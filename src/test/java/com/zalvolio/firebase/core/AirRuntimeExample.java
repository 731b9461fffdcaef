package com.zalvolio.firebase.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: plays the AIR runtime's part under Robolectric. It loads the extension as AIR does
 * and runs the calls given in -Dcalls ("name,param,...;..."; true/false and whole numbers are typed, 'quoted' words stay strings;
 * "@STATE" forwards an activity state).
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {
	static MyExtension extension;
	static FREContext context;
	static FREFunction command;

	/** Gives the activity to the wrapper and loads the extension; the tasks run when started. */
	static void start(Activity activity, boolean playServices) {
		// AsyncTask bodies run on the calling thread, so events they dispatch are recorded before
		// call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The wrapper is one shared instance, so this replaces the activity of any earlier start.
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(activity);
		// Robolectric's package manager lacks com.google.android.gms until this, and the
		// availability stub only checks for that package.
		if (playServices)
			installPlayServices(activity);

		extension = new MyExtension();
		extension.initialize();
		context = extension.createContext("");
		command = context.getFunctions().get("command");
	}

	static void installPlayServices(Activity activity) {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
	}

	/** Calls "command" with booleans, ints and strings as FREObjects, then runs the main looper. */
	static FREObject call(Object... words) {
		FREObject[] args = new FREObject[words.length];
		// Anything else must be a String or null; other types throw ClassCastException.
		for (int i = 0; i < words.length; i++) {
			if (words[i] instanceof Boolean)
				args[i] = FREObject.newObject((Boolean) words[i]);
			else if (words[i] instanceof Integer)
				args[i] = FREObject.newObject((Integer) words[i]);
			else
				args[i] = FREObject.newObject((String) words[i]);
		}
		FREObject result = command.call(context, args);
		// Lets work the call posted to the main thread run before the caller checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void run() {
		// Play services are installed unless -DplayServices=false; leaving it unset counts as
		// installed.
		start(Robolectric.buildActivity(Activity.class).setup().get(), !"false".equals(System.getProperty("playServices")));
		AlertDialog shown = null;
		// An unset or empty -Dcalls still gives one call: "" splits to one empty string, sent as
		// command("").
		for (String call : System.getProperty("calls", "").split(";")) {
			System.out.println("> " + call);
			try {
				if (call.startsWith("@")) {
					AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityStateChanged(AndroidActivityWrapper.ActivityState.valueOf(call.substring(1)));
				} else {
					// Limit -1 keeps trailing empty params: "a,," gives "a", "", "".
					String[] words = call.split(",", -1);
					Object[] typed = new Object[words.length];
					// "true" and "false" become Booleans before the number test; "12" is an
					// Integer, "'12'" the string 12, and a number beyond int range throws
					// NumberFormatException, printed below.
					for (int i = 0; i < words.length; i++)
						typed[i] = words[i].matches("true|false") ? Boolean.valueOf(words[i]) : words[i].matches("-?\\d+") ? Integer.valueOf(words[i]) : words[i].replaceAll("^'(.*)'$", "$1");
					System.out.println("result: " + call(typed));
				}
			} catch (Exception e) {
				System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
			}
			// The latest dialog stays set across calls, so it is printed only when it differs from
			// the one already seen.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != shown)
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			shown = dialog;
		}
		extension.dispose();
	}
}
