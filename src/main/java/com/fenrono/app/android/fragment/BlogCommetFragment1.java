/*
 * Builds a comment screen for the Blog passed in the arguments: it shows the reply and like
 * totals, hands the blog to BlogCommentView to list comments, and wires a BlogInputView for
 * posting. refreshComment is the one route back into BlogCommentView.refresh, used by the input
 * callback, the comment-mode toggle and AddCommentTask. The toggle flips the static
 * DataManager.SHOW_ANDY_COMMENT, which BlogDetailFragment also writes. sendClickListener checks
 * length and login, then AddCommentTask posts off the main thread while mDialog shows.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.User;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.BlogCommentView;
import com.fenrono.app.android.view.BlogInputView;

import sanvio.libs.util.DialogUtils;

public class BlogCommetFragment1 extends Fragment {
	private TextView txtPinglun;
	private TextView txtZan;
	private EditText textComment;
	private BlogCommentView blogCommentView;
	private RelativeLayout status_container;
	private ProgressDialog mDialog;
	private Blog mBlog;
	private TextView textAndyComment;
	private BlogInputView mInputView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_blogcommet, container,
				false);
		// The arguments must hold a Serializable Blog under "mBlog"; otherwise mBlog stays null
		// and the first getComments_count or getLike_count call throws.
		Bundle args = getArguments();
		if (args != null) {
			mBlog = (Blog) args.getSerializable("mBlog");
		}
		// Created once per view; AddCommentTask.onPostExecute dismisses this same dialog after a
		// post.
		mDialog = DialogUtils.CreateProgressDialog(getActivity(),
				R.string.loading);
		status_container = (RelativeLayout) view.findViewById(R.id.status_container);
		txtPinglun = (TextView) view.findViewById(R.id.txtPinglun);
		txtZan = (TextView) view.findViewById(R.id.txtZan);
		// Example: with 5 comments and any mode but 2 the text is "5 " plus the reply string; in
		// mode 2 it is the string alone.
		StringBuilder sb = new StringBuilder();
		// the comment count is left out in view mode 2
		if(DataManager.BLOG_VIEW_MODE!=2){
			sb.append(mBlog.getComments_count());
			sb.append(" ");
		}
		sb.append(getResources().getString(R.string.str_reply));
		txtPinglun.setText(sb);
		textAndyComment = (TextView) view.findViewById(R.id.textAndyComment);
		textAndyComment.setOnClickListener(switchCommentMode);
		
		StringBuilder sbLike = new StringBuilder();
		// The like total has no mode check, so it is shown in every view mode.
		sbLike.append(mBlog.getLike_count());
		sbLike.append(" ");
		sbLike.append(getResources().getString(R.string.str_zan2));
		txtZan.setText(sbLike);

		blogCommentView = (BlogCommentView) view.findViewById(R.id.BlogCLayout);
		blogCommentView.setFragment(this);
		blogCommentView.setBlog(mBlog);
		blogCommentView.setCountView(txtPinglun);
		// show is called only after the fragment, blog and count view have been handed over.
		blogCommentView.show();

		// The callback's flag picks the header background: the orange drawable when true, the
		// plain one when false.
		blogCommentView.setOnScrollListener(new BlogCommentView.isFeaturedComment() {
			@Override
			public void isFeatured(boolean isfeatured) {
				if(isfeatured){
					status_container.setBackgroundResource(R.drawable.blog_comment03_orange);
					
				}else{
					status_container.setBackgroundResource(R.drawable.blog_comment03);
				}
			}
		});
		
		ImageView img_menu = (ImageView) view.findViewById(R.id.img_menu);
		img_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		mInputView = (BlogInputView) view.findViewById(R.id.lyCommentContainer);
		textComment = (EditText) view.findViewById(R.id.txtKeyword);
		// setup gets the activity before the target ID is set, and the target is this blog's ID so
		// posts attach to it.
		mInputView.setup(getActivity());
		mInputView.setTargetId(mBlog.getID());
		mInputView.setOnBlogInputListener(new BlogInputView.OnBlogInputListener() {
			@Override
			public void onPostCommentSuccess() {
				refreshComment();
			}
		});
		
		return view;
	}

	/**
	 * Each tap flips the static flag: if it was true the label becomes andy_comment and the flag
	 * false, otherwise all_comment and true. The static flag outlives this fragment.
	 */
	View.OnClickListener switchCommentMode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.textAndyComment) {
				if (DataManager.SHOW_ANDY_COMMENT) {
					((TextView)v).setText(R.string.andy_comment);
					DataManager.SHOW_ANDY_COMMENT = false;
				} else {
					((TextView)v).setText(R.string.all_comment);
					DataManager.SHOW_ANDY_COMMENT = true;
				}
			}
			// Runs for any view using this listener, even when its ID is not textAndyComment.
			refreshComment();
			Log.d("TEST", "switchCommentMode sendBroadcast");
		}
	};
	
	public void refreshComment(){
		blogCommentView.refresh();
	}
	
	/**
	 * Posts one comment through BlogAPIHelper on a background thread and reports whether the
	 * helper accepted it.
	 */
	private class AddCommentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			// The order must match the execute call in sendClickListener: login ID, blog ID,
			// email, UID, member name, text; fewer than six values throws
			// ArrayIndexOutOfBoundsException.
			String id = params[0];
			String bid = params[1];
			String email = params[2];
			String uid = params[3];
			String ms_userName = params[4];
			String content = params[5];
			BlogAPIHelper mHelper = new BlogAPIHelper();
			Boolean isShow = mHelper.addComment(id, bid, email, uid,
					ms_userName, content);
			return isShow;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The check keeps dismiss from running on a dialog that is not showing.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// A failed post is only logged; the input is still cleared and the list still
			// refreshed.
			if (!result) {
				Log.e("Add Comment", "Error");
			}
			textComment.setText("");
			// Hides the soft keyboard that was opened for the comment field.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textComment.getWindowToken(), 0);
			
			refreshComment();

		}
	}

	public class sendClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Trimmed first, so text made only of spaces counts as empty and nothing happens.
			String s = textComment.getText().toString().trim();
			if (!s.isEmpty()) {

				// Length is measured after trimming; if the limit were 140, a 141-character text
				// shows the alert and is not sent.
				if (s.length() > Configure.MAX_COMMENT_LENGTH) {

					new AlertDialog.Builder(getActivity())
					.setMessage(
							String.format(getActivity().getString(R.string.str_comment_length_exceed),Configure.MAX_COMMENT_LENGTH))
					.setPositiveButton(R.string.str_not_login_ok,
							null).show();

					
				} else {
					// Only a member whose login status is MEMBER_LOGINED can post; others get the
					// not-logged-in alert.
					if (UserKeeper.GetLoginStatus(getActivity()) == UserKeeper.MEMBER_LOGINED) {
						System.out.println("BlogCommentFragment+++++: "+UserKeeper.getLoginID(getActivity()));
						AddCommentTask addTask = new AddCommentTask();
						addTask.execute(UserKeeper.getLoginID(getActivity()),
								mBlog.getID(), User.getEmail(getActivity()),
								UserKeeper.getUID(getActivity()),
								UserKeeper.getMemberName(getActivity()),
								s);
						// Shown after execute; onPostExecute runs later on the main thread, so it
						// still finds the dialog showing.
						mDialog.show();
					} else {

						new AlertDialog.Builder(getActivity())
								.setMessage(R.string.str_not_login)
								.setPositiveButton(R.string.str_not_login_ok,
										null).show();
					}
				}
			}
		}
	}
}
