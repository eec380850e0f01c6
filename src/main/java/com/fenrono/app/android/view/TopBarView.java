/*
 * A top bar with a title, a home button and a menu button, built from a layout inflated into
 * itself. It takes the side menu from its host, which must implement IFActivty. One shared click
 * listener routes each button by view id: home starts MainActivity, and menu opens or closes the
 * side menu.
 */
package com.fenrono.app.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.IFActivty;
import com.fenrono.app.android.MainActivity;
import com.fenrono.app.android.R;

public class TopBarView extends LinearLayout {

	private Context mContext;
	private TextView txtTitle;
	private LeftMenuView mLeftMenuView;
	FragmentManager fManager;
	FragmentTransaction transaction;
	private ImageView imgMenu;
	private ImageView imgHome;

	public TopBarView(Context context) {
		super(context);
		CreateViews();
	}

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateViews();
	}

	public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		CreateViews();
	}

	private void CreateViews() {
		mContext = getContext();
		LayoutInflater.from(mContext).inflate(R.layout.view_topbar, this, true);
		// The cast means the context must be an IFActivty, otherwise construction fails with
		// ClassCastException. The menu view is fetched once here and reused by every click.
		mLeftMenuView=((IFActivty)mContext).getLeftMenuView();
		imgMenu=(ImageView)findViewById(R.id.img_menu);
		imgHome=(ImageView)findViewById(R.id.img_home);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		setViews();
	}

	private void setViews() {
		// One listener instance serves both buttons, and onClick tells them apart by view id.
		ImgOnClickListener l = new ImgOnClickListener();
		imgHome.setOnClickListener(l);
		imgMenu.setOnClickListener(l);
	}
	public class ImgOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.img_home:
					// A new MainActivity is started from the bar's context on each tap.
					Intent intent = new Intent(mContext,MainActivity.class);
					mContext.startActivity(intent);
					break;
				case R.id.img_menu:
					// If the menu is showing, this shows the content; otherwise it shows the menu,
					// so each tap flips the state.
					if(mLeftMenuView.menu.isMenuShowing()){
						mLeftMenuView.menu.showContent(true);
					}else{
						mLeftMenuView.menu.showMenu(true);
					}
					break;
				default:

					break;
			}

		}
	}

	public void setTitleText(String title) {
		txtTitle.setText(title);
	}

	public void setTitleText(int id) {
		txtTitle.setText(id);
	}

	public void destroyView() {}
}
