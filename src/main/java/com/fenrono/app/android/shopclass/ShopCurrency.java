/*
 * Tracks the selected currency as one of two codes, starting at HKD; changeCurrency flips it, and
 * getOpposite names the other code without changing the state.
 */
package com.fenrono.app.android.shopclass;

public class ShopCurrency {

	public static final String HKD = "hkd";

	public static final String USD = "usd";

	private String curCurrency = HKD;

	public void changeCurrency(){
		if(curCurrency.equals(HKD)){
			curCurrency = USD;
		} else {
			curCurrency = HKD;
		}
	}
	
	public String getCurrency() {
		return this.curCurrency;
	}

	public String getCurrencySymbol() {
		if (this.curCurrency.equals(HKD)) {
			return HKD.toUpperCase();
		} else {
			return USD.toUpperCase();
		}
	}
	
	public String getOpposite() {
		if (this.curCurrency.equals(HKD)) {
			return USD;
		} else {
			return HKD;
		}
	}
}
