/*
 * Shows the shared BlogView in comment mode, with a title bar whose menu button opens or closes
 * the side menu of the hosting IFActivty and whose home button starts MainActivity. onCreateView
 * inflates the layout and binds the BlogView to this fragment. onViewCreated registers a receiver
 * that refreshes the list on "ACTION_UPDATE_BLOG_VIEW", and onDestroyView unregisters it, so the
 * receiver lives exactly as long as the view. showPopupWindow offers a search entry that opens a
 * SearchFragment over this one on the activity's back stack.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class CommentFragment extends Fragment{
		
	private View view;
	private ImageView img_menu ,imgAdd;
	
	private TextView txttitle,txtFaweibo,txtSearch;
	private BlogView blogView;
	FaweiboFragment1 faweiboFragment1;
	SearchFragment searchFragment;
	/**
	 * The activity's fragment manager, captured in onCreateView; the search transaction adds into
	 * R.id.lyFragment through it.
	 */
	FragmentManager fManager;
	/**
	 * Reused for each search transaction and overwritten on each tap, so it holds only the most
	 * recent transaction.
	 */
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
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Taken before inflating; getActivity() is non-null while onCreateView runs.
			fManager = getActivity().getSupportFragmentManager();
			view = inflater.inflate(R.layout.frament_blog, container, false);
			 
			indexOnClick = new IndexOnClick();
			
			img_menu =  (ImageView) view.findViewById(R.id.img_menu);
			ImageView img_home =(ImageView) view.findViewById(R.id.img_home);		
			imgAdd = (ImageView) view.findViewById(R.id.imgAdd);
			blogView = (BlogView) view.findViewById(R.id.BlogLayout);
			// The BlogView gets this fragment before showComment picks the comment listing.
			// HideFragment uses the same layout but calls showHiddenPost instead.
			blogView.setFragment(this);		
			blogView.showComment();
			txttitle = (TextView) view.findViewById(R.id.txttitle);
			txttitle.setText(getResources().getString(R.string.str_comment));
			// The cast requires the host activity to implement IFActivty; any other host throws
			// ClassCastException here.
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
		 // Exceptions from unregistering are swallowed so that pausing always completes, for
		 // example when the receiver is already gone. mReceiver is then cleared so a new view builds
		 // a new one.
		 try
	        {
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
	            // The receiver lives as long as the view, so refresh broadcasts sent while the
	            // activity is paused are seen too.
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
	                    	blogView.doRefresh();
	                    }
	                }
	            };
	            
	            IntentFilter filter = new IntentFilter("ACTION_UPDATE_BLOG_VIEW");
	            CommonUtils.registerReceiver(getActivity(), mReceiver, filter, 4);
	        }
		}
		
		private void showPopupWindow(View source) {  
	        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.view_popblog, null);  
	        // The fourth argument, true, makes the popup focusable, so it takes key events such as
	        // back while it is shown.
	        final PopupWindow popupWindow = new PopupWindow(popView,  
	                ViewGroup.LayoutParams.WRAP_CONTENT,  
	                ViewGroup.LayoutParams.WRAP_CONTENT, true);  
	        popupWindow.setTouchable(true);  
	        // Returning false leaves the touch for the popup to handle as usual; the interceptor
	        // only logs.
	        popupWindow.setTouchInterceptor(new View.OnTouchListener() {  

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {  
	                Log.i("mengdd", "onTouch : ");  
	                return false;     
	            }  
	        });  
			txtSearch = (TextView) popView.findViewById(R.id.txtSearch);
			txtSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the transaction so it does not stay over the
					// hidden fragment.
					popupWindow.dismiss();
					searchFragment = new SearchFragment();
					transaction = fManager.beginTransaction();
					// Hidden rather than replaced, so this fragment keeps its view and receiver
					// while search is shown, and popping the back stack shows it again.
					transaction.hide(CommentFragment.this);
					transaction.add(R.id.lyFragment, searchFragment);
					transaction.addToBackStack(null);
					// Does not throw if the state was already saved, but the transaction can then
					// be lost on restore.
					transaction.commitAllowingStateLoss();
				}
			});
			popupWindow.showAsDropDown(source);  
	    }  
		OnClickListener menuClickListener=new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts as a toggle: when the menu is open, it goes back to the content; otherwise
				// it opens the menu, animated either way.
				if (mLeftMenuView.menu.isMenuShowing()) {
					mLeftMenuView.menu.showContent(true);
				} else {
					mLeftMenuView.menu.showMenu(true);
				}
			}
		}; 
		
		/**
		 * Dispatches by view id; only R.id.imgAdd opens the popup, and any other id does nothing.
		 */
		class IndexOnClick implements OnClickListener
		{

			@Override
			public void onClick(View v) 
			{
				switch(v.getId())
				{
				case R.id.imgAdd:
					showPopupWindow(v);
					break;
				}
				
			}
			
		}
		
}
