/*
 * Shows the details of one system event and lets the user add it to the device calendar.
 * onCreateView reads the event from the fragment arguments under the key "clsSysEvent" before it
 * delegates to the base class. setupView then fills the title, description, start time and photo
 * from that event, so the arguments must carry it. The title bar's right button sends an
 * ACTION_EDIT intent that opens a calendar editor pre-filled with the event as an all-day entry.
 */
package com.fenrono.app.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsSysEvent;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.view.TitleBarView;

import java.util.Date;

import sanvio.libs.util.DateUtils;
import sanvio.libs.util.DisplayUtils;
import sanvio.libs.util.FileUtils;
import sanvio.libs.util.ImageCache;
import sanvio.libs.view.SanvioImageView;

public class SysEventDetalFragment extends AWCFragment
{
	private SanvioImageView sanvioImageView1;
	/**
	 * Set only from the arguments in onCreateView, and read by setupView and the add-event
	 * listener.
	 */
	private clsSysEvent mClsSysEvent;
	private TextView txtTitle,txtStartTime,txtDesc;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.f_sysevent_detail, container, false);
		
		Bundle bn = this.getArguments();
		// When no arguments were set, mClsSysEvent stays null.
		if(bn!=null)
			mClsSysEvent = bn.getParcelable("clsSysEvent");
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void setLevel() {
		// Registers this detail screen at level 1 with the host activity, the same level the list
		// and web view screens use.
		mBaseActivity.setLevel(1, this);
	}
	
	@Override
	protected void findView() {
		titleBarView = (TitleBarView)mBaseView.findViewById(R.id.titleBarView1);
		txtTitle = (TextView)mBaseView.findViewById(R.id.txtTitle);
		txtStartTime = (TextView)mBaseView.findViewById(R.id.txtStartTime);
		txtDesc = (TextView)mBaseView.findViewById(R.id.txtDesc);
		sanvioImageView1 = (SanvioImageView)mBaseView.findViewById(R.id.sanvioImageView1);
	}
	
	@Override
	protected void setupView() {
		
		//建立標題列
		titleBarView.setTitle(R.string.str_calendar);
		
		//設定返回
		titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
		titleBarView.setupImgBarRight(0, R.drawable.awc_app_event, addEventClickListener);
		
		
		// Title and description are chosen for the language currently held in
		// LanguageSetting.mCurLanguage.
		txtTitle.setText(mClsSysEvent.getTitle(LanguageSetting.mCurLanguage));
		txtDesc.setText(mClsSysEvent.getDesc(LanguageSetting.mCurLanguage));
		txtStartTime.setText(mClsSysEvent.getStartTime());
		//設定照片
		int mWidth = DisplayUtils.dip2px(mContext, 300);
		sanvioImageView1.setDefaultImage(0);
		sanvioImageView1.setImageViewSize(mWidth, 0);
		// The same photo file name is resolved against a local folder and a server folder, both
		// ending in "SysEvents/".
		String mLocalPath = FileUtils.getFileRootDir(mContext)+"SysEvents/";
		String mServerPath = Configure.DOWNLOAD_URL+"SysEvents/";
		sanvioImageView1.LoadImage(mLocalPath,mServerPath, mClsSysEvent.getPhoto() ,null, new ImageCache());
	}
	
	
	protected View.OnClickListener addEventClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) 
		{
			// The start and end strings are parsed with the pattern "yyyy-MM-dd", so a stored time
			// must begin in that form to give a date.
			Date sDate = DateUtils.String2Date("yyyy-MM-dd", mClsSysEvent.getStartTime());
			Date eDate = DateUtils.String2Date("yyyy-MM-dd", mClsSysEvent.getEndTime());
			
			Intent cale = new Intent(Intent.ACTION_EDIT);
			cale.setType("vnd.android.cursor.item/event");
			// Begin and end are passed as milliseconds since the epoch, which is the form the
			// calendar editor expects for these extras.
			cale.putExtra("beginTime", sDate.getTime());
			cale.putExtra("endTime", eDate.getTime());
			cale.putExtra("allDay", true);//是否全天
			cale.putExtra("title",(CharSequence) mClsSysEvent.getTitle(LanguageSetting.mCurLanguage));
			cale.putExtra("description",(CharSequence) mClsSysEvent.getDesc(LanguageSetting.mCurLanguage));

			startActivity(cale);
		}
	};
}
