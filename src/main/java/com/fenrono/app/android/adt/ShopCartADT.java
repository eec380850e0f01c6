/*
 * Holds every cart line and shows only the point lines or only the cash lines, chosen through its
 * Filter. A line with a point value above 0 is a point line, and a line with 0 is a cash line.
 * originalItems keeps all lines and feeds the totals and emptyCart. listItems is the visible,
 * filtered subset and stays null until the first filter run publishes results. Callers must
 * therefore call getFilter().filter with CART_TYPE_POINT or CART_TYPE_CASH before any rows appear,
 * and again after setData or emptyCart.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.shopclass.CartProduct;
import com.fenrono.app.android.view.CartProductsView;

import java.util.ArrayList;
import java.util.List;

public class ShopCartADT extends BaseAdapter implements Filterable
{
    public static final String CART_TYPE_POINT = "CART_TYPE_POINT";
    public static final String CART_TYPE_CASH = "CART_TYPE_CASH";

    /**
     * The filtered list behind getCount and getView. It is a separate list built by the filter, so
     * clearing it never touches originalItems.
     */
    private List< CartProduct > listItems;
    private List< CartProduct > originalItems;
    private Context context;
    private String currency;
    /**
     * Updated on every filter run to the last constraint used.
     */
    private String cartType = CART_TYPE_CASH;

    private CustomFilter mFilter;
    private Fragment mFragment;
    
    /**
     * Only originalItems is set here, so the adapter shows zero rows until the filter runs.
     */
    public ShopCartADT(Context context, List< CartProduct > listItems, String currency, Fragment fragment)
    {
        this.context = context;
        this.originalItems = listItems;
        this.currency = currency;
        this.mFragment = fragment;
    }

    public void setData(List< CartProduct > listItems)
    {
        this.originalItems = listItems;
        // Clears the visible rows so that stale lines are not shown until the filter runs again on
        // the new data.
        if (this.listItems != null) this.listItems.clear();
    }

    /**
     * Removes every line of the given type from originalItems. For example, with point values 0, 5
     * and 0, CASH removes the two zero lines and leaves the point line. Any exception, such as a
     * null list, is swallowed and leaves the cart unchanged.
     */
    public void emptyCart(String cartType)
    {
        if (listItems != null) listItems.clear();
        try
        {
            List< CartProduct > tmp = new ArrayList< CartProduct >();

            for (CartProduct cp : originalItems)
            {
                if (cartType.equals(CART_TYPE_POINT) && cp.getPointValue() > 0)
                {
                    tmp.add(cp);
                } else
                {
                    if (cartType.equals(CART_TYPE_CASH) && cp.getPointValue() == 0)
                    {
                        tmp.add(cp);
                    }
                }
            }

            // The matches are collected first and removed afterwards, because removing items while
            // looping over them would throw ConcurrentModificationException.
            originalItems.removeAll(tmp);
        } catch (Exception e)
        {

        }
    }

    /**
     * Adds up getTotal for the lines of one type; an unknown type gives 0. For example, cash lines
     * with totals 20.0 and 15.5 give 35.5. A null list is caught and returns 0.
     */
    public double getCartTotalAmount(String cartType)
    {
        double total = 0;

        try
        {
            for (CartProduct cp : originalItems)
            {
                if (cartType.equals(CART_TYPE_POINT) && cp.getPointValue() > 0)
                {
                    total += cp.getTotal();
                } else
                {
                    if (cartType.equals(CART_TYPE_CASH) && cp.getPointValue() == 0)
                    {
                        total += cp.getTotal();
                    }
                }
            }
        } catch (Exception e)
        {

        }


        return total;
    }

    /**
     * Adds up getTotalPoint over every point line, whatever the current filter is.
     */
    public int getTotalPoint()
    {
        int total = 0;
        try
        {
            for (CartProduct cp : originalItems)
            {
                if (cp.getPointValue() > 0)
                {
                    total += cp.getTotalPoint();
                }
            }
        } catch (Exception e)
        {

        }

        return total;
    }

    /**
     * Same split as getCartTotalAmount, but it adds up the weights of the lines.
     */
    public double getCartTotalWeight(String cartType)
    {
        double totalWeight = 0;

        try
        {
            for (CartProduct cp : originalItems)
            {
                if (cartType.equals(CART_TYPE_POINT) && cp.getPointValue() > 0)
                {
                    totalWeight += cp.getTotalWeight();
                } else
                {
                    if (cartType.equals(CART_TYPE_CASH) && cp.getPointValue() == 0)
                    {
                        totalWeight += cp.getTotalWeight();
                    }
                }
            }
        } catch (Exception e)
        {

        }


        return totalWeight;
    }

    /**
     * Looks only at the visible lines. It is true when nothing has been filtered yet, or when any
     * quantity is not a whole number. For example, "3" passes and "abc" marks the cart as out of
     * stock. The loop stops at the first such line.
     */
    public boolean isProductsOutOfStock()
    {
        boolean bln_outofstock = false;

        if (listItems == null) {
            bln_outofstock = true;
        } else {
            for (CartProduct prod : listItems)
            {
                try
                {
                    Integer.parseInt(prod.getQuantity());
                } catch (Exception e)
                {
                    bln_outofstock = true;

                    break;
                }

            }
        }


        return bln_outofstock;
    }

    @Override
    public int getCount()
    {
        // Zero until the first filter run publishes results.
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public CartProduct getItem(int position)
    {
        // Reads the filtered list, so positions refer to visible rows, not to originalItems.
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CartProduct insItem = listItems.get(position);
        CartProductsView insView;

        if (convertView != null)
        {
            insView = (CartProductsView) convertView;

            // Compared with CartProduct.equals; a line that does not match gets a fresh
            // CartProductsView tied to the hosting fragment.
            if (!insView.getData().equals(insItem))
            {
                insView.destroyView();
                insView = new CartProductsView(context, mFragment);
                insView.setData(insItem);
            } else
            {
                insView.reloadView();
            }
        } else
        {
            insView = new CartProductsView(context, mFragment);
            insView.setData(insItem);
        }

        return insView;
    }

    @Override
    public Filter getFilter() {
        // Created lazily on first request, then reused for every later request.
        if (mFilter == null)
        {
            mFilter = new CustomFilter();
        }
        return mFilter;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint must be a cart type; it is also stored in cartType. Filter runs this
            // step on a worker thread.
            cartType = constraint.toString();
            FilterResults results = new FilterResults();
            List< CartProduct > filterList = new ArrayList< CartProduct >();

            // Before any data is set, the result is an empty list rather than an error.
            if (originalItems != null)
            {
                for (CartProduct cp : originalItems)
                {
                    if (cartType.equals(CART_TYPE_POINT) && cp.getPointValue() > 0)
                    {
                        filterList.add(cp);
                    } else
                    {
                        if (cartType.equals(CART_TYPE_CASH) && cp.getPointValue() == 0)
                        {
                            filterList.add(cp);
                        }
                    }
                }
            }

            results.values = filterList;
            results.count = filterList.size();
            return results;
        }


        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results)
        {
            // Runs on the main thread. Replacing listItems and then notifying makes the list
            // redraw with only the matching lines.
            if (results != null)
            {
                List< CartProduct > filterList = (List< CartProduct >) results.values;
                listItems = filterList;
            }
            notifyDataSetChanged();
        }
    }
}
