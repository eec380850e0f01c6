package com.fenrono.app.android.dbclass;

/**
 * Public holder for a product's icon id, name and price text, all set by the one constructor.
 */
public class Product {
	public int productsicon;
	public String productsname;
	public String productsprice;

	public Product(int productsicon, String productsname, String productsprice) {
		this.productsicon = productsicon;
		this.productsname = productsname;
		this.productsprice = productsprice;
	}

}
