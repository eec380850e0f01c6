package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.BlogAttachment;
import com.fenrono.app.android.blogclass.SubBlog;
import com.fenrono.app.android.blogclass.User;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.utils.CommonUtils;
import com.fenrono.app.android.view.BlogCommentView;
import com.fenrono.app.android.view.BlogDetailWithCommentView;
import com.fenrono.app.android.view.BlogInputView;

import java.util.ArrayList;

import sanvio.libs.util.DialogUtils;

public class BlogDetailFragment extends Fragment {
	private ImageView imgThumb;
	private TextView txtDate;
	private TextView txtContent;
	private TextView txtLike;
	private ImageView icon_Like;
	private TextView txtPinglun;
	private TextView txtZan;
	private ImageView img_menu;
	private Blog mBlog;
	private RelativeLayout block_Like;
	private TextView txtKeyword;
	private ImageView img_more;
	private TextView txt_name;
	private Button imgSend;
	private AlertDialog alert = null;
	private AlertDialog.Builder builder = null;
	private ProgressDialog mDialog;
	private View blogview;
	private ImageView imgVIP;
	private ArrayList<BlogAttachment> BAttach;
	private BlogCommentView blogCommentView;
	private BlogDetailWithCommentView blogDetailWithCommentView;
	BlogInputView mInputView;
	public static final String ACTION_SHOW_ANDY_COMMENT = "ACTION_SHOW_ANDY_COMMENT";
	public static final String ARG_MY_COMMENT_ONLY="ARG_MY_COMMENT_ONLY";
	public static final String ARG_ANDY_COMMENT = "ARG_ANDY_COMMENT";
    private BroadcastReceiver mReceiver;
    private boolean myCommentOnly=false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frament_blogdetail, container,
				false);

		Bundle args = getArguments();
		if (args != null) {
			mBlog = (Blog) args.getSerializable("mBlog");
			myCommentOnly = args.getBoolean(ARG_MY_COMMENT_ONLY,false);
		}
		
		DataManager.SHOW_ANDY_COMMENT = false;
		
		mDialog = DialogUtils.CreateProgressDialog(getActivity(),
				R.string.loading);
		img_menu = (ImageView) view.findViewById(R.id.img_menu);
		txtKeyword = (TextView) view.findViewById(R.id.txtKeyword);
		mInputView = (BlogInputView) view.findViewById(R.id.lyCommentContainer);
		mInputView.setup(getActivity());
		mInputView.setTargetId(mBlog.getID());
		mInputView.setOnBlogInputListener(new BlogInputView.OnBlogInputListener() {
			@Override
			public void onPostCommentSuccess() {
				refreshComment();
			}
		});
		
		blogDetailWithCommentView = (BlogDetailWithCommentView) view
				.findViewById(R.id.BlogDetailWithCommentView);
		blogDetailWithCommentView.setFragment(this);
		blogDetailWithCommentView.setBlog(mBlog);
		blogDetailWithCommentView.setMyCommentOnly(myCommentOnly);
		blogDetailWithCommentView.setCountView(txtPinglun);
		blogDetailWithCommentView.show();
		
		img_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		return view;
	}

	public static String unicodeEscaped(final char ch) {
		if (ch < 0x10) {
			return "\\u000" + Integer.toHexString(ch);
		} else if (ch < 0x100) {
			return "\\u00" + Integer.toHexString(ch);
		} else if (ch < 0x1000) {
			return "\\u0" + Integer.toHexString(ch);
		}
		return "\\u" + Integer.toHexString(ch);
	}

	public static String unicodeEscaped(final Character ch) {
		if (ch == null) {
			return null;
		}
		return unicodeEscaped(ch.charValue());
	}

	private class GetSubBlogTask extends
			AsyncTask<String, Void, ArrayList<SubBlog>> {

		@Override
		protected ArrayList<SubBlog> doInBackground(String... params) {
			String blogId = params[0];
			BlogAPIHelper mHelper = new BlogAPIHelper();
			ArrayList<SubBlog> subBlogs = mHelper.getSubBlogs(blogId);
			return subBlogs;
		}

		@Override
		protected void onPostExecute(ArrayList<SubBlog> result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mBlog.setSub_blogs(result);
		}
	}

	private class AddCommentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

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

			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (!result) {
				Log.e("Add Comment", "Error");
			}
			txtKeyword.setText("");
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtKeyword.getWindowToken(), 0);
			refreshComment();
		}
	}
	
	public void refreshComment(){
		blogDetailWithCommentView.refresh();
	}

	public class sendClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			String s = txtKeyword.getText().toString().trim();
			if (!s.isEmpty()) {

				if (s.length() > Configure.MAX_COMMENT_LENGTH) {

					new AlertDialog.Builder(getActivity())
					.setMessage(
							String.format(getActivity().getString(R.string.str_comment_length_exceed),Configure.MAX_COMMENT_LENGTH))
					.setPositiveButton(R.string.str_not_login_ok,
							null).show();
					
				} else {
					if (UserKeeper.GetLoginStatus(getActivity()) == UserKeeper.MEMBER_LOGINED) {
						AddCommentTask addTask = new AddCommentTask();
						addTask.execute(UserKeeper.getLoginID(getActivity()),
								mBlog.getID(), User.getEmail(getActivity()),
								UserKeeper.getUID(getActivity()),
								UserKeeper.getMemberName(getActivity()),
								s);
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
	
	@Override
	public void onPause() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("TEST", "onReceive sendBroadcast");
				String action = intent.getAction();
				if (ACTION_SHOW_ANDY_COMMENT.equals(action)) {
					try{
						DataManager.SHOW_ANDY_COMMENT=intent.getBooleanExtra(ARG_ANDY_COMMENT, false);
						blogDetailWithCommentView.refresh();
					}catch (Exception e) {
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_SHOW_ANDY_COMMENT);
		
		CommonUtils.registerReceiver(getActivity(), mReceiver, filter,
				Context.RECEIVER_NOT_EXPORTED);
		
	}
	
	public void reloadView(){

		txtLike.setText(mBlog.getLike_count());
		StringBuilder sb = new StringBuilder();
		sb.append(mBlog.getLike_count());
		sb.append(" ");
		sb.append(getResources().getString(R.string.str_zan2));
		txtZan.setText(sb);
		if (mBlog.isIs_like()) {
			icon_Like.setImageDrawable(getResources().getDrawable(
					R.drawable.awc_like1));
		} else {
			icon_Like.setImageDrawable(getResources().getDrawable(
					R.drawable.awc_like));
		}

	}
	
	
}
