/*
 * Shows the replies to one BlogComment in a pull-to-refresh list, loads them in batches in the
 * background, and offers a menu on each row. On the user's own reply the menu can delete or hide
 * it; on anyone else's it can block or unblock the author. Replies collect in the shared
 * DataManager.mSubComment list. refresh() empties that list and reloads, while pull-up appends the
 * next batch after the adapter's last comment id. setBlogComment and setCountView must be called
 * before show(), because every load reads the comment and writes the reply count when it ends.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.SubCommentADT;
import com.fenrono.app.android.blogclass.BlogComment;
import com.fenrono.app.android.blogclass.SubComment;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.ReportDM;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

public class SubCommentView extends RelativeLayout {

	private Context mContext;

	private TextView txtNoData;
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Set after the first show() even when offline, so later show() calls do not load again;
	 * pull-down or refresh() is then the only way to reload.
	 */
	private boolean isSetData = false;
	private ProgressDialog mDialog;
	private SubCommentADT mAdapter;

	private Fragment mFragment;
	private BlogComment mBlogComment;
	/**
	 * Supplied by the caller; every finished load writes the reply count into it, so it must be
	 * set first.
	 */
	private TextView txtCount;

	private AlertDialog alert = null;
	/**
	 * Rebuilt on each row tap; only the most recent dialog is kept.
	 */
	private AlertDialog.Builder builder = null;

	public SubCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateViews();
	}

	public SubCommentView(Context context) {
		super(context);
		CreateViews();
	}

	public SubCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CreateViews();
	}

	private void CreateViews() {
		mContext = getContext();
		LayoutInflater.from(mContext).inflate(R.layout.layout_subcomment, this);
		findView();
		setupView();
	}

	private void findView() {
		txtNoData = (TextView) findViewById(R.id.txtNoData);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		// Pull-down reloads from scratch through refresh(); pull-up fetches the next batch.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
							mPullRefreshListView.onRefreshComplete();
							SystemMethod.showNoNetwordToast(mContext);
						} else {
							refresh();
						}

					}

					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
							mPullRefreshListView.onRefreshComplete();
							SystemMethod.showNoNetwordToast(mContext);
						} else {
							// No reset here, so the results are appended after the adapter's last
							// comment id.
							new GetDataTask().execute();
						}
					}
				});

		listView = mPullRefreshListView.getRefreshableView();
	}

	private void setupView() {
		listView.setEmptyView(txtNoData);
		listView.setOnItemClickListener(mItemClickListener);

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

			// A fresh list ensures the first batch is not added to replies left from another
			// comment.
			DataManager.mSubComment = new ArrayList<SubComment>();
			mDialog.show();
			new GetDataTask().execute(0);
		}

		isSetData = true;
	}

	public void refresh() {
		// The dialog is shown before the network check.
		mDialog.show();
		DataManager.mSubComment = new ArrayList<SubComment>();
		// Binds the emptied list at once so old rows disappear while the reload runs, and makes
		// sure an adapter exists for GetDataTask to ask for the last comment id.
		if (mAdapter == null) {
			mAdapter = new SubCommentADT(mContext, DataManager.mSubComment);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.setData(DataManager.mSubComment);
			mAdapter.notifyDataSetChanged();
		}
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
			mPullRefreshListView.onRefreshComplete();
			SystemMethod.showNoNetwordToast(mContext);
		} else {
			new GetDataTask().execute(0);
		}
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}

	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}

	public void setBlogComment(BlogComment oBlogC) {
		mBlogComment = oBlogC;
	}

	public void setCountView(TextView txt) {
		txtCount = txt;
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// the pull-to-refresh header takes position 0
			final SubComment oBlogC = mAdapter.getItem(position - 1);

			// Applies only when a user is logged in and the reply's author id equals that user's
			// UID.
			if ((UserKeeper.getClsUser(mContext) != null)
					&& oBlogC.getUser_id().equals(UserKeeper.getUID(mContext))) {

				// The order of these labels matches the switch below: index 0 deletes and index 1
				// toggles hiding.
				String listItems[] = {getResources().getString(R.string.str_deldis),
						getResources().getString(R.string.str_hiddis)};

				builder = new AlertDialog.Builder(mContext);

				builder.setTitle(getResources().getString(R.string.str_blog));
				builder.setItems(listItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (i) {
						case 0:
							new DeleteCommentTask().execute(oBlogC.getComment_ID());
							break;
						case 1:
							new HideCommentTask().execute(oBlogC.getComment_ID());
							break;
						default:
							break;
						}
					}
				});
			} else {
				// A single label is chosen by whether the author is already in the local block
				// list, and it is shown as the dialog message with an OK button.
				String listItems[] = { Configure.block_users.contains(oBlogC.getUser_id())? getResources().getString(R.string.report_unblock_user): getResources().getString(R.string.report_block_user)};

				builder = new AlertDialog.Builder(mContext);

				builder.setTitle(getResources().getString(R.string.str_blog));
				builder.setMessage(listItems[0]);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String user_id = oBlogC.getUser_id();
						blockUser(user_id);
						dialog.dismiss();
					}

					// toggles the block state of the given user
					private void blockUser(final String user_id) {
                        // The local block list changes only on success, but both outcomes reload
                        // the replies. The id must parse as an int; a non-numeric id throws
                        // NumberFormatException before any request is sent.
                        if (Configure.block_users.contains(user_id)) {
                            ReportDM.unblockUser(getContext(), Integer.parseInt(user_id), new ApiService.ApiResult<String>() {
                                @Override
                                public void onSuccess(String keepData)
                                {
                                    Configure.block_users.remove(user_id);
                                    refresh();
                                }
                                @Override
                                public void onFail(String keepData)
                                {
                                    refresh();
                                }
                            });
                        } else {
                            ReportDM.blockUser(getContext(), Integer.parseInt(user_id), new ApiService.ApiResult<String>() {
                                @Override
                                public void onSuccess(String keepData)
                                {
                                    Configure.block_users.add(user_id);
                                    refresh();
                                }
                                @Override
                                public void onFail(String keepData)
                                {
                                    refresh();
                                }
                            });
                        }
					}
				});
			}

			// Both kinds of dialog get the same cancel button.
			builder.setNegativeButton(R.string.dialogcancle, null);
			alert = builder.create();
			alert.show();

		}
	};


	private class GetDataTask extends AsyncTask<Integer, Void, List<SubComment>> {

		@Override
		protected List<SubComment> doInBackground(Integer... params) {
			if (DataManager.mSubComment == null) {
				DataManager.mSubComment = new ArrayList<SubComment>();
			}

			BlogAPIHelper mHelper = new BlogAPIHelper();
			// 0 asks for the first batch, and is used when no adapter exists yet; otherwise paging
			// continues after the adapter's last comment id.
			int lastId = 0;
			if (mAdapter != null) {
				lastId = mAdapter.getLastCommentID();
			}
			return mHelper.getSubComments(mBlogComment, lastId);
		}

		@Override
		protected void onPostExecute(List<SubComment> result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mPullRefreshListView.onRefreshComplete();

			// An empty or null result leaves the list unchanged, so a pull-up past the end keeps
			// the rows already shown.
			if (result != null && result.size() > 0) {
				DataManager.mSubComment.addAll(result);
				if (mAdapter == null) {
					mAdapter = new SubCommentADT(mContext, DataManager.mSubComment);
					listView.setAdapter(mAdapter);
				} else {
					mAdapter.setData(DataManager.mSubComment);
					mAdapter.notifyDataSetChanged();
				}
			}
			// The count comes from the BlogComment, not from the list size; e.g. a count of 3
			// shows "3 " followed by the reply label.
			txtCount.setText(mBlogComment.getSubCommentCount() + " "
					+ getResources().getString(R.string.str_reply));
		}
	}

	private class DeleteCommentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... temp) {
			BlogAPIHelper mHelper = new BlogAPIHelper();
			Log.v("del com", temp[0]);
			// onPostExecute reloads the replies whatever this call did.
			mHelper.deleteComment(temp[0]);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The menu path does not show the dialog, hence the check; refresh() then shows it
			// again for the reload.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			refresh();
		}
	}

	private class HideCommentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... temp) {
			BlogAPIHelper mHelper = new BlogAPIHelper();
			Log.v("Hide com", temp[0]);
			// Toggles the reply's hidden state; the list is then reloaded through refresh().
			mHelper.commentHiddenToggle(temp[0]);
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

}
