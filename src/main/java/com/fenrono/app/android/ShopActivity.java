/*
 * Shop screen: after setting its layout and calling NotificationSetting.set with the "SHOP" key
 * and 0, it fills the fragment container with a ShopOneFragment that receives every intent extra
 * as its arguments.
 */
package com.fenrono.app.android;

import android.os.Bundle;
import android.widget.TextView;

import com.fenrono.app.android.fragment.ShopOneFragment;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.NotificationSetting;
import com.fenrono.app.android.view.ShopBarView;

public class ShopActivity extends BaseActivity{

	/**
	 * Intent extra names for callers; they reach ShopOneFragment only because initFragment
	 * forwards the whole extras bundle.
	 */
	public static String EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID";
	public static String EXTRA_SELECTED_TAB = "EXTRA_SELECTED_TAB";

	private ShopBarView shopBarView1;
	private TextView txtTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shop);
		
		super.onCreate(savedInstanceState);
		NotificationSetting.set(this, "SHOP", 0);
	}

	@Override
	public void findView() {
		txtTitle = (TextView) findViewById(R.id.txt_title);
		
		shopBarView1 = (ShopBarView) findViewById(R.id.shopBarView1);

		AppLog.d("TEST TEST ");
	}

	@Override
	public void setUpView() {

	}

	@Override
	public void initFragment() {
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		
		ShopOneFragment shopOneFragment = new ShopOneFragment();
		// getExtras is null when the intent carries no extras, in which case the fragment is left
		// without arguments.
		if(getIntent().getExtras() != null) {
			shopOneFragment.setArguments(getIntent().getExtras());
		}
		ft.replace(R.id.lyFragment, shopOneFragment);
		
		ft.commitAllowingStateLoss();
	}

}
