/*
 * Static helpers that each pass the Context to one UserKeeper getter and return its login ID, UID,
 * email or member name unchanged.
 */
package com.fenrono.app.android.blogclass;

import android.content.Context;

import com.fenrono.app.android.unit.UserKeeper;

public class User {
	
	public static String getUserName(Context c) {
		return UserKeeper.getLoginID(c);
	}
	
	public static String getUserID(Context c) {
		return UserKeeper.getUID(c);
	}
	
	public static String getEmail(Context c) {
		return UserKeeper.getEmail(c);
	}
	
	public static String getMemberName(Context c) {
		return UserKeeper.getMemberName(c);
	}

}
