/*
 * Shows the blog feed and opens other screens on top of it, by hiding itself and adding the new
 * fragment to the activity's R.id.lyFragment container with a back-stack entry, so a back press
 * brings the feed back. onCreateView binds the views and uses UserKeeper.IsAndyLau to show either
 * the add button, whose popup offers search and create-post, or the search button alone. When the
 * arguments carry a post id, onActivityCreated fetches that post in the background and then opens
 * a BlogDetailFragment for it. A receiver registered in onViewCreated and removed in onDestroyView
 * refreshes the feed on "ACTION_UPDATE_BLOG_VIEW". Create-post loads a draft, stores it on the
 * application object and opens the add or edit screen.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.AwcApp;
import com.fenrono.app.android.BlogActivity;
import com.fenrono.app.android.IFActivty;
import com.fenrono.app.android.MainActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.blog.AddBlogActivity;
import com.fenrono.app.android.blog.EditBlogActivity;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.utils.CommonUtils;
import com.fenrono.app.android.view.BlogView;
import com.fenrono.app.android.view.LeftMenuView;

import sanvio.libs.util.SystemUtil;

public class IndexFragment extends Fragment {

	
	private View view;
	private ImageView img_menu,imgAdd,btnSearchPost;
	private IndexOnClick indexOnClick;
	private BlogView blogView;
	private LeftMenuView mLeftMenuView;

	private TextView txtFaweibo, txtSearch;
	private LinearLayout lySearch;
	
	private AlertDialog alert = null;
	private AlertDialog.Builder builder = null;
	
	private BroadcastReceiver mReceiver;

	FragmentManager fManager;
	FragmentTransaction transaction;
	BlogCommetFragment1 bcf ;
	FaweiboFragment1 ffg;
	SearchFragment sf;
	
	private TextView txt_words1, txt_words2;
	private View blogview1, blogview2;
	private ImageView imgExp1, imgExp2;
	

	private ImageView icon_words1;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The activity's fragment manager is used, so the added fragments go into the activity's
		// container rather than being nested inside this fragment.
		fManager = getActivity().getSupportFragmentManager();

		 view = inflater
				.inflate(R.layout.frament_blog, container, false);
		indexOnClick = new IndexOnClick();
		img_menu = (ImageView) view.findViewById(R.id.img_menu);
		ImageView img_home = (ImageView) view
				.findViewById(R.id.img_home);
		imgAdd = (ImageView) view.findViewById(R.id.imgAdd);
		btnSearchPost = (ImageView) view.findViewById(R.id.btnSearchPost);
		blogView = (BlogView) view.findViewById(R.id.BlogLayout);
		blogView.setFragment(IndexFragment.this);
		blogView.show();
		
		// The host activity must implement IFActivty, or this cast throws ClassCastException.
		mLeftMenuView = ((IFActivty)getActivity()).getLeftMenuView();
		imgAdd.setOnClickListener(indexOnClick);
		img_menu.setOnClickListener(menuClickListener);
		img_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MainActivity.class);
				startActivity(intent);
			}
		});
		
		btnSearchPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hiding instead of replacing keeps this fragment's view and feed in place under
				// the search screen. commitAllowingStateLoss lets the commit run even after the
				// state was saved, at the cost that the change may be lost if the activity is
				// restored.
				sf = new SearchFragment();
				transaction = fManager.beginTransaction();
				transaction.hide(IndexFragment.this);
				transaction.add(R.id.lyFragment, sf);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
		});
		
		// The two buttons exclude each other: when IsAndyLau is true only the add button shows,
		// and search is reached through its popup.
		if (UserKeeper.IsAndyLau(getActivity())) {
			imgAdd.setVisibility(View.VISIBLE);
			btnSearchPost.setVisibility(View.GONE);
			
		} else {
			imgAdd.setVisibility(View.GONE);
			btnSearchPost.setVisibility(View.VISIBLE);
		}
		
		return view;

	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starting from "" means missing arguments and a missing extra both end in no fetch, since
		// TextUtils.isEmpty treats null and "" alike.
		String post_id = "";
		if(getArguments() != null && getArguments().getString(BlogActivity.EXTRA_POST_ID) != null) {
			post_id =  getArguments().getString(BlogActivity.EXTRA_POST_ID);
		}
		AppLog.d("! post_id" + post_id);
		if(!TextUtils.isEmpty(post_id)) {
			new GetBlogPostById(post_id).execute();
		}
	}
	
	/**
	 * Toggles the activity's side menu. It relies on mLeftMenuView, which onCreateView sets before
	 * this listener is attached.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mLeftMenuView.menu.isMenuShowing()){
				mLeftMenuView.menu.showContent(true);
			}else{
				mLeftMenuView.menu.showMenu(true);
			}
			
		}
	};

	@Override
	public void onDestroyView() {
		// Unregistering throws if nothing is registered; that exception is ignored. The receiver
		// lives as long as the view, so a refresh broadcast sent while the activity is paused
		// (e.g. by EditBlogActivity on publish) still reaches blogView.
		try {
			getActivity().unregisterReceiver(mReceiver);
		} catch (Exception e) {
			
		}finally {
			mReceiver = null;
		}
		
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		AppLog.d("HELO blog index fragment");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Only this action refreshes the feed; any other intent is ignored.
				if(!"ACTION_UPDATE_BLOG_VIEW".equals(action)) return;
				blogView.doRefresh();
				
			}
			
		};
		
		IntentFilter filter = new IntentFilter("ACTION_UPDATE_BLOG_VIEW");
		// RECEIVER_NOT_EXPORTED asks that the receiver not be exposed to broadcasts from other
		// apps.
		CommonUtils.registerReceiver(getActivity(), mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

	}

	/**
	 * Shows a dropdown under the tapped view. The true argument makes it focusable, so it takes
	 * key and touch focus while open.
	 */
	private void showPopupWindow(View v) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_popblog, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        Log.i("PopupTouch", "onTouch : ");

		        return false;
		        // 这里如果返回true的话，touch事件将被拦截
		        // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
		    }
		});

		View headView = contentView.findViewById(R.id.layoutSearchPost);
		View tailView = contentView.findViewById(R.id.layoutCreatePost);
		View headView2 = contentView.findViewById(R.id.layoutSeparator);
		
		txtSearch = (TextView) contentView.findViewById(R.id.txtSearch);
		txtSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				sf = new SearchFragment();
				transaction = fManager.beginTransaction();
				transaction.hide(IndexFragment.this);
				transaction.add(R.id.lyFragment, sf);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
		});
		TextView postbtn = (TextView)contentView.findViewById(R.id.textCreatePost);
		
		// With create-post, the search and create items get separate head and tail backgrounds and
		// the separator shows. Otherwise the search item alone gets the single-item background.
		if (UserKeeper.IsAndyLau(getActivity())) {
			postbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					
					GetDraftBlogTask mGetDraftBlogTask = new GetDraftBlogTask();
					mGetDraftBlogTask.execute();
				}
			});
			
			headView.setVisibility(View.VISIBLE);
			headView.setBackgroundResource(R.drawable.bg_popup_head);
			tailView.setVisibility(View.VISIBLE);
			tailView.setBackgroundResource(R.drawable.bg_popup_tail);
			headView2.setVisibility(View.VISIBLE);
			
		} else {
			headView.setVisibility(View.VISIBLE);
			headView.setBackgroundResource(R.drawable.bg_popup);
			tailView.setVisibility(View.GONE);
			headView2.setVisibility(View.GONE);
		}
		// 设置好参数之后再show
		
		BitmapDrawable dw = new BitmapDrawable();
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v);

	}
	
	/**
	 * Loads the user's draft off the main thread. The result string is null on success and an
	 * error text on failure.
	 */
	class GetDraftBlogTask extends AsyncTask<Void, Void, String> {
		private Blog mBlog = null;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppLog.d("Get Draft Blog Task");
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				BlogAPIHelper helper = new BlogAPIHelper();
				mBlog = helper.getDraftBlog();
				AwcApp app = ((AwcApp)getActivity().getApplication());
				// The draft is put on the application object before either activity starts; null
				// is passed as well when there is no draft.
				app.setEditingBlog(mBlog);
			} catch (Exception e) {
				// Falls back to a fixed text when the exception has no message, so every failure
				// yields non-null and onPostExecute can tell it apart from success.
				return e.getMessage() != null ? e.getMessage() : "service unavailable";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// On failure nothing is shown; the popup was already dismissed when the task started.
			if(result != null) return;
			Intent mIntent;
			// No draft means a new post in AddBlogActivity; an existing draft opens in
			// EditBlogActivity.
			if(mBlog == null) {
				mIntent = new Intent(getActivity(), AddBlogActivity.class);
			} else {
				mIntent = new Intent(getActivity(), EditBlogActivity.class);
			}
			startActivity(mIntent);
		}
		
		
	}
	

	/**
	 * Handles only the imgAdd id; clicks on any other view do nothing.
	 */
	class IndexOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v){
			if (v.getId() == R.id.imgAdd) {
				showPopupWindow(v);
			}
		}
	}

	/**
	 * Lets the inner task refer to the fragment, since `this` inside the task is the task itself.
	 */
	public Fragment getMe() {
		return this;
	}
	
	class GetBlogPostById extends AsyncTask<Void, Void, Blog> {
		private String pid;
		private Dialog dialog;
		
		private Blog mBlog = null;
		
		public GetBlogPostById(final String pid){
			super();
			this.pid = pid;
		} 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Blog doInBackground(Void... params) {
			AppLog.d("GetBlogPostById GetBlogPostById GetBlogPostById");

			try {

				clsUser uc = UserKeeper.getClsUser(getActivity());
				String memberID = null;
				String DeviceId = null ;
				// Exactly one identifier is sent: the member id when a user is stored, otherwise
				// the device id, with the other left null.
				if ( uc!=null) {
					 memberID = UserKeeper.getUID(getActivity());
				} else {
					 DeviceId = SystemUtil.GetDeviceID(getContext());
				}

				BlogAPIHelper helper = new BlogAPIHelper();
				Blog blog = helper.getPostById(memberID,pid, DeviceId);
				AppLog.d("GetBlogPostById GetBlogPostById GetBlogPostById 2");
			
				return blog;
				
			
			} catch (Exception e) {
				// Any exception is logged and the task returns null, which onPostExecute treats as
				// nothing to open.
				AppLog.d(e.toString());
				AppLog.d(e.getMessage());
			} 

			return null;
		}
		
	

		@Override
		protected void onPostExecute(final Blog b) {
			Log.d("TAG","Blog"+b);
			// The fetch can finish after the fragment was detached. getFragmentManager and getMe
			// need it to still be added.
			if(b == null || !isAdded()) return;
			// The opened post's ID is recorded in DataManager before the detail fragment is added.
			DataManager.mBlogID = b.getID();
			FragmentTransaction transaction;
			// Like the search transactions, the commit is allowed after the state was saved.
			transaction = getFragmentManager().beginTransaction();
			Fragment bdf = new BlogDetailFragment();
			
			Bundle bundle = new Bundle();
			// putSerializable requires Blog to be Serializable.
			bundle.putSerializable("mBlog", b);
			bdf.setArguments(bundle);
			transaction.add(R.id.lyFragment,bdf);
			transaction.hide(getMe());
			transaction.addToBackStack("");
			
			transaction.commitAllowingStateLoss();

		}
	}

}
