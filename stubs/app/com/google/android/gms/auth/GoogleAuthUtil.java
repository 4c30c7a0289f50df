/*
 * Stand-in for Google Play services' account tokens (a sign-in service that can't be had here).
 * No token is ever granted.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

	public static String getToken(Context context, String account_name, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		throw new GoogleAuthException("No Google sign-in service: no token for " + account_name);
	}
}
