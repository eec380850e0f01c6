/*
 * Builds a product listing item from JSON, keeping prices and stock as strings. It can be linked
 * later to a ProductDetail, whose name then takes precedence. The no-argument constructor leaves
 * every field at its default.
 */
package com.fenrono.app.android.shopclass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 產品
 * 
 */
public class Product {

	private String id;
	private String name;
	private String price;
	// 庫存
	private String get_stock_quantity;
	private boolean is_in_stock;
	private String regular_price;
	// 積分
	private String point;
	private String feature_image;
	private boolean shortsupply;
	private String type;
	private ProductDetail productDetail;

	/**
	 * Raw non_member_price text for display, empty when the key is absent.
	 */
	private String displayNonMemberPrice;
	/**
	 * Numeric form of non_member_price; 0 when absent or not a number.
	 */
	private double nonMemberPrice;

	public Product() {
	}

	public Product(JSONObject jo) throws JSONException {
		this.id = jo.getString("id");
		this.name = jo.getString("name");
		this.price = jo.getString("price");
		// The server may send the stock as text or as an integer; integers are turned into text,
		// and any other type, such as a decimal, leaves the field null.
		if (jo.get("get_stock_quantity") instanceof String) {
			this.get_stock_quantity = jo.getString("get_stock_quantity");
		} else if (jo.get("get_stock_quantity") instanceof Integer) {
			this.get_stock_quantity = String.valueOf(jo.getInt("get_stock_quantity"));
		}
		this.is_in_stock = jo.getBoolean("is_in_stock");
		this.regular_price = jo.getString("regular_price");
		this.point = jo.getString("point");
		this.feature_image = jo.getString("feature_image");
		this.shortsupply = jo.getBoolean("shortsupply");
		this.type = jo.getString("type");
		// optDouble also converts numeric strings, so "88.5" becomes 88.5.
		this.nonMemberPrice = jo.optDouble("non_member_price", 0);
		this.displayNonMemberPrice = jo.optString("non_member_price");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		// Once setProductDetail has supplied a detail, its product name replaces the name from the
		// listing JSON.
		return productDetail != null ? productDetail.getProduct_name() : name;
	}

	public String getPrice() {
		return price;
	}

	public String getGet_stock_quantity() {
		return get_stock_quantity;
	}

	public boolean isIs_in_stock() {
		return is_in_stock;
	}

	public String getRegular_price() {
		return regular_price;
	}

	public String getPoint() {
		return point;
	}

	public String getFeature_image() {
		return feature_image;
	}

	public boolean isShortsupply() {
		return shortsupply;
	}

	public String getType() {
		return type;
	}

	public ProductDetail getProductDetail() {
		return productDetail;
	}

	public void setProductDetail(ProductDetail productDetail) {
		this.productDetail = productDetail;
	}

	public double getNonMemberPrice() {
		return nonMemberPrice;
	}

	public void setNonMemberPrice(double nonMemberPrice) {
		this.nonMemberPrice = nonMemberPrice;
	}

	public String displayNonMemberPrice() {
		return displayNonMemberPrice;
	}

	public void setDisplayNonMemberPrice(String displayNonMemberPrice) {
		this.displayNonMemberPrice = displayNonMemberPrice;
	}

}
