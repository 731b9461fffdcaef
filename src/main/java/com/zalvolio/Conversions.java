/*
 * Each helper wraps one FREObject getter or newObject factory in try/catch, so no exception leaves
 * it. The readers return boxed types so that a failure stays distinct from false or 0.
 */
package com.zalvolio;

import com.adobe.fre.FREObject;

/**
 * FREObject to Java and back; a value that can't be converted is traced and gives null.
 */
public class Conversions {
	/**
	 * A null obj throws NullPointerException inside the try, so it also ends as null rather than
	 * escaping.
	 */
	public static String AirToJava_String(FREObject obj) {
		try {
			return obj.getAsString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Callers that unbox this straight into a boolean will throw NullPointerException when the
	 * conversion failed.
	 */
	public static Boolean AirToJava_Boolean(FREObject obj) {
		try {
			return obj.getAsBool();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Integer AirToJava_Integer(FREObject obj) {
		try {
			return obj.getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static FREObject JavaToAir_Boolean(boolean value) {
		try {
			return FREObject.newObject(value);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static FREObject JavaToAir_String(String value) {
		try {
			return FREObject.newObject(value);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static FREObject JavaToAir_Double(double value) {
		try {
			return FREObject.newObject(value);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
