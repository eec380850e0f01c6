/*
 * CreateInstance builds an order summary from a JSON object, and the other methods format parts of
 * it for display. optString turns each missing key into "". The product_list and product_amount
 * arrays are paired by index into entries such as "Shirt x2". The display helpers rely on
 * CreateInstance having filled the fields.
 */
package com.fenrono.app.android.dbclass;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistory extends BaseClass {
    public String orderNO;
    public String paymentAmount;
    public String orderCurrency;
    public String orderStatus;
    public String orderDate;
    public String taxonomy;
    private String orderPostalCode;

    private String[] products;

    public static OrderHistory CreateInstance(JSONObject jsonObject){
        OrderHistory order = new OrderHistory();

        order.orderNO = jsonObject.optString("order_no");
        order.paymentAmount = jsonObject.optString("payment_amount");
        order.orderCurrency = jsonObject.optString("order_currency");
        order.orderStatus = jsonObject.optString("order_status");
        order.orderDate = jsonObject.optString("order_date");
        order.taxonomy = jsonObject.optString("taxonomy");
        order.orderPostalCode = jsonObject.optString("order_post_code");

        JSONArray tmp_array_product = jsonObject.optJSONArray("product_list");
        JSONArray tmp_array_amount = jsonObject.optJSONArray("product_amount");

        if (tmp_array_product == null || tmp_array_product.length() == 0) {
            order.products = new String[0];
        } else {
            order.products = new String[tmp_array_product.length()];
            for (int i = 0; i < tmp_array_product.length(); i++) {
                // If product_amount is absent, optString on the null array throws and amount stays
                // "1". If the array is present but shorter, optString returns "" and the entry
                // ends in " x".
                String amount = "1";
                try {
                    amount = tmp_array_amount.optString(i);
                } catch (Exception e) {

                }
                order.products[i] = tmp_array_product.optString(i) + " x" + amount;
            }
        }

        return order;
    }

    public String getOrderPostalCode() {
        String address = "";
        // The literal text "null" from the server is treated the same as no postal code.
        if (orderPostalCode != null && orderPostalCode.length() != 0 && !orderPostalCode.equals("null")) {
            return orderPostalCode;
        }
        return address;
    }

    public String displayOrderDate() {
        // Drops the last three characters, e.g. "12:30:45" becomes "12:30"; strings shorter than
        // three characters come back unchanged.
        return orderDate.length() < 3 ? orderDate : orderDate.substring(0, orderDate.length() - 3);
    }

    public String displayOrderCurrency() {
        return orderCurrency.toUpperCase();
    }

    /**
     * Never returns null, so callers can iterate the result directly.
     */
    public String[] getProducts() {
        if (products == null) {
            return new String[0];
        } else {
            return products;
        }
    }
}
