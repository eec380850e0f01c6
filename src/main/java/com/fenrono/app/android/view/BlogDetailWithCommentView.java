/*
 * A custom RelativeLayout that shows a blog post's comments in a pull-to-refresh list and lets the
 * user act on a single comment. Loading runs in GetDataTask, which asks BlogAPIHelper for the
 * comments after the adapter's last comment ID and appends them to the shared
 * DataManager.mBlogComment list. The first load builds the adapter, and later loads update it.
 * Tapping a comment opens a dialog: the user's own comment can be deleted or hidden, and any other
 * comment's author can be blocked or unblocked. Every such action ends in refresh(). setBlog must
 * be called before show() or refresh(), because every fetch and the adapter use mBlog.
 */
package com.fenrono.app.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.BlogDetailWithCommentADT;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.BlogComment;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.unit.Andy;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.ReportDM;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

/**
 * 部落格內文及留言 className: BlogDetailWithCommentView
 */
public class BlogDetailWithCommentView extends RelativeLayout {

	private Context mContext;

	private ProgressDialog mDialog;

	private TextView txtNoData;
	private ListView listView;
	private TextView txtCount;

	private BlogDetailWithCommentADT mAdapter;

	private Fragment mFragment;
	private Blog mBlog;

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * refresh() and pull-down reset this to 1, and pull-up adds one to it, but the next page is
	 * chosen by the adapter's last comment ID.
	 */
	private int pageNum;
	private int entriesPerPage;
	private String userid;
	
	private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    private HashMap<String,String> blockList;

	/**
	 * Set by the first show() call so that later calls only make the view visible and don't fetch
	 * again.
	 */
	private boolean isSetData = false;

	/**
	 * 顯示我的留言限定
	 */
	private boolean myCommentOnly = false;

	public BlogDetailWithCommentView(Context context) {
		super(context);
		CreateViews();
	}

	public BlogDetailWithCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateViews();
	}

	public BlogDetailWithCommentView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		CreateViews();
	}

	/**
	 * The layout is inflated into this view before findView runs, because findViewById only
	 * searches the inflated children.
	 */
	private void CreateViews() {
		this.mContext = getContext();
		LayoutInflater mInflater = LayoutInflater.from(this.mContext);
		mInflater.inflate(R.layout.blog_detail_with_comment_view, this);

		findView();
		setupView();
	}

	private void findView() {
		txtNoData = (TextView) findViewById(R.id.txtNoData);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		listView = mPullRefreshListView.getRefreshableView();
	}

	private void setupView() {
		blockList = new HashMap<String,String>();

		// While the adapter holds zero comments, the list is replaced by txtNoData.
		listView.setEmptyView(txtNoData);
		listView.setOnItemClickListener(mItemClickListener);

		// BOTH turns on both gestures: pull-down reloads from the start and pull-up appends the
		// next batch.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						pageNum = 1;
						if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
							// Without onRefreshComplete, the refresh indicator would keep spinning
							// when there is no network, since no task runs to finish it.
							mPullRefreshListView.onRefreshComplete();
							SystemMethod.showNoNetwordToast(mContext);
						} else {
							refresh();
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// 讀取下一頁資料
						pageNum++;
						if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
							mPullRefreshListView.onRefreshComplete();
							SystemMethod.showNoNetwordToast(mContext);
						} else {
							new GetDataTask().execute();
						}
					}
				});

		mDialog = DialogUtils.CreateProgressDialog(mContext,
				R.string.loading);
	}

	/**
	 * 顯示留言
	 */
	public void show() {
		setVisibility(View.VISIBLE);

		// 如果已抓過資料就不再執行
		if (isSetData) {
			return;
		}

		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
			SystemMethod.showNoNetwordToast(mContext);
		} else {
			// The shared list is emptied before the first load, so the appended results do not mix
			// with another post's comments.
			DataManager.mBlogComment = new ArrayList<BlogComment>();
			mDialog.show();
			new GetDataTask().execute(0);
		}
		// This is set even when the device was offline, so a later show() won't retry and a
		// pull-down is needed to load.
		isSetData = true;

	}

	/**
	 * 清除並重新讀取留言
	 */
	public void refresh() {

		if (mAdapter != null) {
			mAdapter.clear();
		}

		pageNum = 1;
		// The context is cast to Activity, so this view must live in an Activity. The dialog is
		// skipped if that Activity is finishing, to avoid showing a window on a closing screen.
		if (!((Activity) getContext()).isFinishing()) {
			mDialog.show();
		}
		// A new empty list is set before the task runs, so onPostExecute rebuilds the list from
		// the fetched results alone.
		DataManager.mBlogComment = new ArrayList<BlogComment>();
		new GetDataTask().execute();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setFragment(Fragment mFragment) {
		this.mFragment = mFragment;
	}

	public void setBlog(Blog mBlog) {
		this.mBlog = mBlog;
	}

	public void setCountView(TextView txtCount) {
		this.txtCount = txtCount;
	}

	/**
	 * 讀取顯示留言
	 */
	private class GetDataTask extends
			AsyncTask<Integer, Void, List<BlogComment>> {

		@Override
		protected List<BlogComment> doInBackground(Integer... params) {

			// This guards against the shared static list being null when a pull-up runs before any
			// show() or refresh().
			if (DataManager.mBlogComment == null) {
				DataManager.mBlogComment = new ArrayList<BlogComment>();
			}

			BlogAPIHelper oBlogAPIHelper = new BlogAPIHelper();
			// With no adapter yet, 0 is sent as afterID. Otherwise the request continues after the
			// last comment already shown.
			int afterID = 0;
			if (mAdapter != null) {
				afterID = mAdapter.getLastCommentID();
			}

			// When SHOW_ANDY_COMMENT is set, the list is limited to Andy.userid's comments and
			// myCommentOnly is ignored.
			if (DataManager.SHOW_ANDY_COMMENT) {
				return oBlogAPIHelper.getBlogComments(mBlog, afterID,
						Andy.userid);
			}else{
				// 用戶id若為0則不做限定
				String userID;
				if(myCommentOnly){
					userID = UserKeeper.getClsUser(mContext).getUserid();
				}else{
					userID = "0";
				}
				return oBlogAPIHelper.getBlogComments(mBlog, afterID,
						userID);
			}
		}

		@Override
		protected void onPostExecute(List<BlogComment> result) {

			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// This stops the pull-to-refresh indicator for both pull-down and pull-up loads.
			mPullRefreshListView.onRefreshComplete();

			// 有新資料
			if (result != null && result.size() > 0) {
				// A null or empty result leaves the list as it is, but the adapter below is still
				// created or refreshed.
				DataManager.mBlogComment.addAll(result);
			}

			// The adapter is created and attached only once. Later loads pass it the same shared
			// list and call notifyDataSetChanged.
			if (mAdapter == null) {
				mAdapter = new BlogDetailWithCommentADT(mContext, mBlog,
						DataManager.mBlogComment);
				listView.setAdapter(mAdapter);

			} else {
				mAdapter.setData(mBlog,DataManager.mBlogComment);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 項目點選監聽，點選留言後顯示操作選單
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView,
				final View itemView, final int position, long id) {
			
			// Positions 0 and 1 open no menu. For example, a tap at position 2 reads adapter item
			// 1, because the adapter index is position minus one.
			if (position > 1) {

				final BlogComment oBlog = (BlogComment) mAdapter
						.getItem(position-1);
				AppLog.d("### current comment user id "+oBlog.getUser_id());
				//更多選項
		        builder = new AlertDialog.Builder(mContext);

				Log.w("Comment Toggle", oBlog.getComment_author());

				String[] items;
		        //更多功能選項內容
		        if (UserKeeper.getClsUser(mContext) != null && oBlog.getUser_id().equals(UserKeeper.getUID(mContext))) {
			        	// The order of the items sets the meaning of which below: 0 deletes the
			        	// comment and 1 hides it.
			        	items = new String[]{getResources().getString(R.string.str_deldis),getResources().getString(R.string.str_hiddis)};
						
						builder = new AlertDialog.Builder(mContext);
				        builder.setTitle(getResources().getString(R.string.str_blog));
				        builder.setItems(items, 
				        new DialogInterface.OnClickListener() {  
				              @Override  
				              public void onClick(DialogInterface dialog, int which) {  
				                  if (which == 0) {
				                      new DeleteCommentTask().execute(oBlog.getComment_ID());
				                  } else if (which == 1) {
				                      new HideCommentTask().execute(oBlog.getComment_ID());
				                  }
				              }  
				          });  
				}else{
		            // The single label depends on whether the author is already in
		            // Configure.block_users, matching the toggle done in blockUser.
		            if (Configure.block_users.contains(oBlog.getUser_id())) {
		                items=new String[]{getResources().getString(R.string.report_unblock_user)};
		            }
		            else{
		                items=new String[]{getResources().getString(R.string.report_block_user)};
		            }
		            builder = new AlertDialog.Builder(mContext);
		            builder.setTitle(getResources().getString(R.string.str_blog));
		            // The label is shown as the message. OK calls blockUser, which itself chooses
		            // between blocking and unblocking.
		            builder.setMessage(items[0]);
		            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    final String user_id = oBlog.getUser_id();
		                    blockUser(user_id);
		                    dialog.dismiss();
		                }
		            });
				}
				// Both dialog variants get the same cancel button, which only closes the dialog.
				builder.setNegativeButton(R.string.dialogcancle, null);
		        alert = builder.create(); 
		        alert.show();
			}
		}
	

	};
	

	
	private class HideCommentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			BlogAPIHelper oBlogAPIHelper = new BlogAPIHelper();
			Log.v("Hide com",params[0]);
			oBlogAPIHelper.commentHiddenToggle(params[0]);
			// The task reports true whatever the API call does, so onPostExecute always reloads.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// A full reload clears the adapter and refetches, so the hidden comment's new state is
			// shown.
			refresh();
		}
	}
	
	private class DeleteCommentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			BlogAPIHelper oBlogAPIHelper = new BlogAPIHelper();
			Log.v("del com",params[0]);
			// The comment ID taken from the tapped item is passed unchanged to the delete call.
			oBlogAPIHelper.deleteComment(params[0]);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// A reload after deleting rebuilds the list from the server, so the removed comment no
			// longer appears.
			refresh();
		}
	}
	
	  private void unblockUser(final String senderId){
	        // Integer.parseInt throws NumberFormatException if the sender ID is not a decimal
	        // integer.
	        ReportDM.unblockUser(getContext(), Integer.parseInt(senderId), new ApiService.ApiResult<String>() {
	            @Override
	            public void onSuccess(String result) {
	                Configure.block_users.remove(senderId);
	                // The ID is removed from the local block set only after the server confirms.
	                // Success and failure both reload the list.
	                refresh();
	            }

	            @Override
	            public void onFail(String result) {
	                refresh();
	            }
	        });
	    }

	    /**
	     * 已封鎖則解除封鎖，否則封鎖該用戶
	     */
	    private void blockUser(final String senderId){
	        // Already-blocked users are sent to unblockUser, so one menu action serves as a
	        // toggle.
	        if (Configure.block_users.contains(senderId)) {
	            unblockUser(senderId);
	            return;
	        }
	        
	        ReportDM.blockUser(getContext(), Integer.parseInt(senderId), new ApiService.ApiResult<String>() {
	            @Override
	            public void onSuccess(String result) {
	                // The local set changes only on success, so a failed call leaves the menu
	                // label as it was.
	                Configure.block_users.add(senderId);
	                refresh();
	            }

	            @Override
	            public void onFail(String result) {
	                refresh();
	            }
	        });
	    }

	public boolean isMyCommentOnly() {
		return myCommentOnly;
	}

	public void setMyCommentOnly(boolean myCommentOnly) {
		// The new value takes effect only on the next fetch. This setter does not reload the list.
		this.myCommentOnly = myCommentOnly;
	}
}
