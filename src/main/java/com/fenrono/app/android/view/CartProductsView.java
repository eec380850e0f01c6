/*
 * One row of a shopping cart list. It shows a CartProduct's name, currency-prefixed price,
 * quantity and points, plus a thumbnail read from a cache file named after the product, or
 * downloaded and then written to that file. Tapping the quantity button opens a number dialog;
 * UpdateCartOperation sends the new value through ShopAPIHelper.updateCart, then calls show() on
 * the parent ShopCartView to rebuild the cart. Tapping anywhere else on the row opens a
 * ProductDetailFragment over the parent fragment. setData must be called before reloadView or any
 * click, because both read listItems.
 */
package com.fenrono.app.android.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.fragment.ProductDetailFragment;
import com.fenrono.app.android.shopclass.CartProduct;
import com.fenrono.app.android.shophelper.ShopAPIHelper;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.UserKeeper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sanvio.libs.util.DialogUtils;

public class CartProductsView extends LinearLayout {

	private Context mContext;
	private View listItemView;
	public ImageView img_producticon;
	public TextView txt_productname, txt_productprice, txt_productpoint;
	public Button txt_productqty;
	private CartProduct listItems;
	private Fragment mFragment;
	private ProductDetailFragment pdf;

	private File cacheDir;
	private File cacheImage;

	ProgressDialog progressDoalog;
	private ShopCartView parentCartView;

	/**
	 * The parent fragment's view must already exist and contain R.id.shopCartView.
	 * Fragment.getView() returns null before the fragment's view is created.
	 */
	public CartProductsView(Context context, Fragment parentFragment) {
		super(context);
		mContext = context;
		mFragment = parentFragment;
		parentCartView = (ShopCartView) mFragment.getView().findViewById(
				R.id.shopCartView);
		createViews();
	}

	/**
	 * inflate with a root attaches the layout to this view and returns the root, so listItemView
	 * is this row itself. The click listener therefore covers the whole row.
	 */
	private void createViews() {
		mContext = getContext();
		listItemView = LayoutInflater.from(mContext).inflate(
				R.layout.view_item_shopbasket, this);
		setTag(listItemView);

		img_producticon = (ImageView) findViewById(R.id.img_producticon);
		txt_productname = (TextView) findViewById(R.id.txt_name);
		txt_productprice = (TextView) findViewById(R.id.txtproductprice);
		txt_productqty = (Button) findViewById(R.id.txt_productqty);
		txt_productpoint = (TextView) findViewById(R.id.txt_productpoint);

		MyClickListener mClickListener = new MyClickListener();
		listItemView.setOnClickListener(mClickListener);
		txt_productqty.setOnClickListener(mClickListener);
	}

	private class MyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.txt_productqty) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				final EditText input = new EditText(mContext);
				// The phone keypad can produce characters such as '*' or '#'. parseInt throws on
				// those, and the catch leaves the quantity unchanged.
				input.setInputType(InputType.TYPE_CLASS_PHONE);
				builder.setView(input);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// rejects non-numeric input before updating
									Integer.parseInt(input.getText()
											.toString());

									txt_productqty.setText(input.getText());
									// A typed 0 is sent to the server as 1. The button briefly
									// shows 0 until the parent cart reloads.
									if (txt_productqty.getText().toString()
											.equals("0")
											|| txt_productqty.getText()
													.toString().equals("")) {
										new UpdateCartOperation().execute("1");
									} else {
										new UpdateCartOperation()
												.execute(txt_productqty
														.getText().toString());
									}
									InputMethodManager inputManager = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									inputManager.hideSoftInputFromWindow(
											txt_productqty.getWindowToken(), 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				builder.setNegativeButton("Cancel", null);
				builder.show();
			} else {
				// open product detail unless the keyboard is in use
				if (!((InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.isAcceptingText()) {
					// listItems must have been set through setData, or this dereferences null.
					String productID = listItems.getId();
					FragmentTransaction ft = mFragment.getFragmentManager()
							.beginTransaction();
					pdf = new ProductDetailFragment(productID, 2, null);
					// The parent fragment is hidden and the detail fragment is added on top, with
					// a back-stack entry, so Back removes the detail and shows the parent again.
					ft.hide(mFragment);
					ft.add(R.id.lyFragment, pdf);
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			}
		}

	}

	public void setData(CartProduct shopItem) {
		listItems = shopItem;
		reloadView();
	}

	/**
	 * The cache key is the product name, not the thumbnail URL. Products with equal names share
	 * one cached file, and a new thumbnail URL is not fetched while that file exists.
	 */
	public void reloadView() {

		String tmpdirectla = listItems.getName();
		cacheDir = mContext.getCacheDir();
		cacheImage = new File(cacheDir, tmpdirectla);
		if (!cacheImage.exists()) {
			new DownloadImage().execute(listItems.getThumbnail());
		} else {
			img_producticon.setImageBitmap(BitmapFactory
					.decodeFile(cacheImage.getAbsolutePath()));
		}
		txt_productname.setText(listItems.getName());
		// The currency code is upper-cased and joined to the price with no space; for example, usd
		// and 12.50 give USD12.50.
		txt_productprice.setText(DataManager.mShopCurrency.getCurrency()
				.toUpperCase() + listItems.getPrice());
		txt_productqty.setText(listItems.getQuantity());
		// Visibility is decided by getPointValue, but the text comes from getPoint. INVISIBLE
		// keeps the row's space reserved when there are no points.
		if (listItems.getPointValue() > 0) {
			txt_productpoint.setText("+ " + listItems.getPoint() + "pts");
			txt_productpoint.setVisibility(View.VISIBLE);
		} else {
			txt_productpoint.setVisibility(View.INVISIBLE);
		}

	}

	public CartProduct getData() {
		return listItems;
	}

	public void destroyView() {

	}

	/**
	 * Changes only the fragment used for the detail navigation. parentCartView stays the one
	 * resolved in the constructor.
	 */
	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}

	/**
	 * doInBackground runs on a worker thread and returns null on any failure. onPostExecute runs
	 * on the UI thread and reads cacheImage when the task finishes, so it writes to whatever path
	 * the latest reloadView set.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... URL) {
			String imageURL;
			Bitmap bitmap = null;
			imageURL = URL[0];
			Log.d("..", "DownloadImage doInBackground");
			try {
				// Download Image from URL
				InputStream input = new java.net.URL(imageURL).openStream();
				try {
					// Decode Bitmap
					bitmap = BitmapFactory.decodeStream(input);
				} finally {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Cache the bitmap, then set it into the ImageView
			FileOutputStream out = null;
			try {
				// A null bitmap skips the cache write and still reaches setImageBitmap(null),
				// which clears the icon.
				if (bitmap != null) {
					out = new FileOutputStream(cacheImage);
					// PNG is a lossless format, the compression factor (100) is
					// ignored
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			img_producticon.setImageBitmap(bitmap);
		}
	}

	/**
	 * Shows a progress dialog on the UI thread and sends the update in the background. The API
	 * result is ignored and "Executed" is always returned, so the parent cart reloads whether or
	 * not the update succeeded.
	 */
	private class UpdateCartOperation extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			progressDoalog = DialogUtils.CreateProgressDialog(mContext,
					R.string.loading);
			progressDoalog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String newquantity = params[0];

			new ShopAPIHelper().updateCart(listItems.getId(),
					UserKeeper.getLoginID(mContext), newquantity);
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDoalog.isShowing()) {
				progressDoalog.dismiss();
			}
			// reload view
			parentCartView.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
