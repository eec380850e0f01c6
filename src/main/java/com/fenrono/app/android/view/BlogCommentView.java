/*
 * Shows a pull-to-refresh list of comments for one Blog, loading pages in the background through
 * BlogAPIHelper into the shared DataManager.mBlogComment list that backs a BlogCommentADT adapter.
 * Callers set the blog with setBlog and the count label with setCountView before a load finishes,
 * and may pass a fragment whose view holds an extra label. show loads once, pulling down clears
 * and reloads, pulling up appends, and refresh starts over. Tapping a comment owned by the current
 * user offers delete or hide; each runs a task and then calls refresh.
 */
package com.fenrono.app.android.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.BlogCommentADT;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.BlogComment;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.unit.Andy;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

public class BlogCommentView extends RelativeLayout {
	private int entriesPerPage;
	private int pageNum;
	private String userid;
	private TextView txtNoData;
	private PullToRefreshListView mPullRefreshListView;
	private ProgressDialog mDialog;
	private ListView listView;
	private BlogCommentADT mAdapter;
	private Blog mBlog;
	private Context mContext;
	private Fragment mFragment;
	private TextView txtCount;
	private AlertDialog alert=null;

	private  AlertDialog.Builder builder =null; 

	/**
	 * Set by the first show call even when there was no network, so later show calls only make the
	 * view visible.
	 */
	private boolean isSetData = false;

	public BlogCommentView(Context context) {
		super(context);
		CreateViews();
	}

	public BlogCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateViews();
	}

	public BlogCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CreateViews();
	}

	private void CreateViews() {
		mContext = getContext();
		LayoutInflater.from(mContext).inflate(R.layout.layout_blogcomment, this);
		findView();
		setupView();
	}

	private void findView() {
		txtNoData = (TextView) findViewById(R.id.txtNoData);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		listView = mPullRefreshListView.getRefreshableView();
	}

	private void setupView() {
		listView.setEmptyView(txtNoData);
		listView.setOnItemClickListener(mItemClickListener);
		// BOTH enables pulling down to restart the list and pulling up to fetch the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNum = 1;
				if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
					mPullRefreshListView.onRefreshComplete();
					SystemMethod.showNoNetwordToast(mContext);
				} else {
					// A new shared list and a cleared adapter make the fetched page land in an
					// empty list instead of after the old comments.
					DataManager.mBlogComment = new ArrayList<BlogComment>();
					if (mAdapter != null) {
						mAdapter.clearData();
					}
					new GetDataTask().execute();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNum += 1;
				if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
					mPullRefreshListView.onRefreshComplete();
					SystemMethod.showNoNetwordToast(mContext);
				} else {
					// The shared list is kept here, so onPostExecute appends the next page to it.
					new GetDataTask().execute();
				}
			}
		});

		// One progress dialog is shared by the first load, refresh, and both comment actions.
		mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
	}

	public void show() {
		setVisibility(View.VISIBLE);

		if (isSetData) {
			return;
		}

		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
			SystemMethod.showNoNetwordToast(mContext);
		} else {
			DataManager.mBlogComment = new ArrayList<BlogComment>();
			mDialog.show();
			// The argument 0 is not read by doInBackground; paging comes from the adapter's last
			// comment id.
			new GetDataTask().execute(0);
		}
		isSetData = true;
	}

	/**
	 * Empties the shared list and the adapter, creating and attaching the adapter if none exists
	 * yet, then fetches from the start. Without a network it dismisses the dialog and ends the
	 * refresh animation instead.
	 */
	public void refresh() {

		mDialog.show();

		DataManager.mBlogComment = new ArrayList<BlogComment>();
		if (mAdapter == null) {
			mAdapter = new BlogCommentADT(mContext, DataManager.mBlogComment);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.setData(DataManager.mBlogComment);
			mAdapter.notifyDataSetChanged();
		}
		mAdapter.setData(DataManager.mBlogComment);
		mAdapter.notifyDataSetChanged();

		pageNum = 1;

		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mPullRefreshListView.onRefreshComplete();
			SystemMethod.showNoNetwordToast(mContext);
		} else {
			DataManager.mBlogComment = new ArrayList<BlogComment>();
			new GetDataTask().execute();
		}

	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Fetches the comments after the adapter's last comment id, which is 0 when there is no
	 * adapter. On the UI thread it appends them to DataManager.mBlogComment and rewrites the count
	 * label.
	 */
	private class GetDataTask extends AsyncTask<Integer, Void, List<BlogComment>> {
		@Override
		protected List<BlogComment> doInBackground(Integer... params) {

			if (DataManager.mBlogComment == null) {
				DataManager.mBlogComment = new ArrayList<BlogComment>();
			}
			BlogAPIHelper BlogAPIHelper = new BlogAPIHelper();
			int lastID = 0;
			if (mAdapter != null) {
				lastID = mAdapter.getLastCommentID();
			}
			// Picks the user id sent with the request: a fixed id when SHOW_ANDY_COMMENT is true.
			// Otherwise it sends the logged-in user's id when BLOG_VIEW_MODE is 2, and "0" in any
			// other mode.
			return DataManager.SHOW_ANDY_COMMENT ? BlogAPIHelper
					.getBlogComments(mBlog, lastID, Andy.userid)
					: BlogAPIHelper.getBlogComments(
							mBlog,
							lastID,
							DataManager.BLOG_VIEW_MODE == 2 ? UserKeeper
									.getClsUser(mContext).getUserid() : "0");
		}

		@Override
		protected void onPostExecute(List<BlogComment> result) {
			// The dialog and pull animation are stopped before the result check, so a null or
			// empty page still ends them.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mPullRefreshListView.onRefreshComplete();

			// A null or empty page adds nothing, leaving the list and adapter as they were.
			if (result != null && result.size() > 0) {
				DataManager.mBlogComment.addAll(result);
                Log.d("TEST","asdasd: "+result.size());
				if (mAdapter == null) {
					mAdapter = new BlogCommentADT(mContext,DataManager.mBlogComment);
					listView.setAdapter(mAdapter);
				} else {
					mAdapter.setData(DataManager.mBlogComment);
					mAdapter.notifyDataSetChanged();
				}
			}
			
			StringBuilder builder = new StringBuilder();
			// Outside mode 2 the label is the blog's comment count, a space, and the reply string;
			// for example a count of 12 gives "12 " followed by that string. If reading the count
			// throws, 0 is used. In mode 2 only the reply string is shown.
			if (DataManager.BLOG_VIEW_MODE != 2) {
				try {
					builder.append(mBlog.getComments_count());
				} catch (Exception e) {
					builder.append(0);
				}
				builder.append(" ");
			}
			builder.append(getResources().getString(R.string.str_reply));
			txtCount.setText(builder);
			// The extra label in the fragment's view is shown only when the blog's count from
			// getAndyCommentCount is above zero. It is left untouched if the fragment, its view or
			// the label is missing.
			if (mFragment != null
					&& mFragment.getView() != null
					&& mFragment.getView().findViewById(R.id.textAndyComment) != null) {

				TextView andyCommentView = (TextView) mFragment.getView()
						.findViewById(R.id.textAndyComment);
				if (mBlog.getAndyCommentCount() > 0) {
					andyCommentView.setVisibility(View.VISIBLE);
				} else
					andyCommentView.setVisibility(View.GONE);
			}

		}
	}

	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}

	public void setBlog(Blog blog) {
		mBlog = blog;
	}

	public void setCountView(TextView txtCount) {
		this.txtCount = txtCount;
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Subtracting 1 assumes one header row sits ahead of the adapter's items in this list.
			final BlogComment oBlogC = mAdapter.getItem(position-1);
			Log.w("Comment Toggle", oBlogC.getComment_author());

			// The menu opens only for comments whose user id equals the logged-in user's id; taps
			// on other comments do nothing.
			if (UserKeeper.getClsUser(mContext) != null
					&& oBlogC.getUser_id().equals(UserKeeper.getUID(mContext))) {
				final String[] items = { getResources().getString(R.string.str_deldis),
						getResources().getString(R.string.str_hiddis)};
				
				builder = new AlertDialog.Builder(mContext);
				builder.setTitle("華博");
				builder.setItems(items,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: //刪除
							new DeleteCommentTask().execute(oBlogC.getComment_ID());
							break;
						case 1: //隱藏
							new HideCommentTask().execute(oBlogC.getComment_ID());
							break;
						}
						
					}
				});
				builder.setNegativeButton("取消", null);
				alert = builder.create();
				alert.show();
			}
		}
	};

	/**
	 * Sends the hide toggle for the given comment id and always returns true. onPostExecute then
	 * reloads through refresh, which shows the progress dialog again.
	 */
	private class HideCommentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			BlogAPIHelper BlogAPIHelper = new BlogAPIHelper();
			
			Log.v("Hide com", params[0]);
			
			BlogAPIHelper.commentHiddenToggle(params[0]);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			
			refresh();
		}
	}
	
	/**
	 * Deletes the given comment id and always returns true, then reloads the whole list through
	 * refresh.
	 */
	private class DeleteCommentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			BlogAPIHelper BlogAPIHelper = new BlogAPIHelper();
			
			Log.v("del com", params[0]);
			
			BlogAPIHelper.deleteComment(params[0]);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			
			refresh();
		}
	}

	/**
	 * Callback that receives whether the comment near the top of the visible range is featured.
	 */
	public interface isFeaturedComment {
		public void isFeatured(boolean isFeatured);
	}
	
	public void setOnScrollListener(final isFeaturedComment listener) {
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            	// no comments loaded yet
            	if (mAdapter == null)
            		return;
            	BlogComment blogComment = mAdapter
						.getItem(firstVisibleItem == 0 ? firstVisibleItem : firstVisibleItem - 1);
            	if (blogComment != null)
            		listener.isFeatured(blogComment.isFeatured());
            }
		});
	}
}
