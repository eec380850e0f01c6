/*
 * Builds a product's full detail from JSON, cleaning the description and image list on the way in
 * and converting the weight unit on the way out. Required keys throw when missing; images and
 * non_member_price are optional.
 */
package com.fenrono.app.android.shopclass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 產品詳細
public class ProductDetail {
	private String product_id;
	private String product_name;
	private String content;
	private ArrayList<String> images;
	private String product_no;
	private String price;
	private String regular_price;
	private int get_total_stock;
	private String get_weight;
	private boolean is_in_stock;
	private String point;
	private String non_member_price;

	public ProductDetail(JSONObject jo) throws JSONException {
		this.product_id = jo.getString("product_id");
		this.product_name = jo.getString("product_name");
		// Strips anything shaped like a tag, so "<p>Fresh</p>" becomes "Fresh"; entities such as
		// &amp; stay as they are.
		this.content = jo.getString("content").replaceAll("<[^>]*>", "");
		// Without an images key the list is empty rather than null, so callers can iterate it
		// directly.
		if (jo.has("images")) {
			JSONArray images = jo.getJSONArray("images");
			this.images = new ArrayList<String>();
			for (int i = 0; i < images.length(); i++) {
				this.images.add(images.getString(i));
			}
		} else {
			this.images = new ArrayList<String>();
		}
		this.product_no = jo.getString("product_no");
		this.price = jo.getString("price");
		this.regular_price = jo.getString("regular_price");
		this.get_total_stock = jo.getInt("get_total_stock");
		this.get_weight = jo.getString("get_weight");
		this.is_in_stock = jo.getBoolean("is_in_stock");
		this.point = jo.getString("point");
		// Defaults to the string "0" when the key is absent.
		this.setNon_member_price(jo.optString("non_member_price", "0"));
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public String getProduct_no() {
		return product_no;
	}

	public String getPrice() {
		return price;
	}

	public String getRegular_price() {
		return regular_price;
	}

	public int getGet_total_stock() {
		return get_total_stock;
	}

	public String getGet_weight() {
		// Swaps the Chinese gram unit for "g", so "500克" becomes "500g"; if the call throws, the
		// raw value is returned.
		try {
			return get_weight.replace("克", "g");
		} catch (Exception e) {
			return get_weight;
		}
	}

	public boolean isIs_in_stock() {
		return is_in_stock;
	}

	public String getPoint() {
		return point;
	}

	public String getNon_member_price() {
		return non_member_price;
	}

	public void setNon_member_price(String non_member_price) {
		this.non_member_price = non_member_price;
	}

}
