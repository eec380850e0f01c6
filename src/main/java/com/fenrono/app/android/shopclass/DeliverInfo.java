/*
 * Holds the delivery and contact details a user picks, set through public fields, and renders them
 * as JSON or as a shipping method name.
 */
package com.fenrono.app.android.shopclass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送貨方式及送貨資料
 * 
 */
public class DeliverInfo {

	public int shippingMethod;
	public int shippingInfo;
	public int shippingAddressChoice;
	public String region;
	public String shippingAddress;
	public String postalCode;
	public String salutation;
	public String contactName;
	public String contactPhone;
	public String email;
	public int isPointCart;

	public String getShippingMethodName() {
		// Codes 1 and 2 both map to "localcourier"; any code outside 1 to 5 gives an empty string.
		switch (shippingMethod) {
		case 1:
		case 2:
			return "localcourier";
		case 3:
			return "airmail";
		case 4:
			return "speedpost";
		case 5:
			return "sfexpress";
		default:
			return "";
		}
	}

	public String getRegion() {
		// Null and empty both give an empty string, so the result is never null.
		if (this.region == null || this.region.length() == 0) {
			return "";
		} else {
			return this.region;
		}
	}

	public JSONObject toJson() {
		// Null fields are left out, since JSONObject.put with null removes the key; after a
		// JSONException the partly filled object is still returned.
		JSONObject jo = new JSONObject();
		try {
			jo.put("shippingMethod", shippingMethod);
			jo.put("shippingInfo", shippingInfo);
			jo.put("shippingAddressChoice", shippingAddressChoice);
			jo.put("region", region);
			jo.put("shippingAddress", shippingAddress);
			jo.put("postalCode", postalCode);
			jo.put("salutation", salutation);
			jo.put("contactName", contactName);
			jo.put("contactPhone", contactPhone);
			jo.put("email", email);
			jo.put("isPointCart", isPointCart);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
