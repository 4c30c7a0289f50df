/*
 * Stand-in for Google Play services' availability result (a host program on the phone).
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
