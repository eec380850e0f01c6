/*
 * Shows one event passed in the "clsEvent" Parcelable argument: its title, its HTML content with
 * images loaded through URLImageParser and clickable links, its dates and venue, and an attachment
 * link shown only when getCal() has entries. The title bar's right button opens OnlineRegistration
 * for a logged-in user, and otherwise shows a login message. Both that screen and
 * AnnexlistFragment are added over R.id.lyFragment while this fragment is hidden and kept on the
 * back stack. Back reveals "AnnunciateFragment" if it exists, and otherwise defers to the
 * activity.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsEvent;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.OnBackPress;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.URLImageParser;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.TitleBarView;

import sanvio.libs.util.DialogUtils;

public class EventDetalFragment extends AWCFragment implements OnBackPress {
	public static final String TAG ="EventDetalFragment";
	
	private ProgressDialog mDialog;
	private TextView txtTitle,txtContent,txtEventDate,txtStartDate,txtmEndDate,txtVenue,txtAnnexlist;
	private clsEvent mclsEvent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mBaseView and mclsEvent are both set before super.onCreateView runs; findView and
		// setupView use both of them.
		mBaseView = inflater.inflate(R.layout.f_event_detal, container,
				false);
		
		Bundle data=getArguments();
		if(data!=null)
		{
			// The arguments must carry "clsEvent", because setupView dereferences mclsEvent
			// without a null check.
			this.mclsEvent=data.getParcelable("clsEvent");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
		
	}

	@Override
	protected void findView() {
		titleBarView=(TitleBarView) mBaseView.findViewById(R.id.titleBarView1);
		txtTitle=(TextView) mBaseView.findViewById(R.id.txtTitle);
		txtContent=(TextView) mBaseView.findViewById(R.id.txtContent);
		txtEventDate=(TextView) mBaseView.findViewById(R.id.txtEventDate);
		txtStartDate=(TextView) mBaseView.findViewById(R.id.txtStartDate);
		txtmEndDate=(TextView) mBaseView.findViewById(R.id.txtmEndDate);
		txtVenue=(TextView) mBaseView.findViewById(R.id.txtVenue);
		txtAnnexlist =(TextView)mBaseView.findViewById(R.id.annexlist);
		
	}

	@Override
	protected void setupView() 
	{
		titleBarView.setTitle(R.string.str_activity);
		titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
		titleBarView.setupImgBarRight(0, R.drawable.awc_app_join, OnlineregistrationListener);
		txtTitle.setText(mclsEvent.getTitle());
		URLImageParser p = new URLImageParser(mContext, txtContent);
		// img tags are resolved through URLImageParser, which is bound to txtContent; the null tag
		// handler means unsupported tags are dropped.
		Spanned htmlSpan = Html.fromHtml(mclsEvent.getContent(), p, null);
		txtContent.setText(htmlSpan);
		// Without LinkMovementMethod, links in the span would show but not respond to taps.
		txtContent.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Each row is a label resource followed by the raw value, for example the R.string.Date
		// text and then getEventDate().
		txtEventDate.setText(R.string.Date);
		txtEventDate.append(mclsEvent.getEventDate());
		
		txtStartDate.setText(R.string.StartDate);
		txtStartDate.append(mclsEvent.getStartDate());
		
		txtmEndDate.setText(R.string.EndDate);
		txtmEndDate.append(mclsEvent.getEndDate());
		
		txtVenue.setText(R.string.Venue);
		txtVenue.append(mclsEvent.getVenue());
		mDialog = DialogUtils.CreateProgressDialog(mContext,R.string.loading);
		// The null check comes before size(), so both a missing list and an empty one hide the
		// attachment link.
		if(mclsEvent.getCal()!=null&&mclsEvent.getCal().size()>0){
		txtAnnexlist.setVisibility(View.VISIBLE);
		txtAnnexlist.setOnClickListener(this.annexlistOnclick);
		}else{
			txtAnnexlist.setVisibility(View.GONE);
		}
		AppLog.dd(mclsEvent.toString());

	}

	private View.OnClickListener backClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPress();
		}
	};
	
	private View.OnClickListener OnlineregistrationListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			String loginID=UserKeeper.getLoginID(mContext);
			// Only a non-null, non-empty login ID opens registration; otherwise a message dialog
			// shows R.string.logcheck.
			if(loginID!=null&&loginID.length()>0){
				// For an androidx fragment this is the manager that holds this fragment.
				FragmentTransaction transaction=getFragmentManager().beginTransaction();
				SystemMethod.setFragmentAnim(transaction);
				OnlineRegistration mfragment = new OnlineRegistration();
				Bundle data = new Bundle();
				data.putParcelable("clsEvent", mclsEvent);
				mfragment.setArguments(data);
				// Added rather than replaced, so this fragment and its state stay alive while
				// hidden, and popping the back stack shows it again.
				transaction.add(R.id.lyFragment, mfragment);
				transaction.hide(EventDetalFragment.this);
				transaction.addToBackStack("");
				transaction.commit();
			}else{
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.logcheck, R.string.ok,-1, null, null);
			}
		}
	};

	@Override
	public void onBackPress() {
		// fm and ft are inherited from AWCFragment. When "AnnunciateFragment" exists, it is shown
		// and this fragment is removed in one transaction that is not added to the back stack.
		Fragment fragment = fm.findFragmentByTag("AnnunciateFragment");
		if(fragment!=null)
		{
			ft = fm.beginTransaction();
			SystemMethod.setFragmentAnim(ft,0);
			ft.show(fragment);
			ft.remove(this);
			// Allowing state loss lets back work after onSaveInstanceState, at the cost of losing
			// the change on restore.
			ft.commitAllowingStateLoss();
		}else{
			// When no "AnnunciateFragment" exists, the host's default back handling decides what
			// happens.
			mBaseActivity.onBackPressed();

		}
		
	}
	
	private View.OnClickListener annexlistOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// If mclsEvent is null, an error dialog shows R.string.annexlistError instead of
			// navigating.
			if(mclsEvent!=null){
				FragmentTransaction transaction=getFragmentManager().beginTransaction();
				SystemMethod.setFragmentAnim(transaction);
				AnnexlistFragment fragment = new AnnexlistFragment();
				Bundle data=new Bundle();
				data.putParcelable("clsEvent", mclsEvent);
				fragment.setArguments(data);
				// The annex fragment is added under this class's TAG, so findFragmentByTag(TAG)
				// returns the AnnexlistFragment instance.
				transaction.add(R.id.lyFragment, fragment,TAG);
				transaction.hide(EventDetalFragment.this);
				transaction.addToBackStack("");
				transaction.commit();
			}else{
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.annexlistError, R.string.ok,-1, null, null);
			}
		}
	};
}
