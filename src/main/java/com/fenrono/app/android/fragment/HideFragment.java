/*
 * Shows the shared BlogView in hidden-post mode, under the R.string.str_hide title, with a menu
 * button that toggles the host's side menu and a home button that starts MainActivity. The
 * receiver registered in onViewCreated refreshes the list on "ACTION_UPDATE_BLOG_VIEW", and
 * onDestroyView unregisters it and clears mReceiver. Unlike the comment screen, it opens no search
 * popup.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.IFActivty;
import com.fenrono.app.android.MainActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.utils.CommonUtils;
import com.fenrono.app.android.view.BlogView;
import com.fenrono.app.android.view.LeftMenuView;

public class HideFragment extends Fragment{
		
	private View view;
	private ImageView img_menu ,imgAdd;
	
	private TextView txttitle,txtFaweibo,txtSearch;
	private BlogView blogView;
	FaweiboFragment1 faweiboFragment1;
	SearchFragment searchFragment;
	FragmentManager fManager;
	FragmentTransaction transaction;
	BlogCommetFragment1 blogCommetFragment1;
	
	private LeftMenuView mLeftMenuView;
	private BroadcastReceiver mReceiver;
	private LinearLayout lySearch;
	private AlertDialog alert = null;
	 private AlertDialog.Builder builder = null;
	 
	 private View blogview1;
	 private View blogview2;
	 private ImageView imgExp1;
	 private ImageView icon_words1;
	 private ImageView imgExp2;
	 private TextView txt_words1;
	 private TextView txt_words2;
	 
	 private IndexOnClick indexOnClick;
	 
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) 
	 {
			// Taken from the activity while getActivity() is non-null.
			fManager = getActivity().getSupportFragmentManager();
			view = inflater.inflate(R.layout.frament_blog, container, false);
			 
			indexOnClick = new IndexOnClick();
			
			img_menu =  (ImageView) view.findViewById(R.id.img_menu);
			ImageView img_home =(ImageView) view.findViewById(R.id.img_home);		
			imgAdd = (ImageView) view.findViewById(R.id.imgAdd);
			blogView = (BlogView) view.findViewById(R.id.BlogLayout);
			// The fragment is bound before showHiddenPost selects the hidden-post listing for this
			// BlogView.
			blogView.setFragment(this);		
			blogView.showHiddenPost();
			txttitle = (TextView) view.findViewById(R.id.txttitle);
			txttitle.setText(getResources().getString(R.string.str_hide));
			// The host activity must implement IFActivty, or the cast throws ClassCastException.
			mLeftMenuView = ((IFActivty) getActivity()).getLeftMenuView();
			
			imgAdd.setVisibility(View.GONE);//隐藏“写微博”按钮
			
			img_menu.setOnClickListener(menuClickListener);
			img_home.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// A plain intent with no flags; this activity is not finished here.
					Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
				}
			});
			return view;
			
		}

	    @Override
		public void onDestroyView() {
		 try
	        {
	            // Unregister errors are swallowed so onDestroyView always completes, and mReceiver
	            // is reset for the next view.
	            getActivity().unregisterReceiver(mReceiver);
	        }
	        catch (Exception e){
	        	
	        }finally{
	            mReceiver = null;
	        }
			super.onDestroyView();
		}
		@Override
		public void onViewCreated(View v, Bundle savedInstanceState) {
			super.onViewCreated(v, savedInstanceState);
	        {
	            // Registered while the view exists; the list refreshes on "ACTION_UPDATE_BLOG_VIEW"
	            // broadcasts received in that window.
	            mReceiver = new BroadcastReceiver()
	            {
	                @Override
	                public void onReceive(Context context, Intent intent)
	                {
	                    String action = intent.getAction();
	                    // The constant is compared first, so a broadcast with a null action is
	                    // ignored instead of throwing.
	                    if("ACTION_UPDATE_BLOG_VIEW".equals(action))
	                    {
	                    	// Refreshes the BlogView of the current view, which exists for as long
	                    	// as the receiver stays registered.
	                    	blogView.doRefresh();
	                    }
	                }
	            };
	            
	            IntentFilter filter = new IntentFilter("ACTION_UPDATE_BLOG_VIEW");
	            CommonUtils.registerReceiver(getActivity(), mReceiver, filter, 4);
	        }
		}
		
		OnClickListener menuClickListener=new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the menu is open, this returns to the content; otherwise it opens the menu,
				// animated either way.
				if (mLeftMenuView.menu.isMenuShowing()) {
					mLeftMenuView.menu.showContent(true);
				} else {
					mLeftMenuView.menu.showMenu(true);
				}
			}
		}; 
		
		/**
		 * Dispatches by view id; R.id.imgAdd and every other id currently do nothing.
		 */
		class IndexOnClick implements OnClickListener
		{

			@Override
			public void onClick(View v) 
			{
				switch(v.getId())
				{
				case R.id.imgAdd:
					break;
				}
				
			}
			
		}
		
}
