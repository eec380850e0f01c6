/*
 * Holds a registration reply; isSuccess is true only when status reads "success", ignoring case.
 */
package com.fenrono.app.android.model;

import java.util.HashMap;

public class Register {
	public String status = "";
	public String html;
	public String error;
	public HashMap<String, String> post_data;

	public boolean isSuccess() {
		return "success".equalsIgnoreCase(this.status);
	}
}
