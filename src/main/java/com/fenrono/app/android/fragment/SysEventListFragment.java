/*
 * Lists system events fetched straight from the web service, not from the local database, and
 * opens SysEventDetalFragment for a tapped row. findView installs the row click handler. setupView
 * builds the title bar and, only when no adapter exists yet, creates one and starts
 * GetEventListTask. So when the view is rebuilt later, the same adapter and its loaded data are
 * reattached without a new fetch. The task fills the adapter when it finishes.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.EventListADT;
import com.fenrono.app.android.dbclass.clsSysEvent;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.SysEventWSHelper;

import java.util.List;

import sanvio.libs.util.DialogUtils;

public class SysEventListFragment extends AWCFragment {

	private ListView listView;
	private TextView txtTitle;
	private EventListADT mAdapter;
	
	private ProgressDialog mDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_system_event_list, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void setLevel() {
		// Registers at level 1, the same level the detail screen uses when opened from here.
		mBaseActivity.setLevel(1, this);
	}
	
	@Override
	protected void findView() {
		titleBarView = (TitleBarView)mBaseView.findViewById(R.id.titleBarView1);
		listView = (ListView)mBaseView.findViewById(R.id.listView1);
		
		//註冊點擊事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				 // The row object comes from the adapter; a null item ends the click without
				 // opening anything.
				 clsSysEvent mSysEvent = (clsSysEvent) parent.getItemAtPosition(position) ; //取得選區的物件
				 
				if(mSysEvent==null)
					return;
				
				ft = getFragmentManager().beginTransaction();
				SystemMethod.setFragmentAnim(ft);
				SysEventDetalFragment sysEventDetalFragment = new SysEventDetalFragment();
				Bundle bn = new Bundle();
				bn.putParcelable("clsSysEvent", mSysEvent);
				sysEventDetalFragment.setArguments(bn);
				ft.add(R.id.lyFragment, sysEventDetalFragment);
				// Hiding rather than removing keeps this list and its scroll state for when Back
				// pops the detail.
				ft.hide(SysEventListFragment.this);
				ft.addToBackStack("");
				ft.commit();
			}
		});
		
	}
	
	@Override
	protected void setupView() {
		//建立標題列
		titleBarView.setTitle(R.string.str_calendar);
		//設定返回
		titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
		// The right title button is hidden with GONE and has no listener here.
		titleBarView.setupImgBarRight(View.GONE, R.drawable.awc_app_event, null);
		
		// The fetch runs only the first time, since the adapter field outlives the view.
		if (mAdapter == null) 
		{
			mAdapter = new EventListADT(getActivity());
			new GetEventListTask().execute();
		}
		listView.setAdapter(mAdapter);
	}
	

	/**
	 * Fetches the list in the background while showing a loading dialog, then hands the result to
	 * the adapter on the main thread.
	 */
	class GetEventListTask extends AsyncTask<Void, Void, String> {
		private List<clsSysEvent> clsSysEvents;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
			mDialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				 clsSysEvents = new SysEventWSHelper(mContext).getSysEventList();
			} catch (Exception e) {
				// On failure clsSysEvents stays null, and that null is what onPostExecute passes
				// to setData.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(mDialog!=null && mDialog.isShowing())
				mDialog.cancel();
			
			// notifyDataSetChanged follows setData so the ListView redraws with the new rows.
			mAdapter.setData(clsSysEvents);
			mAdapter.notifyDataSetChanged();
		}
	}

}
