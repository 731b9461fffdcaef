/*
 * Robolectric tests load the extension through AirRuntimeExample and drive it only through its
 * "command" function. They then check the results, the status events the FREContext stub records,
 * dialogs, logs and MyExtension's static client. Each test starts from a fresh activity with Play
 * services installed and disposes any earlier extension first, because the activity wrapper,
 * MyExtension's statics and FirebaseInstanceId are singletons that outlive a test. Activity states
 * and results reach the extension through the wrapper, as the AIR runtime would send them.
 */
package com.zalvolio.firebase.core;

import static com.zalvolio.firebase.core.AirRuntimeExample.call;
import static com.zalvolio.firebase.core.AirRuntimeExample.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;

import nativeTestFirebaseCore.ExConsts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
	/** An app that put its own Firebase values in: "app_" and the string's name. */
	public static class AppActivity extends Activity {
		@Override
		public Context getApplicationContext() {
			Resources base = super.getApplicationContext().getResources();
			// Builds Resources over the same assets and configuration, so only getString changes:
			// a string whose entry name is x reads back as "app_x".
			Resources own = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public String getString(int id) {
					return "app_" + base.getResourceEntryName(id);
				}
			};
			// Only getResources is replaced; every other call goes to the real application
			// context.
			return new ContextWrapper(super.getApplicationContext()) {
				@Override
				public Resources getResources() {
					return own;
				}
			};
		}
	}

	/**
	 * Tests forward activity states and activity results through this shared instance, just as the
	 * extension's listeners receive them.
	 */
	private final AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
	private Activity activity;

	@Before
	public void start() {
		start(Activity.class);
	}

	private void start(Class<? extends Activity> type) {
		// Drops the previous extension before the wrapper is handed a new activity, so old
		// listeners and the old static client can't react to it.
		dispose();
		activity = Robolectric.buildActivity(type).setup().get();
		AirRuntimeExample.start(activity, true);
	}

	@After
	public void dispose() {
		// The guard lets start() and @After both call this without disposing twice once no context
		// is reported.
		if (MyExtension.AS3_CONTEXT != null)
			AirRuntimeExample.extension.dispose();
	}

	private String lastEvent(String code) {
		// Fails with an index error if nothing was dispatched yet. The level slot carries the
		// payload, e.g. {IID_ID, id} returns the id.
		String[] event = context.events.get(context.events.size() - 1);
		assertEquals(code, event[0]);
		return event[1];
	}

	/** Takes the activity, as AirCommand does on each call, then forwards the state. */
	private void state(ActivityState state) {
		call("setLoggerLevel", 2);
		wrapper.onActivityStateChanged(state);
	}

	private void removePlayServices() {
		shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
	}

	@Test
	public void demoNoticeShowsOnce() {
		// The first call is expected to show the demo dialog; after reset, a second call must show
		// none.
		call("isTestVersion");
		assertEquals("This is a DEMO", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.reset();
		call("isTestVersion");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void initFirebaseNeedsTheAppsOwnValues() throws Exception {
		// A plain Activity has none of the app's own values, so no client may be built.
		assertFalse(call("initFirebase", true).getAsBool());
		assertNull(MyExtension.GOOGLE_API_CLIENT);

		start(AppActivity.class);
		// The stub client connects and calls back before returning, so the success event is
		// already there.
		assertTrue(call("initFirebase", true).getAsBool());
		assertTrue(MyExtension.GOOGLE_API_CLIENT.isConnected());
		assertEquals("", lastEvent(ExConsts.GOOGLE_API_CONNECTION_SUCCESS));

		JSONObject config = new JSONObject(call("getFirebaseConfig").getAsString());
		// The test expects exactly 8 keys, each valued "app_" plus its key, which proves the
		// values came from AppActivity's resources.
		assertEquals(8, config.length());
		for (int i = 0; i < 8; i++)
			assertEquals("app_" + config.names().getString(i), config.getString(config.names().getString(i)));
	}

	@Test
	public void loggerLevelZeroSilencesTraces() {
		call("setLoggerLevel", 0);
		// Clearing after the level change means only initFirebase's output is checked.
		ShadowLog.clear();
		call("initFirebase", false);
		assertTrue(ShadowLog.getLogsForTag(ExConsts.ANE_NAME).isEmpty());

		call("setLoggerLevel", 2);
		call("initFirebase", false);
		assertFalse(ShadowLog.getLogsForTag(ExConsts.ANE_NAME).isEmpty());
	}

	@Test
	public void googleAvailabilityFollowsTheDevice() {
		call("checkGoogleAvailability");
		// "0" is the stub's SUCCESS; once the package is removed the availability stub returns
		// SERVICE_MISSING, "1".
		assertEquals("0", lastEvent(ExConsts.GOOGLE_AVAILABILITY));
		removePlayServices();
		call("checkGoogleAvailability");
		assertEquals("1", lastEvent(ExConsts.GOOGLE_AVAILABILITY));
	}

	@Test
	public void lifecycleConnectsAndDisconnects() {
		// STARTED and RESTARTED are expected to connect, and STOPPED to disconnect.
		state(ActivityState.STOPPED);
		assertFalse(call("isConnected").getAsBool());
		state(ActivityState.STARTED);
		assertTrue(call("isConnected").getAsBool());
		state(ActivityState.STOPPED);
		assertFalse(call("isConnected").getAsBool());
		state(ActivityState.RESTARTED);
		assertTrue(call("isConnected").getAsBool());

		// After an outside disconnect, the suspension callback must reconnect. The cast works
		// because the command object also implements the Play services callbacks.
		MyExtension.GOOGLE_API_CLIENT.disconnect();
		((GoogleApiClient.ConnectionCallbacks) AirRuntimeExample.command).onConnectionSuspended(1);
		assertTrue(call("isConnected").getAsBool());
	}

	@Test
	public void disposeGoogleApiDropsTheClient() {
		state(ActivityState.STARTED);
		call("disposeGoogleApi");
		assertNull(MyExtension.GOOGLE_API_CLIENT);
		assertFalse(call("isConnected").getAsBool());
	}

	@Test
	public void instanceIdAndTokens() {
		FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
		call("iid_getId");
		String id = lastEvent(ExConsts.IID_ID);
		// The stub caches the id, so a second call must report the same one.
		call("iid_getId");
		assertEquals(id, lastEvent(ExConsts.IID_ID));
		assertEquals(iid.getCreationTime(), call("iid_getCreationTime").getAsDouble(), 0);

		call("iid_getToken", "", "*");
		assertEquals(iid.getToken(), lastEvent(ExConsts.IID_TOKEN));
		call("iid_getToken", "1234", "FCM");
		String token = lastEvent(ExConsts.IID_TOKEN);
		call("iid_getToken", "1234", "FCM");
		assertEquals(token, lastEvent(ExConsts.IID_TOKEN));
		// Deleting removes the "1234/FCM" entry, so the next request makes a new UUID-based token.
		call("iid_deleteToken", "1234", "FCM");
		call("iid_getToken", "1234", "FCM");
		assertNotEquals(token, lastEvent(ExConsts.IID_TOKEN));

		// Clearing the id makes getId generate a new UUID.
		call("iid_deleteInstanceId");
		call("iid_getId");
		assertNotEquals(id, lastEvent(ExConsts.IID_ID));
	}

	@Test
	public void connectionFailureIsReportedOrResolved() {
		// Without Play services, connecting on STARTED fails with code 1 and no resolution, so a
		// failure event is dispatched.
		removePlayServices();
		state(ActivityState.STARTED);
		assertEquals("1", lastEvent(ExConsts.GOOGLE_API_CONNECTION_FAILURE));

		PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		GoogleApiClient.OnConnectionFailedListener listener = (GoogleApiClient.OnConnectionFailedListener) AirRuntimeExample.command;
		// With a resolution, the command is expected to start it under request code 50000.
		listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, resolution));
		assertEquals(50000, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// A cancelled result for 50000 must give the canceled event; lastEvent asserts the code.
		wrapper.onActivityResult(50000, Activity.RESULT_CANCELED, null);
		lastEvent(ExConsts.GOOGLE_API_CONNECTION_CANCELED);

		listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, resolution));
		AirRuntimeExample.installPlayServices(activity);
		// With Play services installed again, an OK result for 50000 must reconnect.
		wrapper.onActivityResult(50000, Activity.RESULT_OK, null);
		assertTrue(MyExtension.GOOGLE_API_CLIENT.isConnected());
	}

	@Test
	public void disposeDisconnectsAndStopsListening() {
		state(ActivityState.STARTED);
		GoogleApiClient client = MyExtension.GOOGLE_API_CLIENT;
		AirRuntimeExample.extension.dispose();
		assertFalse(client.isConnected());
		assertNull(MyExtension.GOOGLE_API_CLIENT);
		// No client may appear afterwards, which shows the state listener was removed.
		wrapper.onActivityStateChanged(ActivityState.STARTED);
		assertNull(MyExtension.GOOGLE_API_CLIENT);
	}
}
