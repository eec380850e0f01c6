/*
 * Shows one featured comment under a blog row; BlogItemView creates one per comment and calls
 * setData. reloadView writes the nickname with the author in parentheses, the content and the
 * date, then loads the commenter's avatar using the comment's user ID. CommetOnClick, once set as
 * a click listener, opens SubCommetFragment for this comment in the lyFragment container, hiding
 * the current fragment and adding the change to the back stack.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.blogclass.BlogComment;
import com.fenrono.app.android.fragment.FaweiboFragment1;
import com.fenrono.app.android.fragment.SubCommetFragment;
import com.fenrono.app.android.unit.Configure;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class BlogItem_FeatureCommentView extends LinearLayout {
    /**
     * Reassigned from getContext() in createViews. The click handler casts it to FragmentActivity.
     */
    private Context mContext;
    private BlogComment mBlogComment;
    FragmentManager fManager;
    FragmentTransaction transaction;
    FaweiboFragment1 ffg;
    SubCommetFragment scf; 
	private TextView txtComname, txtComDetail, txtComTime;
	private TextView txtComSubCount;
    public BlogItem_FeatureCommentView(Context context) {
        super(context);
        mContext = context;
        createViews();
    }

    private void createViews() {
        mContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
         
        // Attaches the blogview2_featured views to this layout so findViewById can find them.
        inflater.inflate(R.layout.blogview2_featured, this);
        txtComname = (TextView)findViewById(R.id.txtComname);
        txtComDetail = (TextView)findViewById(R.id.txtComDetail);
        txtComTime = (TextView)findViewById(R.id.txtComTime);
    }

    public void setData(BlogComment blogComment) {
        mBlogComment = blogComment;
        reloadView();
    }
    /**
     * setData must have been called first; a null comment would fail here.
     */
    public void reloadView() {
        // The display reads nickname(author), for example "Nick" and "nick01" give "Nick(nick01)".
        txtComname.setText(mBlogComment.getNickname() + "("+ mBlogComment.getComment_author()+")");
        txtComDetail.setText(mBlogComment.getComment_content());
        txtComTime.setText(mBlogComment.getComment_date());
      
        ImageView imgHead = (ImageView)findViewById(R.id.imgCommetIcon);
       // The avatar URL is built from the comment's user ID on Configure.HOST, with awc_blog_head
       // shown when loading fails.
       Glide.with(getContext()).load(Configure.HOST+"/forum/image.php?u="+mBlogComment.getUser_id()+"&type=profile").diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.awc_blog_head).into(imgHead);
    }
       
    public BlogComment getData() {
        return mBlogComment;
    }

    public void destroyView() {
        
    }
    /**
     * Opens the sub-comment fragment for this comment, passing the comment serialized under the
     * key "mBlogComment".
     */
    public class CommetOnClick implements OnClickListener{
    	//实现OnClickListener接口  
    	  @Override  
    	  public void onClick(View arg0) { 
    		 
    		  fManager = ((FragmentActivity) mContext).getSupportFragmentManager();
    		  
    		  scf = new SubCommetFragment();
    		  transaction = fManager.beginTransaction();
    		  
    		  Bundle b = new Bundle();  
              b.putSerializable("mBlogComment", mBlogComment);              
              scf.setArguments(b);
              
              // Add and hide, plus the back stack entry, let Back bring the hidden fragment back
              // unchanged.
              Fragment previous = fManager.findFragmentById(R.id.lyFragment);
              transaction.add(R.id.lyFragment, scf);
              if (previous != null) {
            	  transaction.hide(previous);
              }
              transaction.addToBackStack("");
              
              transaction.commit();
    	  }
    	}

   }
