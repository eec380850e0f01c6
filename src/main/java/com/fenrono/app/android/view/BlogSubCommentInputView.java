/*
 * Posts a reply to a blog comment, reusing BlogInputView's input field and dialog and overriding
 * only how a comment is sent. sendCommentTask gathers the current user's login id, email, uid and
 * member name together with the post id, the typed content and the inherited _refID.
 * AddSubCommentTask then sends these through BlogAPIHelper.addSubComment off the main thread. Call
 * setblogid before sending, or the post id is passed as null.
 */
package com.fenrono.app.android.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import com.fenrono.app.android.blogclass.User;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.unit.UserKeeper;

public class BlogSubCommentInputView extends BlogInputView{
	private String blogid;
	
	
	public BlogSubCommentInputView(Context context){
		super(context);
	}

	public BlogSubCommentInputView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public BlogSubCommentInputView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public void setblogid(String b){
		blogid = b;
	}

	@Override
	public void sendCommentTask(String title,String content){
		new AddSubCommentTask().execute(UserKeeper.getLoginID(mContext),
				blogid,
				User.getEmail(getContext()),
				UserKeeper.getUID(getContext()),
				UserKeeper.getMemberName(getContext()),
				content,
				_refID);
	}
	

	public class AddSubCommentTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Shows the inherited loading dialog only when the parent created one.
			if(mDialog!=null) mDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params){
			String login_id = params[0];
			String post_id = params[1];
			String email=params[2];
			String uid=params[3];
			String mebername=params[4];
			String msg = params[5];
			String refid = params[6];

			BlogAPIHelper helper = new BlogAPIHelper();
			return helper.addSubComment(login_id, post_id,email,uid,mebername, msg,refid);
		}

		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			
			if(mDialog!=null && mDialog.isShowing()) mDialog.dismiss();
			// A failed post is logged and the input is kept. On success the input is cleared, the
			// listener is told of success, and the view is closed.
			if (!result){
				Log.e("Add Comment", "Error");
				return;
			}
			
			txtKeyword.setText("");
			hideKeyboard(txtKeyword);
			
			if(mOnBlogInputListener!=null) mOnBlogInputListener.onPostCommentSuccess();
			
			closeAndClear();
		}

	}
}
