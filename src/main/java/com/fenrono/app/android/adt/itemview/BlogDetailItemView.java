/*
 * Renders one blog post as an inflated row: title, date, HTML body with tappable links, like and
 * reply counters, a private badge and a thumbnail of the first attachment. Every displayed value
 * is read from the Blog in mBlog, which the constructor stores before createViews runs, so the
 * blog must be non-null at construction. Tapping the like block runs a background like or unlike
 * request, whose onPostExecute adjusts the local count and flag and then calls reloadView to
 * redraw the counters. Thumbnail and more taps open PhotoViewerActivity, reply labels broadcast a
 * comment-mode switch, and one progress dialog is shown around each background task.
 */
package com.fenrono.app.android.adt.itemview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.WebviewActivity;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.BlogAttachment;
import com.fenrono.app.android.blogclass.SubBlog;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.bloghelper.PhotoViewerActivity;
import com.fenrono.app.android.fragment.FaweiboFragment1;
import com.fenrono.app.android.fragment.SubCommetFragment;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.UserKeeper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.sufficientlysecure.htmltextview.OnClickATagListener;

import sanvio.libs.util.DialogUtils;

public class BlogDetailItemView extends LinearLayout {

	private Context mContext;
	private Blog mBlog;
	private TextView txtPinglun;
	private TextView txtZan;
	private TextView textAndyComment;
	private TextView img_more;
	private TextView txt_name;
	private TextView txtLike;
	private RelativeLayout block_Like;
	private RelativeLayout status_container;
	private ImageView imgVIP;
	private ImageView icon_Like;
	private TextView txtDate;
	private HtmlTextView txtContent;
	private ImageView imgThumb, imgSend;
	private ImageView img_menu;
	private TextView txtKeyword;
	private ArrayList<BlogAttachment> BAttach;
	private View blogview;
	private File cacheDir;
	private File cacheImage;
	/**
	 * Shared by all three AsyncTasks; each onPostExecute dismisses it only when it is still
	 * showing, so a task finishing after another has already dismissed it does nothing here.
	 */
	private ProgressDialog mDialog;

	FragmentManager fManager;
	FragmentTransaction transaction;

	SubCommetFragment scf;
	FaweiboFragment1 ffg;

	/**
	 * The blog is stored before createViews because that method immediately reads its status,
	 * counts, content and attachments.
	 */
	public BlogDetailItemView(Context context, Blog blog) {
		super(context);
		mBlog = blog;
		mContext = context;
		createViews();
	}

	/**
	 * Only the reference is replaced; no view is redrawn, and reloadView refreshes just the
	 * counters and like icon, not title, body or thumbnail.
	 */
	public void setData(Blog blog) {
		mBlog = blog;
	}

	/**
	 * Set new event comment show invert background for highlight this comment
	 */
	public void setFeatureComment(boolean highlight)
	{
		if(highlight)
		{
			status_container.setBackgroundResource(R.drawable.blog_comment03_orange);
		}else
		{
			status_container.setBackgroundResource(R.drawable.blog_comment03);
		}
		
	}
	
	public Blog getData() {
		return mBlog;
	}

	private void createViews() {
		// Passing this as root attaches the blogview3 layout as children of this LinearLayout, so
		// every findViewById below searches that inflated tree.
		blogview = LayoutInflater.from(mContext = getContext()).inflate(R.layout.blogview3, this);
		mDialog = DialogUtils.CreateProgressDialog(mContext,
				R.string.loading);

		status_container = (RelativeLayout) blogview.findViewById(R.id.status_container);
		
		imgVIP = (ImageView) blogview.findViewById(R.id.imgVIP);
		// Calling equals on the returned status requires it to be non-null; the badge appears only
		// for the exact value "private".
		if(mBlog.getPost_status().equals("private"))
			imgVIP.setVisibility(VISIBLE);
		else
			imgVIP.setVisibility(GONE);
		img_more = (TextView) blogview.findViewById(R.id.imgMore);
		txt_name = (TextView) blogview.findViewById(R.id.txt_name);

		txtLike = (TextView) blogview.findViewById(R.id.txtLike);
		block_Like = (RelativeLayout) blogview.findViewById(R.id.block_Like);
		icon_Like = (ImageView) blogview.findViewById(R.id.icon_Like);
		
		txtDate = (TextView) blogview.findViewById(R.id.txtDate);

		txtContent = (HtmlTextView) blogview.findViewById(R.id.txtContent);

		txtPinglun = (TextView) blogview.findViewById(R.id.txtPinglun);
		
		// Both reply labels share switchCommentMode, which branches on the tapped view's id.
		txtPinglun.setOnClickListener(switchCommentMode);

		txtZan = (TextView) blogview.findViewById(R.id.txtZan);
		
		textAndyComment = (TextView) blogview.findViewById(R.id.textAndyComment);
		textAndyComment.setOnClickListener(switchCommentMode);
		if (mBlog.getAndyCommentCount() > 0){
			textAndyComment.setVisibility(View.VISIBLE);
		} else {
			textAndyComment.setVisibility(View.GONE);
		}

		imgThumb = (ImageView) blogview.findViewById(R.id.imgThumb);

		txt_name.setText(mBlog.getPost_title());
		// The count is joined to the label with no separator, while txtZan below inserts a space.
		txtLike.setText(mBlog.getLike_count()+getResources().getString(R.string.str_likedblog));
		if (mBlog.isIs_like()) {
			icon_Like.setImageDrawable(getResources().getDrawable(R.drawable.awc_like1));		
		} else {
			icon_Like.setImageDrawable(getResources().getDrawable(R.drawable.awc_like));		
		}
		
		block_Like.setOnClickListener(likeClickListener);
		
		txtDate.setText(mBlog.getPost_date());
	
		
		AppLog.d("### txtContent : "+mBlog.getPost_content());
		// The getter loads inline images of the post into txtContent, showing the loading_fake
		// drawable as a placeholder until each image arrives, with compression enabled.
		HtmlHttpImageGetter imageGetter = new HtmlHttpImageGetter(txtContent, null, R.drawable.loading_fake, false);
		imageGetter.enableCompressImage(true);
		txtContent.setHtml(mBlog.getPost_content(), imageGetter);

		// Link taps open WebviewActivity titled with the post title; returning true tells the
		// library the click was handled.
		txtContent.setOnClickATagListener(new OnClickATagListener(){

			@Override
			public boolean onClick(View widget, String spannedText, String href) {

				AppLog.d(href);
				WebviewActivity.startActivity(getContext(), mBlog.getPost_title(), href);
				
				return true;
			}
			
		});

		// In view mode 2 the count is left out, so the label is only the reply string; otherwise 5
		// comments gives "5 " followed by that string.
		StringBuilder ContentPinglun = new StringBuilder();
		if(DataManager.BLOG_VIEW_MODE != 2)
		{
			ContentPinglun.append(mBlog.getComments_count()).append(" ");
		}
		ContentPinglun.append(getResources().getString(R.string.str_reply));
		txtPinglun.setText(ContentPinglun);
		ContentPinglun = new StringBuilder();
		ContentPinglun.append(mBlog.getLike_count()).append(" ").append(getResources().getString(R.string.str_zan2));
		txtZan.setText(ContentPinglun);

		// Assigns and tests the attachment list in one step, so getAttachments must not return
		// null; only the first attachment is drawn here.
		if ((BAttach = mBlog.getAttachments()).size() > 0) {

			imgThumb.setVisibility(View.VISIBLE);

			// Takes the last path segment of the thumbnail URL, e.g. ".../img/a.jpg" gives
			// "a.jpg".
			String fileName = BAttach.get(0).getThumbnail().substring(
					BAttach.get(0).getThumbnail().lastIndexOf("/") + 1);

			String url;
			
			AppLog.d("### "+BAttach.get(0).getImage());
			AppLog.d("### "+ BAttach.get(0).getThumbnail());
			// Prefers the full image URL and falls back to the thumbnail when the image is null or
			// empty.
			if(BAttach.get(0).getImage() != null && BAttach.get(0).getImage().length() > 0)
			{
				url = BAttach.get(0).getImage();
			}else
			{
				url = BAttach.get(0).getThumbnail();
			}

				// The cast requires this view to be built with an Activity context; any other
				// context throws ClassCastException here.
				DisplayMetrics displayMetrics = new DisplayMetrics();
				((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

				// Decodes to a square of half the screen width, e.g. 1080 px wide gives 540 x 540;
				// DiskCacheStrategy.SOURCE caches the downloaded source data.
				int targetWidth = displayMetrics.widthPixels;	
				Glide.with(getContext()).load(url).override(targetWidth/2, targetWidth/2).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgThumb);

			AppLog.d("###"+BAttach.size());
			for(int i=0;i<BAttach.size();i++)
			{
				AppLog.d("### "+BAttach.get(i).getImage());
			}
			
			// The more label appears only when there is more than one attachment.
			if(BAttach.size() > 1 )
			{
				img_more.setVisibility(View.VISIBLE);
				
			}else 
			{
				img_more.setVisibility(View.GONE);
			}
			
		} else {
			imgThumb.setVisibility(View.GONE);
			img_more.setVisibility(View.GONE);
		}

		img_more.setOnClickListener(moreClickListener);
		imgThumb.setOnClickListener(moreClickListener);

		// Check sub blog exists
		if(mBlog.isHasSubBlog() && mBlog.getSub_blogs() == null)
		{
			new GetSubBlogTask().execute(mBlog.getID());
			mDialog.show();
		}
	}
	
	/**
	 * Parameters are blog id, user id and device id in that order; doInBackground returns true
	 * whatever the helper does, so onPostExecute always applies the local change.
	 */
	private class LikeBlogTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params) {
			new BlogAPIHelper().likeBlog(params[0], params[1], params[2]);
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			
			// The count is stored as a string and must parse as an integer, otherwise
			// NumberFormatException; it is bumped locally, e.g. "12" becomes "13", without reading
			// the server's count.
			int like = Integer.parseInt(mBlog.getLike_count());
					
			mBlog.setLike_count(String.valueOf(like+1));
			mBlog.setIs_like(true);
			reloadView();
		}
	}
	
	private class UnlikeBlogTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params) {
			
			new BlogAPIHelper().unlikeBlog(params[0], params[1], params[2]);
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			
			// Mirrors the like task, e.g. "13" becomes "12", then clears the flag before
			// redrawing.
			int like = Integer.parseInt(mBlog.getLike_count());

			mBlog.setLike_count(String.valueOf(like-1));
			
			mBlog.setIs_like(false);
			reloadView();
		}
	}
	
	private class GetSubBlogTask extends AsyncTask<String, Void, ArrayList<SubBlog>>
	{

		@Override
		protected ArrayList<SubBlog> doInBackground(String... params) {
			
			BlogAPIHelper helper = new BlogAPIHelper();
			
			// The returned list is stored unchanged by onPostExecute through setSub_blogs.
			return helper.getSubBlogs(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<SubBlog> result) {
	
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			
			mBlog.setSub_blogs(result);
		}
		
	}

	/**
	 * A logged-in user sends the uid with a null device id; otherwise the uid stays null and the
	 * device id comes from TelephonyManager, and if that throws the request still goes out with
	 * both null.
	 */
	View.OnClickListener likeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String userId = null;
			String imei = null;
			
			if(UserKeeper.getClsUser(mContext) != null)
			{
				userId = UserKeeper.getUID(mContext);
			}else
			{
				try{
					TelephonyManager tMgr =(TelephonyManager)mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
					imei = tMgr.getDeviceId();
				}catch(Exception e)
				{
					e.printStackTrace();
				}

			}
			mDialog.show();
			// The current isIs_like flag picks the direction, so each tap toggles the like state.
			if(!mBlog.isIs_like())
				new LikeBlogTask().execute(mBlog.getID(), userId, imei);
			else
				new UnlikeBlogTask().execute(mBlog.getID(), userId, imei);
		}

	};
	
	/**
	 * Every tap broadcasts ACTION_SHOW_ANDY_COMMENT; only textAndyComment adds ARG_ANDY_COMMENT,
	 * set to the negation of DataManager.SHOW_ANDY_COMMENT, and this listener does not change that
	 * flag itself.
	 */
	View.OnClickListener switchCommentMode = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			Intent intent = new Intent("ACTION_SHOW_ANDY_COMMENT");
			if(view.getId() == R.id.textAndyComment)
			{
				if(DataManager.SHOW_ANDY_COMMENT)
				{
					((TextView)view).setText(R.string.andy_comment);
					// Both branches put the same negated value; only the label text differs.
					intent.putExtra("ARG_ANDY_COMMENT", !DataManager.SHOW_ANDY_COMMENT);
				}else
				{
					((TextView)view).setText(R.string.all_comment);
					intent.putExtra("ARG_ANDY_COMMENT", !DataManager.SHOW_ANDY_COMMENT);
				}
			}
			
			mContext.sendBroadcast(intent);
			
			Log.d("TEST", "switchCommentMode sendBroadcast");
			
			
		}
	};
	
	View.OnClickListener moreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Each list getter is called twice, once for the elements and once to size the target
			// array.
			String[] imagelinks = mBlog
					.getAllImageForMoreView()
					.toArray(
							new String[mBlog
									.getAllImageForMoreView().size()]);
			String[] comments = mBlog
					.getAllContentForMoreView()
					.toArray(
							new String[mBlog
									.getAllImageForMoreView().size()]);

			String[] videolinks = mBlog
					.getAllVideoForMoreView()
					.toArray(
							new String[mBlog
									.getAllVideoForMoreView().size()]);

			// The three arrays travel under the keys imageUrl, commentArray and videoUrl.
			Intent intent = new Intent(mContext,
					PhotoViewerActivity.class);
			Bundle b = new Bundle();
			b.putStringArray("imageUrl", imagelinks);
			b.putStringArray("commentArray", comments);
			b.putStringArray("videoUrl", videolinks);
			intent.putExtras(b);
			mContext.startActivity(intent);
		}
	};

	
	/**
	 * Redraws the reply label, the visibility of the extra comment label, both like counters and
	 * the like icon from mBlog, using the same formatting as createViews.
	 */
	public void reloadView() {
		
		StringBuilder ContentPinglun = new StringBuilder();
		if(DataManager.BLOG_VIEW_MODE != 2)
		{
			ContentPinglun.append(mBlog.getComments_count()).append(" ");
		}
		ContentPinglun.append(getResources().getString(R.string.str_reply));
		txtPinglun.setText(ContentPinglun);
		
		if (mBlog.getAndyCommentCount() > 0){
			textAndyComment.setVisibility(View.VISIBLE);
		} else {
			textAndyComment.setVisibility(View.GONE);
		}
		
		txtLike.setText(mBlog.getLike_count()+getResources().getString(R.string.str_likedblog));
		
		ContentPinglun = new StringBuilder();
		ContentPinglun.append(mBlog.getLike_count()).append(" ").append(getResources().getString(R.string.str_zan2));
		txtZan.setText(ContentPinglun);
		
		if (mBlog.isIs_like()) {
			icon_Like.setImageDrawable(getResources().getDrawable(R.drawable.awc_like1));		
		} else {
			icon_Like.setImageDrawable(getResources().getDrawable(R.drawable.awc_like));		
		}
	}

	public void destroyView() {}	
}
