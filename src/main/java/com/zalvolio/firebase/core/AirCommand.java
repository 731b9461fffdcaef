/*
 * Serves every ActionScript call of the extension through one entry point: call reads a command
 * name from the first argument, maps it to a constant of the commands enum and runs the matching
 * branch, returning an FREObject or null. Instance ID work runs in AsyncTasks whose results reach
 * ActionScript as status events on MyExtension.AS3_CONTEXT. The Google API client lives in the
 * static MyExtension.GOOGLE_API_CLIENT: connectToGoogleApi creates it lazily, it connects and
 * disconnects as the activity starts and stops, and disposeGoogleApi clears it. A connection
 * failure that has a resolution launches it with request code 50000, and onActivityResult,
 * matching that code, reconnects or reports the cancel.
 */
package com.zalvolio.firebase.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalvolio.Conversions;

import java.io.IOException;

import nativeTestFirebaseCore.ExConsts;

import org.json.JSONException;
import org.json.JSONObject;

public class AirCommand implements FREFunction, ActivityResultCallback, StateChangeCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	// if was called
	private boolean isDialogCalled = false;

	// if clicked by user
	private boolean isDialogClicked = false;

	/**
	 * The constructor registers this instance with the wrapper for activity results and state
	 * changes.
	 */
	private AndroidActivityWrapper _aaw;
	/**
	 * Set anew on every call from the FREContext; the demo dialog, the client builder and the
	 * resolution intent all use it.
	 */
	private Activity _activity;
	/**
	 * Fetched lazily by checkGoogleAvailability and reset to null by disposeGoogleApi.
	 */
	private GoogleApiAvailability _googleAvailability;


	/**
	 * True while a resolution started in onConnectionFailed is open, so further failures are
	 * ignored until onActivityResult or a fresh connect attempt clears it.
	 */
	private boolean _isResolvingConnectionFailure = false;
	/**
	 * Kept only until disposeGoogleApi; the built client itself is stored in MyExtension.
	 */
	private GoogleApiClient.Builder _clientBuilder;

	/**
	 * Constant names must match the command strings sent from ActionScript exactly, because call
	 * looks them up with valueOf, which throws IllegalArgumentException for any other string.
	 */
	private enum commands {
		isTestVersion, initFirebase, getFirebaseConfig, setLoggerLevel, checkGoogleAvailability, isConnected, disposeGoogleApi, iid_deleteInstanceId, iid_deleteToken, iid_getCreationTime, iid_getId, iid_getToken
	}

	public AirCommand() {
		_aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();

		// let's listen for activity results and state changes
		_aaw.addActivityResultListener(this);
		_aaw.addActivityStateChangeListner(this);
	}

	/**
	 * Shows the non-cancelable notice only when the id has not been compared yet and does not
	 * match; pressing OK dismisses it and sets isDialogClicked.
	 */
	private void showTestVersionDialog() {
		// if the aneId was already compared, don't do anything
		if(com.zalvolio.dependency.overrideAir.MyExtension.isAneLabIdAlreadyCompared()){
			return;
		}

		// if the aneId matches, don't do anything
		if(com.zalvolio.dependency.overrideAir.MyExtension.doesAneLabIdMatch()){
			return;
		}

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_activity);
		dialogBuilder.setTitle("This is a DEMO");
		dialogBuilder.setMessage("You are using the demo license of ExampleVendor Products.");
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				isDialogClicked = true;
			}
		});

		AlertDialog myAlert = dialogBuilder.create();
		myAlert.show();

		isDialogCalled = true;
	}

	/**
	 * Only initFirebase, getFirebaseConfig, isConnected and iid_getCreationTime set a result;
	 * every other command returns null and may answer later through a status event. args[1] and
	 * args[2] are read only by commands that take parameters.
	 */
	public FREObject call(FREContext context, FREObject[] args) {
		String command = Conversions.AirToJava_String(args[0]);
		FREObject result = null;
		// Captured before the switch so every branch, and callbacks that run later, use the
		// current activity.
		_activity = context.getActivity();

		switch (commands.valueOf(command)) {
			case isTestVersion:
				showTestVersionDialog();
				break;

			case initFirebase:
				result = Conversions.JavaToAir_Boolean(initFirebase(Conversions.AirToJava_Boolean(args[1])));
				break;

			case getFirebaseConfig:
				// Collects the Firebase resource strings into one JSON object keyed by resource
				// name; if a put throws, the partly filled object is still returned as a string.
				JSONObject obj = new JSONObject();
				try {
					Resources res = context.getActivity().getApplicationContext().getResources();
					obj.put("google_api_key", res.getString(R.string.google_api_key));
					obj.put("gcm_defaultSenderId", res.getString(R.string.gcm_defaultSenderId));
					obj.put("default_web_client_id", res.getString(R.string.default_web_client_id));
					obj.put("firebase_database_url", res.getString(R.string.firebase_database_url));
					obj.put("google_app_id", res.getString(R.string.google_app_id));
					obj.put("google_crash_reporting_api_key", res.getString(R.string.google_crash_reporting_api_key));
					obj.put("google_storage_bucket", res.getString(R.string.google_storage_bucket));
					obj.put("project_id", res.getString(R.string.project_id));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				result = Conversions.JavaToAir_String(obj.toString());
				break;

			case setLoggerLevel:
				// Any value above 0 turns on toTrace output; 0 or below silences it.
				MyExtension.GLOBAL_LOGGER_LEVEL = Conversions.AirToJava_Integer(args[1]);
				break;

			case checkGoogleAvailability:
				if (_googleAvailability == null)
					_googleAvailability = GoogleApiAvailability.getInstance();

				// Sends the availability code as text, for example "0" for
				// ConnectionResult.SUCCESS, as a status event rather than as the return value.
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.GOOGLE_AVAILABILITY, _googleAvailability.isGooglePlayServicesAvailable(_activity) + "");
				break;

			case isConnected:
				// False if the client was never created or was disposed.
				result = Conversions.JavaToAir_Boolean(MyExtension.GOOGLE_API_CLIENT != null && MyExtension.GOOGLE_API_CLIENT.isConnected());
				break;

			case disposeGoogleApi:
				disposeGoogleApi();
				break;

			case iid_deleteInstanceId:
				// Deletion does network I/O, so it runs off the main thread; an IOException is
				// only traced.
				new deleteIidTask().execute();
				break;

			case iid_deleteToken:
				iid_deleteToken(Conversions.AirToJava_String(args[1]), Conversions.AirToJava_String(args[2]));
				break;

			case iid_getCreationTime:
				result = Conversions.JavaToAir_Double(iid_getCreationTime());
				break;

			case iid_getId:
				iid_getId();
				break;

			case iid_getToken:
				iid_getToken(Conversions.AirToJava_String(args[1]), Conversions.AirToJava_String(args[2]));
				break;
		}

		return result;
	}

	private class deleteIidTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				FirebaseInstanceId.getInstance().deleteInstanceId();
			} catch (IOException e) {
				toTrace("IOException: " + e.getMessage());
			}

			return null;
		}
	}

	/**
	 * Only forwards to getTokenTask; the token arrives later as an IID_TOKEN event.
	 */
	private void iid_getToken(String authorizedEntity, String scope) {
		toTrace("iid_getToken");
		new getTokenTask().execute(authorizedEntity, scope);
	}

	private class getTokenTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String authorizedEntity = params[0];
			String scope = params[1];

			toTrace("getTokenTask, doInBackground");
			toTrace("getTokenTask, authorizedEntity: " + authorizedEntity);
			toTrace("getTokenTask, scope: " + scope);

			// no authorized entity given: fall back to the default token
			if (authorizedEntity.length() < 1) {
				toTrace("iid token received");
				// The no-argument getToken may return null when no token exists yet; onPostExecute
				// then dispatches nothing.
				return FirebaseInstanceId.getInstance().getToken();
			} else {
				try {
					String token = FirebaseInstanceId.getInstance().getToken(authorizedEntity, scope);
					toTrace("iid token received");
					return token;
				} catch (IOException e) {
					toTrace(e.getMessage());
					// With an empty string ActionScript still receives an IID_TOKEN event,
					// carrying "" instead of a token.
					return "";
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// onPostExecute runs on the main thread, so the event is dispatched from there.
			if (result != null) {
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.IID_TOKEN, result);
			}
		}
	}

	private void iid_getId() {
		new getIdTask().execute();
	}

	/**
	 * Reads the instance id off the main thread and posts it as an IID_ID event, or traces when it
	 * is null.
	 */
	private class getIdTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return FirebaseInstanceId.getInstance().getId();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.IID_ID, result);
			} else {
				toTrace("getIdTask $result is null");
			}
		}
	}

	/**
	 * Runs synchronously on the calling thread; the long millisecond timestamp widens to double to
	 * fit the AIR Number type.
	 */
	private double iid_getCreationTime() {
		return FirebaseInstanceId.getInstance().getCreationTime();
	}

	private void iid_deleteToken(String authorizedEntity, String scope) {
		new deleteTokenTask().execute(authorizedEntity, scope);
	}

	/**
	 * Expects params[0] as the authorized entity and params[1] as the scope, in that order; an
	 * IOException is only traced.
	 */
	private class deleteTokenTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String authorizedEntity = params[0];
			String scope = params[1];

			try {
				FirebaseInstanceId.getInstance().deleteToken(authorizedEntity, scope);
			} catch (IOException e) {
				toTrace("deleteTokenTask: " + e.getMessage());
			}

			return null;
		}
	}

	/**
	 * Returns false without connecting when google_api_key still reads "placeHolder"; otherwise
	 * returns true at once. With prepareForDynamicLinks the Google API connection is only started
	 * here, and its outcome comes later as a success or failure event.
	 */
	private boolean initFirebase(boolean prepareForDynamicLinks) {
		toTrace("command:initFirebase");
		if (_activity.getApplicationContext().getResources().getString(R.string.google_api_key).equals("placeHolder")) {
			toTrace("initFirebase > did not initialize");
			return false;
		}

		toTrace("initFirebase > passed the initial initialization");
		if (prepareForDynamicLinks) {
			toTrace("initFirebase > should also prepare for dynamic links");
			connectToGoogleApi(false);
		}

		toTrace("initFirebase > initialization completed");
		return true;
	}

	/**
	 * Builds the shared client with the AppInvite API on first use, registering this instance for
	 * its callbacks. It connects only when clearDefault is set or the client is neither connecting
	 * nor connected, so repeated calls from state changes don't restart a pending connect;
	 * clearDefault instead drops the chosen account and reconnects.
	 */
	private void connectToGoogleApi(boolean clearDefault) {
		toTrace("connectToGoogleApi > Connecting to google API");
		if (MyExtension.GOOGLE_API_CLIENT == null) {
			toTrace("connectToGoogleApi > Creating a new Google API client");

			// Create an instance of GoogleAPIClient.
			_clientBuilder = new GoogleApiClient.Builder(_activity);

			_clientBuilder.addConnectionCallbacks(this);
			_clientBuilder.addOnConnectionFailedListener(this);

			// App invite
			_clientBuilder.addApi(AppInvite.API);

			MyExtension.GOOGLE_API_CLIENT = _clientBuilder.build();

			toTrace("connectToGoogleApi > Created a new Google API client");
		}

		if (clearDefault || (!MyExtension.GOOGLE_API_CLIENT.isConnecting() && !MyExtension.GOOGLE_API_CLIENT.isConnected())) {
			// A fresh attempt resets the flag so that a new failure can start its own resolution.
			_isResolvingConnectionFailure = false;

			if(clearDefault)
				MyExtension.GOOGLE_API_CLIENT.clearDefaultAccountAndReconnect();
			else
				MyExtension.GOOGLE_API_CLIENT.connect();

			toTrace("connectToGoogleApi > called GOOGLE_API_CLIENT.connect()");
		}
	}

	/**
	 * Does nothing unless the client exists and is connected.
	 */
	private void disconnectFromGoogleApi() {
		if (MyExtension.GOOGLE_API_CLIENT != null && MyExtension.GOOGLE_API_CLIENT.isConnected()) {
			toTrace("disconnectFromGoogleApi");

			MyExtension.GOOGLE_API_CLIENT.disconnect();
		}
	}

	/**
	 * Unregisters this instance before nulling the shared client so the old client no longer calls
	 * back here; the next connectToGoogleApi builds a new one.
	 */
	private void disposeGoogleApi() {
		if (MyExtension.GOOGLE_API_CLIENT != null) {
			disconnectFromGoogleApi();

			MyExtension.GOOGLE_API_CLIENT.unregisterConnectionCallbacks(this);
			MyExtension.GOOGLE_API_CLIENT.unregisterConnectionFailedListener(this);

			MyExtension.GOOGLE_API_CLIENT = null;
			_clientBuilder = null;
			_googleAvailability = null;

			toTrace("disposeGoogleApi");
		}
	}

	/**
	 * Request codes other than 50000 are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result of the resolution started in onConnectionFailed
		if(requestCode == 50000){
			_isResolvingConnectionFailure = false;
			if (resultCode == Activity.RESULT_OK) {
				toTrace("onActivityResult > requestCode = " + requestCode + " resultCode = RESULT_OK");

				// Skips connecting when the client is already connecting or connected again.
				if( !MyExtension.GOOGLE_API_CLIENT.isConnecting() && ! MyExtension.GOOGLE_API_CLIENT.isConnected()){
					connectToGoogleApi(false);
				}
			}else if (resultCode == Activity.RESULT_CANCELED ) {
				toTrace("onActivityResult > requestCode = " + requestCode + " resultCode = RESULT_CANCELED");
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.GOOGLE_API_CONNECTION_CANCELED, "The user canceled the connection to GoogleApiClient");
			}
		}
	}

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState activityState) {
		// STARTED and RESTARTED both connect and STOPPED disconnects, so the connection follows
		// the visible activity; other states leave it unchanged.
		switch (activityState) {
			case STARTED:
				connectToGoogleApi(false);
				break;

			case RESTARTED:
				connectToGoogleApi(false);
				break;

			case STOPPED:
				disconnectFromGoogleApi();
				break;

			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {

	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		toTrace("onConnected > GOOGLE_API_CONNECTION_SUCCESS");
		// The event carries an empty string as its level.
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.GOOGLE_API_CONNECTION_SUCCESS, "");
	}


	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnecting goes through connectToGoogleApi, which skips connect if the client is
		// already connecting again.
		toTrace("onConnectionSuspended");
		// Try to reconnect
		connectToGoogleApi(false);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// A resolution screen is already open; its result arrives in onActivityResult.
		if (_isResolvingConnectionFailure) {
			// already resolving
			toTrace("onConnectionFailed(): already resolving");
			return;
		}

		if (connectionResult.hasResolution()) {
			toTrace("onConnectionFailed(): Trying to resolve the problem first");

			try {
				// 50000 is the request code onActivityResult matches; the flag is set only after
				// the launch did not throw.
				connectionResult.startResolutionForResult(_activity, 50000);
				_isResolvingConnectionFailure = true;
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent, reconnect.
				connectToGoogleApi(false);
			}
		} else {
			toTrace("onConnectionFailed(): and we can't resolve it");
			// Sends the numeric error code as text, since it cannot be resolved here.
			MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.GOOGLE_API_CONNECTION_FAILURE, connectionResult.getErrorCode() + "");
		}
	}

	/**
	 * Adds the extension name and this class's simple name to every message.
	 */
	private void toTrace(String msg){
		// level 0 silences the extension's traces
		if (MyExtension.GLOBAL_LOGGER_LEVEL > 0)
			com.zalvolio.dependency.overrideAir.MyExtension.toTrace(ExConsts.ANE_NAME, getClass().getSimpleName(), msg);
	}
}
