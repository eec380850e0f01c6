/*
 * Builds one cart line from a JSON object and exposes its values, keeping most of them as the
 * strings the server sent. Fields read with getString are required, and a missing one makes the
 * constructor throw. The point, total_point and total_weight values are optional.
 */
package com.fenrono.app.android.shopclass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購物車產品
 * 
 */
public class CartProduct {

	private String id;
	private String thumbnail;
	private String name;
	// 重量
	private String weight;
	// 價錢
	private String price;
	// 數量
	private String quantity;
	// 總金額
	private double total;
	// 產品詳細資料
	private ProductDetail productDetail;
	// 積分
	private String point;

	/**
	 * Read with optInt, so it is 0 when total_point is absent.
	 */
	private int totalPoint;

	/**
	 * Read with optDouble without a default, so it is NaN when total_weight is absent.
	 */
	private double totalWeight;

	public CartProduct(JSONObject jo) throws JSONException {
		this.id = jo.getString("id");
		this.thumbnail = jo.getString("thumbnail");
		this.name = jo.getString("name");
		this.weight = jo.getString("weight");
		this.price = jo.getString("price");
		this.quantity = jo.getString("quantity");
		this.total = jo.getDouble("total");
		this.setPoint(jo.optString("point"));
		this.setTotalPoint(jo.optInt("total_point"));
		this.setTotalWeight(jo.optDouble("total_weight"));
	}

	public String getId() {
		return id;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getName() {
		return name;
	}

	public String getWeight() {
		return weight;
	}

	public String getPrice() {
		return price;
	}

	public String getQuantity() {
		return quantity;
	}

	public double getTotal() {
		return total;
	}

	public ProductDetail getProductDetail() {
		return productDetail;
	}

	public String getPoint() {
		return point;
	}

	/**
	 * Parses point as a whole number; an empty, missing or non-integer value such as "12.5" yields
	 * 0 instead of throwing.
	 */
	public int getPointValue() {
		try {
			return Integer.parseInt(this.point);
		} catch (Exception e) {
			return 0;
		}
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public int getTotalPoint() {
		return totalPoint;
	}

	public void setTotalPoint(int totalPoint) {
		this.totalPoint = totalPoint;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}
}
