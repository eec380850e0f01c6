/*
 * Shows cart products as ProductsView rows built with the fixed string "hkd". It extends the
 * platform BaseAdapter directly. A recycled row is reused only when its Product equals this
 * position's Product.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrono.app.android.shopclass.Product;
import com.fenrono.app.android.view.ProductsView;

import java.util.List;

public class CartProductsADT extends BaseAdapter {
	private Context context;
	private List<Product> listItems;

	public CartProductsADT(Context context, List<Product> listItems) {
		this.context = context;
		this.listItems = listItems;
	}

	public void setData(List<Product> listItems) {
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		// Needs a non-null list.
		return listItems.size();
	}

	@Override
	public Product getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Product item = listItems.get(position);
		ProductsView itemView;
		if (view != null) {
			itemView = (ProductsView) view;
			Product data = itemView.getData();
			// Relies on Product.equals; if that method is not overridden, this is an identity test
			// and only the very same object is reused.
			if (!data.equals(item)) {
				itemView.destroyView();
				itemView = new ProductsView(context, "hkd");
				itemView.setData(item);
			} else {
				itemView.reloadView();
			}
		} else {
			itemView = new ProductsView(context, "hkd");
			itemView.setData(item);
		}
		return itemView;
	}

}
