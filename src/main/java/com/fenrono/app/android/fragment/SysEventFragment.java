/*
 * Shows a month calendar of system events and, below it, the events of a chosen day. setupView
 * first creates the local database handler and the web service helper, which every later step
 * uses. With a network, AsyncGetDate fetches events newer than the last stored update and then
 * calls bindData. Without a network, bindData runs at once on local data. bindData hands all
 * stored events to the calendar and lists today's events. Tapping a day relists that date, tapping
 * an event opens SysEventDetalFragment, and the mode button swaps to SysEventListFragment.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.itemview.SysEventItemView;
import com.fenrono.app.android.dbclass.clsSysEvent;
import com.fenrono.app.android.dbhelper.SysEventsHandler;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.view.SysEventView;
import com.fenrono.app.android.webservice.SysEventWSHelper;

import java.util.Date;
import java.util.List;

import sanvio.libs.util.DateUtils;
import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;
import sanvio.libs.view.SanvioCalendarView;

public class SysEventFragment extends AWCFragment
{	
	private ImageButton calendarLeft,calendarRight;
	private TextView calendarCenter;
	private SysEventView calendarView;
	private ImageView btnChangeCalendarMode;
	private LinearLayout lyEvents;
	
	private ProgressDialog mDialog;
	
	/**
	 * Reads events from the local database; created in setupView, so it must exist before bindData
	 * or the task run.
	 */
	private SysEventsHandler mSysEventsHandler;
	private SysEventWSHelper mSysEventWSHelper;
	
	/**
	 * Created on the first mode switch and kept, so later switches add the same instance again.
	 */
	private SysEventListFragment sysEventListFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.f_sysevent, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void setLevel() {
		// This calendar screen registers at level 0, while the screens it opens register at level
		// 1.
		mBaseActivity.setLevel(0, this);
	}
	
	@Override
	protected void findView() {
		calendarView = (SysEventView)mBaseView.findViewById(R.id.calendarView);
		calendarCenter = (TextView)mBaseView.findViewById(R.id.calendarCenter);
		calendarLeft = (ImageButton)mBaseView.findViewById(R.id.calendarLeft);
		calendarRight = (ImageButton)mBaseView.findViewById(R.id.calendarRight);
		
		lyEvents = (LinearLayout)mBaseView.findViewById(R.id.lyEvents);
		btnChangeCalendarMode = (ImageView)mBaseView.findViewById(R.id.btnChangeCalendarMode);
	}
	
	@Override
	protected void setupView() {
		
		mBaseView.findViewById(R.id.img_menu).setOnClickListener(menuClickListener);
		mBaseView.findViewById(R.id.img_home).setOnClickListener(homeClickListener);
		
		mSysEventsHandler = new SysEventsHandler(mContext);
		mSysEventWSHelper = new SysEventWSHelper(mContext);
		
		calendarView.setupView();
		calendarView.setOnItemClickListener(calendarItemClickListener);
		
		calendarCenter.getPaint().setFakeBoldText(true);
		calendarCenter.setText(calendarView.getYearAndmonth());
		// 設定監聽
		calendarLeft.setOnClickListener(calendarLeftlListener);
		calendarRight.setOnClickListener(calendarRightListener);
		btnChangeCalendarMode.setOnClickListener(changeCalendarListener);

		// 3 = no network connection: use the locally stored events
		if(NetworkUtils.getNetWorkState(mContext)!=NetworkUtils.NONE)
			new AsyncGetDate().execute(0);
		else
			bindData();
	}
	
	/**
	 * Called after the sync finishes, or directly when offline, so the calendar always reflects
	 * whatever the database holds at that moment.
	 */
	private void bindData()
	{
		List<clsSysEvent> mClsSysEvents = mSysEventsHandler.getAllSysEvents();
		calendarView.setDataSource(mClsSysEvents);
		
		Date mDate = new java.util.Date();
		bindList(mDate);
	}
	
	/**
	 * Clears the event rows first, so repeated day taps replace the list rather than append to it.
	 * The date is formatted as "yyyy-MM-dd" for the database query, and an empty result leaves the
	 * area blank.
	 */
	private void bindList(Date mDate)
	{
		lyEvents.removeAllViews();
		String sDate = DateUtils.FormatDate("yyyy-MM-dd", mDate);
		List<clsSysEvent> lstSysEvent = mSysEventsHandler.getSysEvents(sDate);
		for(final clsSysEvent sysEvent:lstSysEvent)
		{
			SysEventItemView iv = new SysEventItemView(mContext);
			iv.setData(sysEvent);
			iv.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The captured event is final per row, so each row opens its own event.
					if(sysEvent!=null)
					{
						// The detail fragment is added on top and this fragment is only hidden, so
						// the calendar state survives. The back-stack entry makes Back remove the
						// detail and show this screen again.
						ft = getFragmentManager().beginTransaction();
						SystemMethod.setFragmentAnim(ft);
						SysEventDetalFragment sysEventDetalFragment = new SysEventDetalFragment();
						Bundle bn = new Bundle();
						bn.putParcelable("clsSysEvent", sysEvent);
						sysEventDetalFragment.setArguments(bn);
						ft.add(R.id.lyFragment, sysEventDetalFragment);
						ft.hide(SysEventFragment.this);
						ft.addToBackStack("");
						ft.commit();
					}
				}
			});
			lyEvents.addView(iv);
		}
	}
	
	private View.OnClickListener changeCalendarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			ft = getFragmentManager().beginTransaction();
			SystemMethod.setFragmentAnim(ft);
			
			// Reuses the list fragment, so its already loaded adapter survives between switches.
			if(sysEventListFragment==null)
				sysEventListFragment = new SysEventListFragment();
			
			ft.add(R.id.lyFragment, sysEventListFragment);
			ft.hide(SysEventFragment.this);
			ft.addToBackStack("");
			ft.commit();
			
		}
	};
	
	private View.OnClickListener calendarRightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// After the calendar moves a month, the header text is read back from the calendar so
			// the two stay in step; the left button does the same backwards.
			calendarView.clickRightMonth();
			calendarCenter.setText(calendarView.getYearAndmonth());
		}
	};

	private View.OnClickListener calendarLeftlListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			calendarView.clickLeftMonth();
			calendarCenter.setText(calendarView.getYearAndmonth());
		}
	};

	private SanvioCalendarView.OnItemClickListener calendarItemClickListener = new SanvioCalendarView.OnItemClickListener()
	{
		@Override
		public void OnItemClick(Date mDate) 
		{
			bindList(mDate);
		}
	};

	
	/**
	 * Runs the sync off the main thread and shows a loading dialog while it runs; the integer
	 * parameter passed by execute is not read.
	 */
	class AsyncGetDate extends AsyncTask<Integer,Void,Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
			mDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) 
		{
			try 
			{
				// Only events newer than the most recent stored update date are requested, so
				// repeated syncs fetch just the changes.
				String lastDate = mSysEventsHandler.getUpdateDate();//最新的1筆
				mSysEventWSHelper.getSysEvents(lastDate);
				// The flag is set only when the fetch returns without throwing.
				DataManager.hasSysEvent = true;
			}
			catch (Exception e) 
			{
				// A failed fetch is only printed, so onPostExecute still binds whatever local data
				// exists.
				e.printStackTrace();
			}
			
			// Returns false in every case; onPostExecute does not branch on the result.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// Guards against a dialog that was never created or was already dismissed before
			// cancelling.
			if(mDialog!=null && mDialog.isShowing())
				mDialog.cancel();
			
			bindData();
		}
	}
}
