// Stand-in for the maker's shared "dependency" extension, which can't be had. Its licence
// comparison always refuses: no licence id exists for this build.
package com.zalvolio.dependency.overrideAir;

import android.util.Log;

public class MyExtension {
	private static boolean aneLabIdCompared = false;

	public static void toTrace(String aneName, String className, String msg) {
		Log.i(aneName, className + ": " + msg);
	}

	public static boolean isAneLabIdAlreadyCompared() {
		return aneLabIdCompared;
	}

	public static boolean doesAneLabIdMatch() {
		aneLabIdCompared = true;
		return false;
	}
}
