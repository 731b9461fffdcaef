// Stand-in for the Adobe AIR runtime's FREObject (the host; served nowhere): holds one value.
package com.adobe.fre;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) {
		return new FREObject(value);
	}

	/**
	 * A value of another type fails with ClassCastException here, not AIR's
	 * FRETypeMismatchException.
	 */
	public String getAsString() {
		return (String) value;
	}

	public boolean getAsBool() {
		return (Boolean) value;
	}

	public int getAsInt() {
		return (Integer) value;
	}

	public double getAsDouble() {
		return (Double) value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
