/*
 * Adapts a non-null list of products into ProductsView rows and passes each new row the currency
 * string. A recycled row is reused only when its product is equal to the new one and is otherwise
 * replaced.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrono.app.android.shopclass.Product;
import com.fenrono.app.android.view.ProductsView;

import java.util.List;

public class ProductsADT extends BaseAdapter
{
    private List< Product > listItems;
    private Context context;
    /**
     * Null when the two-argument constructor is used; it is passed unchanged to each ProductsView.
     */
    private String currency;

    public ProductsADT(Context context, List< Product > listItems, String currency)
    {
        this.context = context;
        this.listItems = listItems;
        this.currency = currency;
    }

    public ProductsADT(Context context, List< Product > listItems)
    {
        this.context = context;
        this.listItems = listItems;
    }

    public void setData(List< Product > listItems)
    {
        // Replaces the reference only; notifyDataSetChanged must follow.
        this.listItems = listItems;
    }

    @Override
    public int getCount()
    {
        return listItems.size();
    }

    @Override
    public Product getItem(int position)
    {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Product insItem = listItems.get(position);
        ProductsView insView;

        if (convertView != null)
        {
            insView = (ProductsView) convertView;

            // Uses Product.equals rather than an ID. If equals is not overridden, only the very
            // same object counts as a match and any other product makes a fresh view.
            if (!insView.getData().equals(insItem))
            {
                insView.destroyView();
                insView = new ProductsView(context, currency);
                insView.setData(insItem);
            } else
            {
                insView.reloadView();
            }
        } else
        {
            insView = new ProductsView(context, currency);
            insView.setData(insItem);
        }

        return insView;
    }
}
