/*
 * Shows a text view whose click ends a registration flow. If a fragment tagged
 * "EventDetalFragment" exists, one transaction removes this fragment and any of the fragments
 * tagged "OnlineRegistration", "InsertMember" and "AccountsMember" that exist, shows the detail
 * fragment, and a success message dialog appears. Otherwise the click acts as a Back press.
 */
package com.fenrono.app.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;

import java.util.ArrayList;
import java.util.List;

public class TestFragment extends AWCFragment {
	public static final String TAG = "TestFragment";
	private TextView returntext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.test, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
	}

	@Override
	protected void findView() {
		returntext = (TextView) mBaseView.findViewById(R.id.returntext);
		
	}

	@Override
	protected void setupView() {
		returntext.setOnClickListener(returnClickListener);
		
	}

	
	public View.OnClickListener returnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Fragment f=fm.findFragmentByTag("EventDetalFragment");
			if(f!=null){

				ft = fm.beginTransaction();
				// The transaction is built here but takes effect only at commitAllowingStateLoss,
				// so the dialog below appears before the removals happen.
				SystemMethod.setFragmentAnim(ft,0);	
				ft.remove(TestFragment.this);
				MessageUtils.showMessageDialog(mContext, -1, R.string.accountsmembe_success, R.string.ok, -1, null, null);
				ft.show(f);
				List<Fragment> l=new ArrayList<Fragment>();
				l.add(fm.findFragmentByTag("OnlineRegistration"));
				l.add(fm.findFragmentByTag("InsertMember"));
				l.add(fm.findFragmentByTag("AccountsMember"));
				for (int i = 0; i <l.size(); i++) {
					// Each lookup is logged even when it is null; only non-null fragments are
					// removed.
					Log.d("TGA", ""+l.get(i));
					if(l.get(i)!=null)
						ft.remove(l.get(i));
				}
				// Allows the commit even after the activity has saved its state, at the cost of
				// losing these changes if that state is restored.
				ft.commitAllowingStateLoss();
			}else
			mBaseActivity.onBackPressed();
			
		}
	};

}
