// Stand-in for Google Play services' App Invite API (a device service; not on Maven Central).
package com.google.android.gms.appinvite;

public class AppInvite {
	public static final Object API = new Object();
}
