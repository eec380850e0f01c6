/*
 * Renders one blog post as a list row. createViews inflates the layout and wires the click areas,
 * then setData stores a Blog and reloadView copies its date, title, counts, like state, privacy
 * mark and featured comments into the views. The clicks open the post detail fragment, share the
 * post, toggle the like, or show a menu to bookmark the post; when UserKeeper.IsAndyLau is true
 * the menu can also edit, hide or delete it. Each network action runs in an AsyncTask that calls
 * BlogAPIHelper off the main thread, then dismisses the shared mDialog and either updates mBlog
 * and redraws, starts an activity, or broadcasts ACTION_UPDATE_BLOG_VIEW. setData must run before
 * any click, because every handler reads mBlog.
 */
package com.fenrono.app.android.adt.itemview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.AwcApp;
import com.fenrono.app.android.R;
import com.fenrono.app.android.blog.EditBlogActivity;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.SubBlog;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.fragment.BlogCommetFragment1;
import com.fenrono.app.android.fragment.BlogDetailFragment;
import com.fenrono.app.android.fragment.FaweiboFragment1;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.UserKeeper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.ToastUtils;

public class BlogItemView extends LinearLayout {
	/**
	 * Reassigned from getContext() in createViews. CommetOnClick casts it to FragmentActivity, so
	 * the detail click only works when the view is built with such a context.
	 */
	private Context mContext;
	private Blog mBlog;
	/**
	 * These are reassigned on every detail click and are not reused across clicks.
	 */
	FragmentManager fManager;
	FragmentTransaction transaction;
	FaweiboFragment1 ffg;
	BlogCommetFragment1 bcf;
	private TextView txt_name, txt_date, txt_content, txt_words, txt_assist,txtModifiedDate;
    private TextView txt_share;
	private RelativeLayout lyWord,lyAssist,lyShare;
    private LinearLayout featured_comment_list;	
    private ImageView imgVIP,icon_assist , imgExp1;
    /**
     * The options menu dialog and its builder are rebuilt each time the menu icon is tapped.
     */
    private AlertDialog alert = null;
    /**
     * One progress dialog is shared by every task in this row, so only one of its actions should
     * be shown as loading at a time.
     */
    private ProgressDialog mDialog;
    private AlertDialog.Builder builder = null;
    /**
     * Inflates and finds the child views at once, so the view fields exist before setData is
     * called.
     */
    public BlogItemView(Context context) {
        super(context);
        mContext = context;
        createViews();
    }

    private void createViews() {
        
        // Built first, from the context passed to the constructor, so tasks can show it later.
        mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
        mContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
         
        // Passing this as the root attaches the blogview1 views as children of this LinearLayout,
        // which is why the findViewById calls below find them.
        inflater.inflate(R.layout.blogview1, this);
        txt_name = (TextView)findViewById(R.id.txt_name);
        txt_date = (TextView)findViewById(R.id.txt_date);
        txtModifiedDate = (TextView)findViewById(R.id.textLastModifiedDate);
        txt_content = (TextView) findViewById(R.id.txt_content);
        txt_share = (TextView) findViewById(R.id.txt_share);
        txt_words = (TextView) findViewById(R.id.txt_words);
        txt_assist = (TextView) findViewById(R.id.txt_assist);
        imgVIP = (ImageView) findViewById(R.id.imgVIP);
        icon_assist = (ImageView) findViewById(R.id.icon_assist);
        featured_comment_list = (LinearLayout) findViewById(R.id.featured_comment_list);
        imgExp1 = (ImageView) findViewById(R.id.imgExp);
        
        lyShare = (RelativeLayout)findViewById(R.id.lyShare);
        lyWord = (RelativeLayout)findViewById(R.id.lyWord);
        lyAssist = (RelativeLayout)findViewById(R.id.lyAssist);
        
        // There is one listener per clickable area: the image opens the menu, lyWord opens the
        // detail, lyShare shares and lyAssist toggles the like.
        CommetOnClick lsn = new CommetOnClick();
        ExpOnClick lsn1 = new ExpOnClick();
        ShareOnClick shareListen = new ShareOnClick();
        LikeOnClick likeListener = new LikeOnClick();
        imgExp1.setOnClickListener(lsn1);
        lyWord.setOnClickListener(lsn);
        lyShare.setOnClickListener(shareListen);
        lyAssist.setOnClickListener(likeListener);
    }

    /**
     * Replaces the held blog and redraws at once, so a reused row only needs a new call.
     */
    public void setData(Blog blog) {
        mBlog = blog;
        reloadView();
    }
    
    /**
     * Every task callback that changes mBlog calls this too, so it is the one place that turns
     * mBlog into UI. The post date, post status and comments list must be non-null, because
     * methods are called on them directly.
     */
    public void reloadView() {
        txt_date.setText(mBlog.getPost_date());
        
        // The strings are compared exactly. A post whose modified value equals its post date shows
        // no modified line.
        if (mBlog.getPost_date().equals(mBlog.getPost_modified()))
        	txtModifiedDate.setVisibility(View.GONE);
        else {
        	txtModifiedDate.setVisibility(View.VISIBLE);
        	// The modified line is the str_last_modified_date text with the modified date appended
        	// after it.
        	txtModifiedDate.setText(mContext.getString(R.string.str_last_modified_date)+ mBlog.getPost_modified());
        }
        
        txt_content.setText(mBlog.getPost_title());
        txt_words.setText(mBlog.getComments_count());
        txt_assist.setText(mBlog.getLike_count());        
        // The icon shows the like state: awc_assist02 when liked, awc_assist01 otherwise.
        if(mBlog.isIs_like()) {
			icon_assist.setImageDrawable(getResources().getDrawable(R.drawable.awc_assist02));
		} else {
			icon_assist.setImageDrawable(getResources().getDrawable(R.drawable.awc_assist01));
		}
        
        // The VIP mark shows only for the exact status "private". INVISIBLE rather than GONE keeps
        // its space, so the layout does not shift between rows.
        if(mBlog.getPost_status().equals("private") ){
        	imgVIP.setVisibility(View.VISIBLE);
        	
        }else{
        	imgVIP.setVisibility(View.INVISIBLE);
        }
       
        ImageView imgHead = (ImageView)findViewById(R.id.img_head);
        // Glide loads the head image from a fixed path on Configure.HOST, caches the source on
        // disk, and shows awc_blog_head if the load fails.
        Glide.with(getContext()).load(Configure.HOST+"/forum/image.php?u=575&type=profile").diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.awc_blog_head).into(imgHead);
        
        // Cleared first because rows are reused. Without this, the comments of earlier blogs would
        // pile up under this one.
        featured_comment_list.removeAllViews();
        // A global switch. When it is off, the container stays hidden whatever comments the blog
        // has.
        if(Configure.sIsShowFeatureComment) {
        	for(int i=0; i<mBlog.getComments().size(); i++) {
        		BlogItem_FeatureCommentView cv = new BlogItem_FeatureCommentView(getContext());       		
                cv.setData(mBlog.getComments().get(i));               
                featured_comment_list.addView(cv);
            }
        	// An empty comments list hides the container, so no blank gap is left.
        	if (mBlog.getComments().size() == 0)
        		featured_comment_list.setVisibility(View.GONE);
        	else
        		featured_comment_list.setVisibility(View.VISIBLE);
        }
        else {
        	featured_comment_list.setVisibility(View.GONE);
        }
    }
    
    public Blog getData() {
        return mBlog;
    }

    public void destroyView() {
        
    }

    /**
     * Opens the post detail fragment on top of whatever fragment is shown in lyFragment.
     */
    public class CommetOnClick implements OnClickListener{
    	//实现OnClickListener接口  
    	  @Override  
    	  public void onClick(View arg0) {
    		  // Blocks only guests opening private posts. Members, and anyone opening a public
    		  // post, go through.
    		  if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.MEMBER_LOGINED && mBlog.getPost_status().equals("private")) {
    			  new AlertDialog.Builder(mContext)
    			  .setMessage(R.string.str_not_login)
    			  .setPositiveButton(R.string.str_not_login_ok, null)
    			          .show();
    		  }
    		  else {
    			  // Stores the post ID in the shared DataManager.mBlogID before the detail
    			  // fragment is added.
    			  DataManager.mBlogID = mBlog.getID();
	    		  fManager = ((FragmentActivity) mContext).getSupportFragmentManager();
	    		  transaction = fManager.beginTransaction();
	    		  BlogDetailFragment bcf = new BlogDetailFragment();
	    		  
	    		  Bundle b = new Bundle();  
	              // The post is passed in serialized form under the key "mBlog".
	              b.putSerializable("mBlog", mBlog);
	              bcf.setArguments(b);
	              
	              // Adding and hiding, rather than replacing, keeps the earlier fragment alive.
	              // Popping the back stack undoes both steps, so Back returns to that fragment.
	              Fragment previous = fManager.findFragmentById(R.id.lyFragment);
	              transaction.add(R.id.lyFragment, bcf);
	              if (previous != null) {
	            	  transaction.hide(previous);
	              }
	              transaction.addToBackStack("");
	              
	              transaction.commit();
    		  }
    	  }
    }
    /**
     * Builds the options menu. Item order matters because the handler dispatches on the index: 0
     * toggles the bookmark, 1 edits, 2 hides and 3 deletes. Users for whom IsAndyLau is false get
     * one item, so only index 0 is reachable for them.
     */
    public class ExpOnClick implements OnClickListener{
    	//实现OnClickListener接口  
    	  @Override  
    	  public void onClick(View arg0) {
    		  
    		  final String[] exp_list;
    		  // The first label is str_collect3 when the post is already bookmarked and
    		  // str_collect2 when it is not.
    		  if (mBlog.isIs_bookmark()) {
    			  if (UserKeeper.IsAndyLau(mContext)) {
	    			  exp_list = new String[] {
	    					getResources().getString(R.string.str_collect3),
	    					getResources().getString(R.string.str_edit),
	    					getResources().getString(R.string.str_hided),
	    					getResources().getString(R.string.str_del)
	    				 };
    			  }
    			  else {
    				  exp_list = new String[] {
    	    				 getResources().getString(R.string.str_collect3)	    						
    	    				 };
    			  }
    		  }
    		  else {
    			  if (UserKeeper.IsAndyLau(mContext)) {
	    			  exp_list = new String[] {
		    					getResources().getString(R.string.str_collect2),
		    					getResources().getString(R.string.str_edit),
		    					getResources().getString(R.string.str_hided),
		    					getResources().getString(R.string.str_del)
		    				 };
    			  }
    			  else {
    				  exp_list = new String[] {
    	    				 getResources().getString(R.string.str_collect2)
    	    				 };
    			  }
    		  }
    		  
    		  builder = new AlertDialog.Builder(mContext);
    		  builder.setItems(exp_list, new DialogInterface.OnClickListener() {
              
              public void onClick(DialogInterface dialog, int which) {
                   if (which == 0) {
                        // 收藏
                       if (UserKeeper.getClsUser(mContext) != null) {
	                       String uid = UserKeeper.getUID(mContext);
	                       // The current flag picks add or cancel, and the task callback then
	                       // flips the flag, so the next menu shows the other label.
	                       if (!mBlog.isIs_bookmark()) {
	                            new BookmarkTask().execute(mBlog.getID(), uid);
	                    	   }
	                    	   else {
	                    		   new CancelBookmarkTask().execute(mBlog.getID(), uid);
	                    	   }                      		   	                   
                       }
                   } else if (which == 1) {
                        // 修改
                	   new GetSubBlogTask(mBlog.getID()).execute();
                   } else if (which == 2) {
                        // 隐藏
                	   new ToggleHiddenTask(mBlog.getID()).execute();
                   } else if (which ==3) {
                	   //删除
                       new AlertDialog.Builder(mContext)
                       .setMessage("確認刪除此文章?")
                       .setPositiveButton(mContext.getString(R.string.ok),
                               new DialogInterface.OnClickListener() {
                                   // The dialog cannot be dismissed by tapping outside it, and
                                   // only the positive button deletes. The switch guards against
                                   // any other button value reaching this listener.
                                   public void onClick(DialogInterface dialog, int whichButton) {
                                   	switch (whichButton) {
                                   	case DialogInterface.BUTTON_POSITIVE:
                                   		new DelBlogTask(mBlog.getID()).execute();
                                   		break;
                                   	}
                                   }
                               }).setNegativeButton(
                               mContext.getString(R.string.cancel), null).setCancelable(false).show();
                   }
              }
          });


          // Only closes the menu; no action runs.
          builder.setNegativeButton("取消", null);
          alert = builder.create();
          alert.show();

    	  }
    }
    /**
     * Shortens the post URL once and caches it on the Blog, so later shares skip the network call.
     * Its mBlog field shadows the outer one and holds the post passed in.
     */
    class GetShareDataTask extends AsyncTask<Void, Void, String>{
        private Blog mBlog;
        public GetShareDataTask(Blog post) {
            mBlog = post;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                // Returning null here counts as success, so an already shortened post goes
                // straight to the share sheet.
                if (mBlog.getShortenPostURL() != null) return null; // already shorten
                if (mBlog == null) throw new Exception("service unavailable");
                BlogAPIHelper blogHelper = new BlogAPIHelper();
                AppLog.d("#### Start Generate Short Url");
                String shortenURL = blogHelper.getShortenURL(mBlog.getPostURL());
                AppLog.d("#### " + shortenURL);
                mBlog.setShortenPostURL(shortenURL);
                return null;
            } catch (Exception ex) {
                // The error convention is null for success and a message otherwise, with a fixed
                // text when the exception has none.
                return ex.getMessage() != null ? ex.getMessage() : "service unavailable";
            }
        }

        @Override
        protected void onPostExecute(String errMsg) {
            if (mDialog.isShowing()) mDialog.dismiss();
            if (errMsg != null)
            {                
                ToastUtils.showToast(mContext, errMsg);
            }
            else {
                // Sends the post's share text as plain text through a system chooser titled
                // share_title.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, mBlog.getShareText(mContext));
                shareIntent.setType("text/plain");
                getContext().startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_title)));
            }
        }

    }
    public class ShareOnClick implements OnClickListener {
    	//实现OnClickListener接口
        @Override
        public void onClick(View arg0) {           
                new GetShareDataTask(mBlog).execute();                                                               
        }
    }
    public class LikeOnClick implements OnClickListener{
    	//实现OnClickListener接口  
    	  @Override 
    	  public void onClick(View arg0) {
    		  // Members send their uid with googleID null; guests send uid null and googleID
    		  // "n/a".
    		  String uid = null, googleID = null;
    			  if (UserKeeper.GetLoginStatus(mContext) == UserKeeper.MEMBER_LOGINED) {
    				  uid = UserKeeper.getUID(mContext);
    			  } 
    			  else
					  googleID = "n/a";
	    			  
    			  	// Shown here because the like tasks have no onPreExecute; their onPostExecute
    			  	// dismisses it.
    			  	mDialog.show();
                if (!mBlog.isIs_like()) {
	              	new LikeBlogTask().execute(mBlog.getID(), uid, googleID);
	               }  else 
	            	   {
	                 	  new UnlikeBlogTask().execute(mBlog.getID(), uid, googleID);
	                   }
    	  }
    }
  
    /**
     * The params are the post ID, uid and googleID, in that order. The result is always true, so
     * the post-execute step always applies the local change.
     */
    private class LikeBlogTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			BlogAPIHelper helper = new BlogAPIHelper();
			Log.v("like", params[0]);
			helper.likeBlog(params[0], params[1], params[2]);
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mDialog.isShowing()) mDialog.dismiss();
	          // The like count is kept as a numeric string and bumped locally without a refetch,
	          // so "12" becomes "13".
	          int n = Integer.parseInt(mBlog.getLike_count());
	          mBlog.setLike_count(String.valueOf(n+1));
	          mBlog.setIs_like(true);
            reloadView();
		}
	}
    
    private class UnlikeBlogTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			BlogAPIHelper helper = new BlogAPIHelper();
			Log.v("unlike", params[0]);
			helper.unlikeBlog(params[0], params[1], params[2]);
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mDialog.isShowing()) mDialog.dismiss();
			// The mirror of the like step: "13" becomes "12", and the flag is cleared.
			int n = Integer.parseInt(mBlog.getLike_count());
 	        mBlog.setLike_count(String.valueOf(n-1));
 	        mBlog.setIs_like(false);
            reloadView();
		}
	}
    
    /**
     * Fetches the post's sub-blogs, then opens the editor.
     */
    private class GetSubBlogTask extends AsyncTask<Void, Void, String> {

    	private String parentBlogID;
    	private ArrayList<SubBlog> subBlogs;
    	public GetSubBlogTask(String blogID) {
    		parentBlogID = blogID;
    	}
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog.show();
        }

		@Override
		protected String doInBackground(Void... params) {
			BlogAPIHelper helper = new BlogAPIHelper();
			subBlogs = helper.getSubBlogs(parentBlogID);
			return null;
		}

		@Override
		protected void onPostExecute(String errMsg) {
			if (mDialog.isShowing()) mDialog.dismiss();
			// The sub-blogs are attached before the post is handed over, so the editor receives
			// the complete Blog.
			mBlog.setSub_blogs(subBlogs);
			((AwcApp)mContext.getApplicationContext()).setEditingBlog(mBlog);
			Intent intent = new Intent(mContext, EditBlogActivity.class);
			mContext.startActivity(intent);
		}
	}
    
        
	/**
	 * The params are the post ID and uid. There is no onPreExecute, so the dialog is dismissed
	 * only if something else showed it.
	 */
	private class BookmarkTask extends AsyncTask<String, Void , Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			BlogAPIHelper helper = new BlogAPIHelper();
			Log.v("bookmark", params[0]);
			helper.bookmarkBlog(params[0], params[1]);
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mDialog.isShowing()) mDialog.dismiss();
			// Sets the flag locally. The next menu open reads it to choose its label and action.
			mBlog.setIs_bookmark(true);
            reloadView();
		}

	}
	
    private class CancelBookmarkTask extends AsyncTask<String, Void , Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			BlogAPIHelper helper = new BlogAPIHelper();
			Log.v("bookmark", params[0]);
			helper.cancelBookmarkBlog(params[0], params[1]);
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mDialog.isShowing()) mDialog.dismiss();
			// Clears the flag, so the next menu offers bookmarking again.
			mBlog.setIs_bookmark(false);
            reloadView();
		}

	}
    
    /**
     * Hides or unhides a post on the server and tells listeners to refresh, without changing this
     * row directly.
     */
    class ToggleHiddenTask extends AsyncTask<Void, Void , String> {
    	
    	private String postID;
    	
    	public ToggleHiddenTask(String postID) {
    		this.postID = postID;
    	}
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
	            if (postID == null) throw new Exception("service unavailable");
	            BlogAPIHelper api = new BlogAPIHelper();
	            // A false return from the helper turns into the same message as a missing ID.
	            if (!api.hiddeBlog(postID))
	            	throw new Exception("service unavailable");	
	            return null;
            } catch (Exception ex) {
            	return ex.getMessage() != null ? ex.getMessage() : "service unavailable";
            }
        }

        @Override
        protected void onPostExecute(String errorMessge) {
            if (mDialog.isShowing()) mDialog.dismiss();
            if (errorMessge != null) {
            	ToastUtils.showToast(mContext, errorMessge);
            	// Returning early makes sure the refresh broadcast is sent only on success.
            	return;
            }
            mContext.sendBroadcast(new Intent("ACTION_UPDATE_BLOG_VIEW"));
        }
    }
    
    /**
     * Uses the same String error convention as ToggleHiddenTask. On success the lists are told to
     * refresh, as after ToggleHiddenTask, so the deleted row goes away.
     */
    class DelBlogTask extends AsyncTask<Void, Void , String> {
        private String postID;
        
        public DelBlogTask(String postID) {
            this.postID = postID;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                if (postID == null) throw new Exception("service unavailable");
                BlogAPIHelper api = new BlogAPIHelper();
                // A false return from delBlog, like a null ID, becomes the generic message shown
                // as a toast.
                if (!api.delBlog(postID))
                    throw new Exception("service unavailable");    
                return null;
            } catch (Exception ex) {
                return ex.getMessage() != null ? ex.getMessage() : "service unavailable";
            }
        }

        @Override
        protected void onPostExecute(String errorMessge) {
            if (mDialog.isShowing()) mDialog.dismiss();
            if (errorMessge != null) {
                ToastUtils.showToast(mContext, errorMessge);
                return;
            }
            mContext.sendBroadcast(new Intent("ACTION_UPDATE_BLOG_VIEW"));
        }
    }
    
    
}
