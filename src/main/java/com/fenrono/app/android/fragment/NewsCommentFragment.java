/*
 * Shows the comments of one item and lets a logged-in member post a new one. The arguments give
 * the starting comment list, the item ID, a category and a type. GetDataTask posts the text
 * through NewsWSHelper.AddComment. Then, depending on the type, it fetches the item again for its
 * fresh comment list and pushes that into DataManager's cached copy. On the UI thread it rebuilds
 * the adapter and the header count. mColComments is shared: the background step replaces it and
 * onPostExecute reads it.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.NewsCommentADT;
import com.fenrono.app.android.dbclass.clsActivityHighlight;
import com.fenrono.app.android.dbclass.clsAndyTrack;
import com.fenrono.app.android.dbclass.clsNews;
import com.fenrono.app.android.dbclass.clsComment;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.PageSize;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.NewsWSHelper;

import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.ToastUtils;

public class NewsCommentFragment extends AWCFragment {

	private List<clsComment> mColComments = null;
	private NewsCommentADT mCommentADT;
	private EditText editContent;
	private Button imgSend;
	private TextView txtHead;
	private ListView listView;
	private ProgressDialog mDialog;
	/**
	 * Picks how comments are refreshed after posting: 1 and 2 refetch an activity highlight, and 2
	 * also updates the cached news of mCategory; 3 refetches an AndyTrack. It defaults to 1 when
	 * the argument is absent.
	 */
	private int mType;
	private String mPID;
	private String mCategory = "news";

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.f_news_comment, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// setupView reads this list's size, so the argument must be present and non-null.
			mColComments = bundle.getParcelableArrayList("CommentList");
			mPID = bundle.getString("PID");
			mCategory = bundle.getString("Category");	
			mType = bundle.getInt("Type", 1);
		}		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
	}

	@Override
	protected void findView() {
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView);
		editContent = (EditText) mBaseView.findViewById(R.id.editContent);
		imgSend = (Button) mBaseView.findViewById(R.id.imgSend);
		txtHead = (TextView) mBaseView.findViewById(R.id.txtHead);
		listView = (ListView) mBaseView.findViewById(R.id.listView1);
	}

	@Override
	protected void setupView() {
		mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
		titleBarView.setTitle(R.string.str_comment);
		titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
		titleBarView.setupImgBarRight(View.GONE, null);
		// The header is the count followed by the label; 3 comments give "3 " plus the str_comment
		// text.
		txtHead.setText(mColComments.size()+" "+getString(R.string.str_comment));
		mCommentADT = new NewsCommentADT(mContext,mColComments);
		listView.setAdapter(mCommentADT);
		imgSend.setOnClickListener(imgSendListener);
	}

	private class GetDataTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			NewsWSHelper helper = new NewsWSHelper(mContext);
			// The text from params[0] goes with an empty second argument and three values from
			// UserKeeper; a false return skips every refresh and yields 0.
			if (helper.AddComment(mPID, "",params[0] , UserKeeper.getLoginID(mContext), UserKeeper.getMemberName(mContext), UserKeeper.getUID(mContext))) {
				if(mType == 1){
					// get(0) takes the first element of the returned list, so an empty result
					// throws IndexOutOfBoundsException here.
					clsActivityHighlight acth = helper.getActivitiesHighlight(PageSize.PAGE_SIZE, 0, 0, 0, mPID,UserKeeper.getLoginID(mContext)).get(0);
					mColComments = acth.getCommentList();
					DataManager.updateActivityHighlights(acth);
				}else if(mType == 2){
					clsActivityHighlight acth = helper.getActivitiesHighlight(PageSize.PAGE_SIZE, 0, 0, 0, mPID,UserKeeper.getLoginID(mContext)).get(0);
					mColComments = acth.getCommentList();
					// The news lookup can return null; then only this screen gets the new list.
					clsNews news = DataManager.getNews(mCategory, mPID);
					if (news != null) news.setCommentList(mColComments);
				}else if(mType == 3){
					clsAndyTrack acth = helper.getAndyTrack(PageSize.PAGE_SIZE, 0, 0, 0, mPID,UserKeeper.getLoginID(mContext)).get(0);
					mColComments = acth.getCommentList();
					DataManager.updateAndyTracks(acth);
				}
				
				// Any other mType still counts as success, but mColComments keeps its old list, so
				// the new comment does not appear.
				return 1;
			} else 
				return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (result == 1) {
				txtHead.setText(mColComments.size()+" "+getString(R.string.str_comment));
				// Sets an adapter built on the refreshed list. The input is cleared only on
				// success, so the text of a failed comment stays for another try.
				mCommentADT = new NewsCommentADT(mContext,mColComments);
				listView.setAdapter(mCommentADT);
				editContent.setText("");
				
			} else {
				ToastUtils.showToast(mContext, R.string.comment_error);
			}
		}
	}

	View.OnClickListener imgSendListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden on every tap, even when the text is empty.
			SystemMethod.hideSoftInput(mContext);
			String content = editContent.getText().toString();
			
			// Empty text only moves focus back to the input, with no request and no message.
			// Whitespace-only text is not empty for TextUtils.isEmpty, so it is sent.
			if (TextUtils.isEmpty(content)) {
				editContent.requestFocus();
				editContent.requestFocusFromTouch();
			} else {
				// status 1: logged in
				if (UserKeeper.GetLoginStatus(mContext) == UserKeeper.MEMBER_LOGINED) {
					new GetDataTask().execute(content);
				} else {
					MessageUtils.showMessageDialog(mContext, -1, R.string.logcheck, R.string.ok,
							-1, null, null);
				}
			}
		
		}
	};
}
