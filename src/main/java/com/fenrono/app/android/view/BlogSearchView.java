/*
 * Shows a pull-to-refresh list of blog posts that match a search keyword. Posts load page by page
 * in one of four kinds (all, word, photo, video), chosen by the last showX call. Each load runs an
 * AsyncTask that calls BlogAPIHelper off the main thread. Back on the main thread, the task
 * appends the page to the shared static DataManager.mBlog list and hands that list to a BlogADT
 * adapter. Resets replace DataManager.mBlog and bump mGeneration so that older tasks discard their
 * result. Call setKeyword before any show or refresh, and setFragment before any item is tapped,
 * because a tap opens a detail fragment over the host fragment.
 */
package com.fenrono.app.android.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.BlogADT;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.fragment.BlogDetailFragment;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

public class BlogSearchView extends RelativeLayout{
	
	private Context mContext;
	
	private TextView txtNoData;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * Set after the first showX call even when that call found no network, so later showX calls
	 * only make the view visible and never load again.
	 */
	private boolean isSetData = false;
	/**
	 * Shown by showX and refreshX and dismissed by whichever task passes its generation check;
	 * pull gestures never show it.
	 */
	private ProgressDialog mDialog;
	private BlogADT mAdapter;
	private String mKeyword;
	private Fragment mFragment;
	
	private String userid;
	/**
	 * Page size and 1-based page index sent to the API; pull-up increments pageNum, and every
	 * reset sets it back to 1.
	 */
	private int entriesPerPage;
	private int pageNum;
	// 0 all, 1 word, 2 photo, 3 video; chooses the task the pull gestures start.
	private int mType;
	// Bumped when the list is reset, so tasks started before that drop their result.
	private int mGeneration;
	
	public BlogSearchView(Context context){
		super(context);

		CreateViews();
	}

	public BlogSearchView(Context context, AttributeSet attrs){
		super(context, attrs);

		CreateViews();
	}

	public BlogSearchView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		CreateViews();
	}
	
	/**
	 * findView must run before setupView, which uses listView and mPullRefreshListView.
	 */
	private void CreateViews(){
		mContext = getContext();

		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.layout_blog, this);

		findView();
		
		setupView();
	}
	
	private void findView(){
		txtNoData = (TextView)findViewById(R.id.txtNoData);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listView1);
		listView = mPullRefreshListView.getRefreshableView();
	}
	
	private void setupView(){
		// The no-data text shows whenever the list has no adapter or an empty one, so it covers
		// both the first load and empty results.
		listView.setEmptyView(txtNoData);
		listView.setOnItemClickListener(mItemClickListener);
		// BOTH enables pulling down to reload page 1 and pulling up to fetch the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView){
				pageNum = 1;
				// network state 3 means no network
				if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
					// Ends the refresh animation here, since no task was started to end it.
					mPullRefreshListView.onRefreshComplete();
					SystemMethod.showNoNetwordToast(mContext);
				}else{
					// A new list plus a new generation means a page still loading from before this
					// pull is dropped rather than appended to the fresh list.
					DataManager.mBlog = new ArrayList<Blog>();
					mGeneration++;
					newPageTask().execute();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView){
				if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
					mPullRefreshListView.onRefreshComplete();
					SystemMethod.showNoNetwordToast(mContext);
				}else{
					// Keeps the current list and generation so the task appends; e.g. after pages
					// 1 and 2 this requests page 3 with entriesPerPage 10.
					pageNum += 1;
					newPageTask().execute();
				}
			}
		});
		
		mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
	}

	/**
	 * Values 1, 2 and 3 map to the word, photo and video tasks; any other value gets the all-posts
	 * task.
	 */
	private AsyncTask<Integer, Void, List<Blog>> newPageTask(){
		if (mType == 1) return new GetWordTask();
		if (mType == 2) return new GetPhotoTask();
		if (mType == 3) return new GetVideoTask();
		return new GetDataTask();
	}

	public void setKeyword(String kw){
		mKeyword = kw;
	}
	
	public void setFragment(Fragment f){
		mFragment = f;
	}
	
	/*-------------------------------------*/
	/////////////layout show CONTROL/////////////////  
	/*-------------------------------------*/
	
	public void showAll(){
		// Type and paging are reset on every call, before the isSetData check, so later pull
		// gestures load this kind even when no new load starts here.
		mType = 0;
		userid = "12047";
		entriesPerPage = 10;
		pageNum = 1;
		
		setVisibility(View.VISIBLE);
		if(isSetData) return;
		
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
			SystemMethod.showNoNetwordToast(mContext);
		}else{
			// The first load starts an empty shared list; the 0 passed to execute is not read by
			// the task.
			DataManager.mBlog = new ArrayList<Blog>();
			mDialog.show();                          
			new GetDataTask().execute(0);
		}
		
		isSetData = true;
	}
	
	public void showWord(){
		// Same flow as showAll, with mType 1 and GetWordTask.
		mType = 1;
		userid = "12047";
		entriesPerPage = 10;
		pageNum = 1;
		
		setVisibility(View.VISIBLE);
		if(isSetData) return;
		
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
			SystemMethod.showNoNetwordToast(mContext);
		}else{
			DataManager.mBlog = new ArrayList<Blog>();
			mDialog.show();
			new GetWordTask().execute(0);
		}
		
		isSetData = true;
	}
	
	public void showPhoto(){
		// Same flow as showAll, with mType 2 and GetPhotoTask.
		mType = 2;
		userid = "12047";
		entriesPerPage = 10;
		pageNum = 1;
		
		setVisibility(View.VISIBLE);
		if(isSetData) return;
		
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
			SystemMethod.showNoNetwordToast(mContext);
		}else{
			DataManager.mBlog = new ArrayList<Blog>();
			mDialog.show();                          
			new GetPhotoTask().execute(0);
		}
		
		isSetData = true;
	}
	
	public void showVideo(){
		// Same flow as showAll, with mType 3 and GetVideoTask.
		mType = 3;
		userid = "12047";
		entriesPerPage = 10;
		pageNum = 1;
		
		setVisibility(View.VISIBLE);
		if(isSetData) return;
		
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
			SystemMethod.showNoNetwordToast(mContext);
		}else{
			DataManager.mBlog = new ArrayList<Blog>();
			mDialog.show();                          
			new GetVideoTask().execute(0);
		}
		
		isSetData = true;
	}
	
	public void hide(){
		setVisibility(View.GONE);
	}
	/*-------------------------------------*/
	/////////////layout refresh CONTROL/////////////////
	/*-------------------------------------*/

	public void refreshAll(){
		
		// Runs GetDataTask directly, without reading or changing mType, and clears the list before
		// page 1 arrives.
		pageNum = 1;
		
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
			mPullRefreshListView.onRefreshComplete();
			SystemMethod.showNoNetwordToast(mContext);
		}else{
			DataManager.mBlog = new ArrayList<Blog>();
			mDialog.show();
			mGeneration++;
			new GetDataTask().execute();
		}
		
	}
	
	public void refreshWord(){
		
		// Same reset as refreshAll, loading page 1 through GetWordTask.
		pageNum = 1;
		
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
			mPullRefreshListView.onRefreshComplete();
			SystemMethod.showNoNetwordToast(mContext);
		}else{
			DataManager.mBlog = new ArrayList<Blog>();
			mDialog.show();
			mGeneration++;
			new GetWordTask().execute();
		}
		
	}
	
	public void refreshPhoto(){
		
		// Same reset as refreshAll, loading page 1 through GetPhotoTask.
		pageNum = 1;
		
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
			mPullRefreshListView.onRefreshComplete();
			SystemMethod.showNoNetwordToast(mContext);
		}else{
			DataManager.mBlog = new ArrayList<Blog>();
			mDialog.show();
			mGeneration++;
			new GetPhotoTask().execute();
		}
		
	}
	
	public void refreshVideo(){
		
		// Same reset as refreshAll, loading page 1 through GetVideoTask.
		pageNum = 1;
		
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
			mPullRefreshListView.onRefreshComplete();
			SystemMethod.showNoNetwordToast(mContext);
		}else{
			DataManager.mBlog = new ArrayList<Blog>();
			mDialog.show();
			mGeneration++;
			new GetVideoTask().execute();
		}
		
	}
	
	

	/**
	 * Loads one page of posts of every kind; the other three tasks differ only in the
	 * BlogAPIHelper method they call.
	 */
	private class GetDataTask extends AsyncTask<Integer, Void, List<Blog>>{
		@Override
		protected List<Blog> doInBackground(Integer... params){
			// Creates the shared list if it is null so that onPostExecute has a list to append to.
			if (DataManager.mBlog == null)
				DataManager.mBlog = new ArrayList<Blog>();

			BlogAPIHelper api = new BlogAPIHelper();
			// entriesPerPage, pageNum and mKeyword are read when the task runs, not when it is
			// created.
			return api.getAllBlogsByFilter(entriesPerPage, pageNum, null, mKeyword);
		}

		/**
		 * Captures mGeneration when the task is constructed on the main thread; instance
		 * initializers run at construction wherever they appear in the class.
		 */
		private final int mGen = mGeneration;

		@Override
		protected void onPostExecute(List<Blog> result){
			// A reset since construction makes this page stale, and returning here leaves the
			// dialog and the refresh indicator to the newer task.
			if (mGen != mGeneration)
				return;
			if (mDialog.isShowing())
				mDialog.dismiss();
			
			// Ends the pull animation even when the page is empty or the call returned null.
			mPullRefreshListView.onRefreshComplete();

			// A null or empty page adds nothing, so the list keeps its rows or the empty view
			// stays up.
			if (result != null && result.size() > 0){
				DataManager.mBlog.addAll(result);
				
				if (mAdapter == null){
					// The first non-empty page creates and attaches the adapter; later pages pass
					// the current shared list to it and notify it.
					mAdapter = new BlogADT(mContext, DataManager.mBlog);
					listView.setAdapter(mAdapter);
				}else{
					mAdapter.setData(DataManager.mBlog);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Same flow as GetDataTask, loading word posts through getArticleBlogsByFilter.
	 */
	private class GetWordTask extends AsyncTask<Integer, Void, List<Blog>>{
		@Override
		protected List<Blog> doInBackground(Integer... params){
			if (DataManager.mBlog == null)
				DataManager.mBlog = new ArrayList<Blog>();

			BlogAPIHelper api = new BlogAPIHelper();
			return api.getArticleBlogsByFilter(entriesPerPage, pageNum, null, mKeyword);
		}

		private final int mGen = mGeneration;

		@Override
		protected void onPostExecute(List<Blog> result){
			if (mGen != mGeneration)
				return;
			if (mDialog.isShowing())
				mDialog.dismiss();
			
			mPullRefreshListView.onRefreshComplete();

			if (result != null && result.size() > 0){
				DataManager.mBlog.addAll(result);

				if (mAdapter == null){
					mAdapter = new BlogADT(mContext, DataManager.mBlog);
					listView.setAdapter(mAdapter);
				}else{
					mAdapter.setData(DataManager.mBlog);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Same flow as GetDataTask, loading photo posts.
	 */
	private class GetPhotoTask extends AsyncTask<Integer, Void, List<Blog>>{
		@Override
		protected List<Blog> doInBackground(Integer... params){
			if (DataManager.mBlog == null)
				DataManager.mBlog = new ArrayList<Blog>();

			BlogAPIHelper api = new BlogAPIHelper();
			return api.getPhotoBlogsByFilter(entriesPerPage, pageNum, null, mKeyword);
		}

		private final int mGen = mGeneration;

		@Override
		protected void onPostExecute(List<Blog> result){
			if (mGen != mGeneration)
				return;
			if (mDialog.isShowing())
				mDialog.dismiss();
			
			mPullRefreshListView.onRefreshComplete();

			if (result != null && result.size() > 0){
				DataManager.mBlog.addAll(result);

				if (mAdapter == null){
					mAdapter = new BlogADT(mContext, DataManager.mBlog);
					listView.setAdapter(mAdapter);
				}else{
					mAdapter.setData(DataManager.mBlog);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Same flow as GetDataTask, loading video posts.
	 */
	private class GetVideoTask extends AsyncTask<Integer, Void, List<Blog>>{
		@Override
		protected List<Blog> doInBackground(Integer... params){
			if (DataManager.mBlog == null)
				DataManager.mBlog = new ArrayList<Blog>();

			BlogAPIHelper api = new BlogAPIHelper();
			return api.getVideoBlogsByFilter(entriesPerPage, pageNum, null, mKeyword);
		}

		private final int mGen = mGeneration;

		@Override
		protected void onPostExecute(List<Blog> result){
			if (mGen != mGeneration)
				return;
			if (mDialog.isShowing())
				mDialog.dismiss();
			
			mPullRefreshListView.onRefreshComplete();

			if (result != null && result.size() > 0){
				DataManager.mBlog.addAll(result);

				if (mAdapter == null){
					mAdapter = new BlogADT(mContext, DataManager.mBlog);
					listView.setAdapter(mAdapter);
				}else{
					mAdapter.setData(DataManager.mBlog);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Opens the tapped post in a BlogDetailFragment unless the post is private and the user is not
	 * logged in.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			// Subtracts one from the list position to index the adapter, e.g. a tap at position 3
			// reads adapter item 2.
			Blog b = mAdapter.getItem(position-1);
			if (b != null){
				// login status 1 means logged in; private posts need a login
				if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.MEMBER_LOGINED && b.getPost_status().equals("private")) {
                    // Only the alert is shown, and nothing is opened.
                    new AlertDialog.Builder(mContext).setMessage(R.string.str_not_login).setPositiveButton(R.string.str_not_login_ok, null).show();
                }else{
                	// The detail fragment is added into lyFragment and the host is hidden rather
                	// than removed, so Back pops this transaction and shows the host with its list
                	// intact.
                	FragmentTransaction mFragmentTransaction = mFragment.getFragmentManager().beginTransaction();
			        BlogDetailFragment f = new BlogDetailFragment();
			        Bundle bundle = new Bundle();
			        // The post reaches the detail fragment as a Serializable under the key mBlog.
			        bundle.putSerializable("mBlog", b);
			        f.setArguments(bundle);
	                mFragmentTransaction.add(R.id.lyFragment, f);
	                mFragmentTransaction.hide(mFragment);
	                mFragmentTransaction.addToBackStack("");
	                mFragmentTransaction.commit();
                }
			}
		}
	};

}
