/*
 * Shows a contact page with two address tabs. Tapping a tab label recolors both labels and
 * switches which address block, map image and map header are visible. Tapping a map image builds a
 * geo: URI and opens it with any app that handles ACTION_VIEW. onCreateView must run findViews
 * before setViews, because setViews attaches listeners to the views that findViews looks up.
 */
package com.fenrono.app.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenrono.app.android.IFActivty;
import com.fenrono.app.android.R;
import com.fenrono.app.android.view.LeftMenuView;


// 联系我们
public class ContactFragment extends Fragment {

	public static final String TAG = "ContactFragment";
	private View view;
	private FragmentManager fManager;
	private LeftMenuView mLeftMenuView;
	private TextView txt_hk;
	private TextView txt_tw;
	private LinearLayout address_tw;
	private LinearLayout address_hk;
	private ImageView img_menu;
	private ImageView imageAddressHK;
	private ImageView imageAddressTW;
	private LinearLayout mapheader;

	/**
	 * Opaque ARGB colors: ORANGE marks the selected tab label and BLACK marks the other one.
	 */
	private final int ORANGE = 0xffff9800;
	private final int BLACK = 0xff000000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contact, container, false);
		fManager = getActivity().getSupportFragmentManager();
		findViews();
		setViews();
		return view;
	}

	/**
	 * Every lookup reads from view, so this runs only after the layout has been inflated.
	 */
	public void findViews() {
		txt_hk = (TextView) view.findViewById(R.id.txt_hk);
		txt_tw = (TextView) view.findViewById(R.id.txt_tw);
		address_tw = (LinearLayout) view.findViewById(R.id.address_tw);
		address_hk = (LinearLayout) view.findViewById(R.id.address_hk);
		img_menu = (ImageView) view.findViewById(R.id.img_menu);
		imageAddressHK = (ImageView) view.findViewById(R.id.imageAddressHK);
		imageAddressTW = (ImageView) view.findViewById(R.id.imageAddressTW);
		mapheader = (LinearLayout) view.findViewById(R.id.mapheader);
	}

	public void setViews() {
		txt_hk.setOnClickListener(hkOnClickListener);
		txt_tw.setOnClickListener(twOnClickListener);
		img_menu.setOnClickListener(menuClickListener);
		imageAddressHK.setOnClickListener(mapClickListener);
		imageAddressTW.setOnClickListener(mapClickListener);
		// The host activity must implement IFActivty, or the cast throws.
		mLeftMenuView = ((IFActivty) getActivity()).getLeftMenuView();
		// The header starts hidden, the same state the HK listener sets.
		mapheader.setVisibility(View.GONE);
	}

	// 香港點擊
	View.OnClickListener hkOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			txt_hk.setTextColor(ORANGE);
			txt_tw.setTextColor(BLACK);
			address_tw.setVisibility(View.GONE);
			address_hk.setVisibility(View.VISIBLE);
			// This tab hides both map images and the header. The TW listener also hides
			// imageAddressHK, so after any tab tap that image stays hidden.
			imageAddressHK.setVisibility(View.GONE);
			imageAddressTW.setVisibility(View.GONE);
			mapheader.setVisibility(View.GONE);
		}
	};

	// 台灣點擊
	View.OnClickListener twOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The reverse of the HK listener: TW is highlighted, and its address, map image and
			// header are shown.
			txt_tw.setTextColor(ORANGE);
			txt_hk.setTextColor(BLACK);
			address_tw.setVisibility(View.VISIBLE);
			address_hk.setVisibility(View.GONE);
			imageAddressHK.setVisibility(View.GONE);
			imageAddressTW.setVisibility(View.VISIBLE);
			mapheader.setVisibility(View.VISIBLE);
		}
	};

	// 側邊菜單開關
	View.OnClickListener menuClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mLeftMenuView.menu.isMenuShowing()) {
				mLeftMenuView.menu.showContent(true);
			} else {
				mLeftMenuView.menu.showMenu(true);
			}
		}
	};

	View.OnClickListener mapClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String sPos;
			// Any id other than imageAddressHK falls through to the TW location.
			if (v.getId() == R.id.imageAddressHK) {
				// The URI is "geo:" followed by two coordinates and the address string from
				// resources, for example "geo:25.033943, 121.542075, " plus R.string.address_tw.
				sPos = "geo:22.3213889097, 114.2061679758, "
						+ getString(R.string.address_hk);
				sPos = Uri.parse(sPos).toString();
			} else {
				sPos = "geo:25.033943, 121.542075, "
						+ getString(R.string.address_tw);
				sPos = Uri.parse(sPos).toString();
			}
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(sPos));
			// 檢查是否有可開啟地圖的應用
			if (it.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivity(it);
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}
}
