/*
 * Shows order history entries as rows inflated from cell_order_history. Each row shows the date,
 * order number, status, currency plus amount, and an optional postal code. The list is supplied
 * through setData and may be null, which counts as no rows. Recycled rows are rebound field by
 * field. The postal code link's click handler is attached only once, when the row is inflated.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.OrderHistory;
import com.fenrono.app.android.unit.SystemMethod;

import java.util.List;

import sanvio.libs.util.ToastUtils;

public class OrderHistoryADT extends BaseAdapter
{
    private List<OrderHistory> data;

    public void setData(List<OrderHistory> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can be attached before any data arrives.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // An index outside the list, or a null list, gives null instead of throwing.
        try {
            return data.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The underline and click listener are set only on fresh inflation. The listener reads the
        // tapped view's current text, so it stays right after the row is recycled for another
        // order.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_order_history, null);

            TextView textOrderPostalCode = (TextView)convertView.findViewById(R.id.textOrderPostalCode);
            textOrderPostalCode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            textOrderPostalCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView textOrderPostalCode = (TextView)view;
                    Context context = view.getContext();
                    // Before Honeycomb only the legacy text clipboard exists. Later versions store
                    // the text as a labelled plain-text ClipData.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(textOrderPostalCode.getText());
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        android.content.ClipData clip = android.content.ClipData.newPlainText("Order postal code", textOrderPostalCode.getText());
                        clipboard.setPrimaryClip(clip);
                    }

                    // After copying, a toast confirms it and a fixed website is opened, so the
                    // user can paste the code there.
                    ToastUtils.showToast(context, R.string.copy_to_clipboard);

                    SystemMethod.openWebsite(context, "http://app3.hongkongpost.hk/CGI/mt/c_enquiry.jsp");
                }
            });
        }

        OrderHistory history = data.get(position);

        TextView textOrderDate = (TextView)convertView.findViewById(R.id.textOrderDate);
        textOrderDate.setText(history.displayOrderDate());

        TextView textOrderNO = (TextView)convertView.findViewById(R.id.textOrderNO);
        textOrderNO.setText(history.orderNO);

        TextView textOrderStatus = (TextView)convertView.findViewById(R.id.textOrderStatus);
        textOrderStatus.setText(history.taxonomy);

        TextView textOrderAmount = (TextView)convertView.findViewById(R.id.textOrderAmount);
        textOrderAmount.setText(history.displayOrderCurrency()+" "+history.paymentAmount);

        TextView textOrderPostalCode = (TextView)convertView.findViewById(R.id.textOrderPostalCode);
        // Visibility is set on both branches because rows are recycled: a row that showed a code
        // must hide again for an order without one. getOrderPostalCode must not return null here.
        if (history.getOrderPostalCode().length() > 0) {
            textOrderPostalCode.setVisibility(View.VISIBLE);

            textOrderPostalCode.setText(history.getOrderPostalCode());
        } else {
            textOrderPostalCode.setVisibility(View.GONE);
        }

        return convertView;
    }
}
