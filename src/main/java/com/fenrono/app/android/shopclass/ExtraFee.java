/*
 * Reads the delivery fee and supplier charge from a JSON object as strings; the constructor throws
 * if either key is missing.
 */
package com.fenrono.app.android.shopclass;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraFee {
	private String delivery_fee;
	private String supplier_charge;

	public ExtraFee(JSONObject jo) throws JSONException {
		this.delivery_fee = jo.getString("delivery_fee");
		this.supplier_charge = jo.getString("supplier_charge");
	}

	public String getDelivery_fee() {
		return delivery_fee;
	}

	public String getSupplier_charge() {
		return supplier_charge;
	}

}
