/*
 * Always returns the code "hkd", whatever any ShopCurrency instance currently holds.
 */
package com.fenrono.app.android.shopclass;

public class Currency {

	public static String getCurrency() {
		return "hkd";
	}
}
