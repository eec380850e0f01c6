/*
 * Renders one forum comment row and its actions. setData hides the more button on the signed-in
 * user's own comment and calls reloadView. reloadView picks the body form: a grey notice for
 * blocked users, an embedded photo, an emoji image or plain text. It then fills the time, the
 * sub-comment count, the featured highlight and the profile icon. Images pass through an
 * app-private imageDir folder set up in createViews, using ImageHelper and Glide. Tapping the body
 * opens SubCommetFragment over the current fragment. The more button opens a report dialog through
 * the fragment manager that reloadView stores in fManager.
 */
package com.fenrono.app.android.adt.itemview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.blogclass.BlogComment;
import com.fenrono.app.android.fragment.FaweiboFragment1;
import com.fenrono.app.android.fragment.SubCommetFragment;
import com.fenrono.app.android.fragment.v3.ReportDialogFragment;
import com.fenrono.app.android.shophelper.ShopPhotoViewerActivity;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.utils.ImageHelper;
import com.fenrono.app.android.utils.SimpleLocalStorage;
import com.fenrono.app.android.webservice.models.EmojiPackages;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlogCommentItemView extends LinearLayout {

    private Context mContext;

    private BlogComment mBlogComment;
    private TextView txtComname;
    private TextView txtComDetail;
    private ImageView txtComDetailImage;
    private TextView txtComTime;
    private TextView txtComSubCount;
    private ImageView img_head;
    private RelativeLayout commentContainer;
    /**
     * Read by the photo click listener at tap time, so it holds the URL from the most recent photo
     * match.
     */
    private String mCurrentImageURL;
    private RelativeLayout base_container;
    private ImageView featured_icon;
    private ImageView btnMore;
    private ProgressBar txtComDetailImageProgressbar;

    public BlogCommentItemView(Context _context) {
        super(_context);
        this.mContext = _context;
        createViews();
    }

    private void createViews() {
        mContext = getContext();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(R.layout.blogview2, this);
        txtComname = (TextView) findViewById(R.id.txtComname);
        txtComDetail = (TextView) findViewById(R.id.txtComDetail);
        txtComDetailImage = (ImageView) findViewById(R.id.txtComDetailImage);
        txtComSubCount = (TextView) findViewById(R.id.txtComSubCount);
        txtComTime = (TextView) findViewById(R.id.txtComTime);
        commentContainer = (RelativeLayout) findViewById(R.id.commentContainer);
        featured_icon = (ImageView) findViewById(R.id.featured_icon);
        base_container = (RelativeLayout) findViewById(R.id.base_container);
        txtComDetailImageProgressbar = (ProgressBar) findViewById(R.id.txtComDetailImageProgressbar);
        img_head = (ImageView) findViewById(R.id.imgCommetIcon);
        CommetOnClick mComOnClick = new CommetOnClick();
        commentContainer.setOnClickListener(mComOnClick);
        // getDir returns a private app folder and creates it if needed; profile and emoji images
        // are cached there by file name.
        directory = getContext().getDir("imageDir", Context.MODE_PRIVATE);

        btnMore = (ImageView) findViewById(R.id.btnMore);
        btnMore.setOnClickListener(new MoreOnClick());
    }

    public void setData(BlogComment obj) {
        this.mBlogComment = obj;
        // When a user is logged in and the comment's user id equals theirs, the more button is
        // hidden, so the report dialog is offered only on other people's comments.
        if (UserKeeper.getClsUser(mContext) != null && this.mBlogComment.getUser_id().equals(UserKeeper.getUID(mContext))) {
            btnMore.setVisibility(GONE);
        } else {
            btnMore.setVisibility(VISIBLE);
        }
        reloadView();
    }

    public void reloadView() {
        // Stored here so MoreOnClick can show its dialog; mContext must be a FragmentActivity or
        // the cast fails.
        fManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        txtComDetailImageProgressbar.setVisibility(GONE);
        txtComname.setText(mBlogComment.getNickname() + "(" + mBlogComment.getComment_author() + ")");
        // Comments from blocked user ids show a grey notice instead of their content, and the
        // container that opens sub-comments is hidden.
        if (Configure.block_users.contains(mBlogComment.getUser_id())) {
            txtComDetail.setText(R.string.report_hide_comment);
            txtComDetail.setTextColor(Color.rgb(180, 180, 180));
            txtComDetailImage.setVisibility(GONE);
            commentContainer.setVisibility(GONE);
        } else {
            commentContainer.setVisibility(VISIBLE);
            // Rows are reused, so the grey set for a blocked comment is reset here.
            txtComDetail.setTextColor(0xFF000000);
            String ComDetail = mBlogComment.getComment_content();

            AppLog.d("BlogCommentItemView : "+ComDetail);

            // photo embedded in the comment: group 1 is the url, groups 2 and 3 the size
            String mRegex = "<img\\sclass=\"photo\"\\ssrc=\"([\\w\\S]*)\\\"\\sdata-width=\"([0-9]*)\"\\sdata-height=\"([0-9]*)\"/>";
            // For the body hi <img class="photo" src="p/a.jpg" data-width="640"
            // data-height="480"/>, find() matches anywhere in the text: group 1 is p/a.jpg, and
            // the surrounding hi is not shown because the text view is hidden. Width and height
            // are only logged.
            Pattern mPattern = Pattern.compile(mRegex);
            Matcher mMatcher = mPattern.matcher(ComDetail);

            if(mMatcher.find()) {
                AppLog.d(" MATCH true");

                mCurrentImageURL = mMatcher.group(1);
                AppLog.d("#" + mMatcher.group(1));
                AppLog.d("#" + mMatcher.group(2));
                AppLog.d("#" + mMatcher.group(3));
                txtComDetail.setVisibility(GONE);
                txtComDetailImage.setVisibility(VISIBLE);

                // The photo loads with Glide's default caching, while emoji and profile images use
                // SOURCE.
                Glide.with(getContext())
                     .load(mCurrentImageURL)
                     .into(txtComDetailImage);

                txtComDetailImage.setOnClickListener(new OnClickListener() {

                    @Override public void onClick(View v) {
                        Intent intent = new Intent(mContext, ShopPhotoViewerActivity.class);
                        // The viewer gets a one-element URL array and index 0, and mContext must
                        // be an Activity for startActivityForResult.
                        String[] imageUrl = new String[1];
                        imageUrl[0] = mCurrentImageURL;
                        intent.putExtra("imageUrl", imageUrl);
                        intent.putExtra("currentPhotoIndex", 0);
                        ((Activity) mContext).startActivityForResult(intent, 1);
                    }
                });

                txtComDetailImageProgressbar.setVisibility(GONE);
            } else {

                // Reached only when no photo tag matched; group 1 is the emoji file name taken
                // from the src attribute.
                Pattern mEmojiPattern  = Pattern.compile("<img\\sclass=\"emoji\"\\ssrc=\"([\\w\\S]*)\"");
                Matcher mEmojiMatcher = mEmojiPattern.matcher(ComDetail);

                if(mEmojiMatcher.find()){
                    AppLog.d("#"+mEmojiMatcher.group(1));

                    txtComDetail.setVisibility(GONE);
                    txtComDetailImage.setVisibility(VISIBLE);

                    // The emoji packages come from a JSON list stored under Emoji_list and parsed
                    // with Gson; when nothing is stored, the image view is shown with no new load.
                    String list = SimpleLocalStorage.get(getContext(),"Emoji_list");
                    AppLog.d(""+list);
                    if(list!=null && !TextUtils.isEmpty(list)){
                        Gson gson = new Gson();

                        Type type = new TypeToken<ArrayList<EmojiPackages>>(){}.getType();
                        List<EmojiPackages> arrayList = gson.fromJson(list, type);

                        // The loop does not stop at a match, so each package that passes the check
                        // below starts its own load into txtComDetailImage.
                        for(EmojiPackages s : arrayList){
                            String imageurl = s.findNameKey_by_filename(mEmojiMatcher.group(1));
                            if(imageurl == ""){
                                continue;
                            }else{
                                imageurl = s.findImageUrl_by_filename(mEmojiMatcher.group(1));
                                AppLog.d("show emoji : "+imageurl);
                                AppLog.d("show emoji : "+s.findNameKey_by_filename(mEmojiMatcher.group(1)));

                                ImageHelper.getFile(directory,s.data.name);
                                // The name key doubles as the cache file name, so a file of that
                                // name already in directory is loaded instead of the URL.
                                setImageView(txtComDetailImage, s.findNameKey_by_filename(mEmojiMatcher.group(1)),imageurl);
                            }
                        }
                    }

                    // Clears any photo-viewer listener left from an earlier binding of this reused
                    // row, so tapping an emoji opens nothing.
                    txtComDetailImage.setOnClickListener(null);

                }else{
                    AppLog.d(" MATCH false");
                    // The full comment content is shown unchanged.
                    txtComDetail.setText(mBlogComment.getComment_content());
                    txtComDetail.setVisibility(VISIBLE);
                    txtComDetailImage.setVisibility(GONE);
                    txtComDetailImageProgressbar.setVisibility(GONE);
                }

            }
        }

        txtComTime.setText(mBlogComment.getComment_date());
        txtComSubCount.setText("" + mBlogComment.getSubCommentCount());
        // Featured comments are highlighted only while the global flag is on; every branch sets
        // both the background and the icon, so a reused row never keeps an old highlight.
        if (Configure.sIsShowFeatureComment) {
            if (mBlogComment.isFeatured()) {
                base_container.setBackgroundResource(R.color.comment_highlight);
                featured_icon.setVisibility(View.VISIBLE);
            } else {
                base_container.setBackgroundResource(R.color.gray3);
                featured_icon.setVisibility(View.GONE);
            }
        } else {
            base_container.setBackgroundResource(R.color.gray3);
            featured_icon.setVisibility(View.GONE);
        }


        // One cache file and one source per user: user id 42 gives the file 42_profile_img and the
        // query u=42&type=profile on Configure.HOST.
        String user_image_file_name = mBlogComment.getUser_id()+"_profile_img";
        String user_image_absolute_path = Configure.HOST + "/forum/image.php?u=" + mBlogComment.getUser_id() + "&type=profile";

        // onSuccess may run after the screen is gone, so the finishing and destroyed checks keep
        // Glide from loading into a dead activity. It reads mBlogComment at that moment, which on
        // a rebound row may already be another comment.
        ImageHelper.cacheImage(directory, user_image_file_name, user_image_absolute_path, new ImageHelper.Callback() {
            @Override public void onSuccess() {
                if(!((Activity) getContext()).isFinishing() && !((Activity) getContext()).isDestroyed()){
                    // If the cached file fails to load, the default head drawable shows.
                    Glide.with(getContext())
                            .load(ImageHelper.getFile(directory, mBlogComment.getUser_id()+"_profile_img"))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .error(R.drawable.awc_blog_head)
                            .into(img_head);

                }
            }
        });
    }

    public BlogComment getData() {
        return mBlogComment;
    }

    /**
     * Set in createViews and shared by the profile cache and setImageView.
     */
    File directory;
    public void destroyView() {
    }

    public class MoreOnClick implements OnClickListener {

        @Override
        public void onClick(View v) {

            AppLog.d("hihi"+ mBlogComment.toString());
            showDialog();

        }

        void showDialog(){
            // Only a logged-in member gets the report dialog, keyed by the post and comment ids.
            // Both strings must be integers or parseInt throws NumberFormatException. Anyone else
            // sees a not-logged-in alert.
            if(UserKeeper.GetLoginStatus(getContext()) == UserKeeper.MEMBER_LOGINED) {
                ReportDialogFragment.newInstance(
                        Integer.parseInt(mBlogComment.getComment_post_ID()),
                        Integer.parseInt(mBlogComment.getComment_ID())).show(fManager,"ReportDialogFragmentDialog");
            }else{

                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.str_not_login)
                        .setPositiveButton(R.string.str_not_login_ok, null)
                        .show();
            }
        }

        public void doPositiveClick() {
            Log.i("FragmentAlertDialog", "Positive click!");
        }

        public void doNegativeClick() {
            Log.i("FragmentAlertDialog", "Negative click!");
        }

    }

    /**
     * Opens the sub-comment thread. The comment is passed serialized under mBlogComment, the new
     * fragment is added to lyFragment and the fragment found there is hidden. The back stack entry
     * lets Back remove it and show the earlier one again.
     */
    public class CommetOnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            fManager = ((FragmentActivity) mContext).getSupportFragmentManager();
            // A new fragment and transaction are made on each tap and stored in fields,
            // overwriting the previous ones.
            scf = new SubCommetFragment();
            transaction = fManager.beginTransaction();

            Bundle b = new Bundle();
            b.putSerializable("mBlogComment", mBlogComment);
            scf.setArguments(b);

            Fragment f1 = fManager.findFragmentById(R.id.lyFragment);
            transaction.add(R.id.lyFragment, scf);
            if (f1 != null) {
                transaction.hide(f1);
            }
            transaction.addToBackStack("");
            transaction.commit();
        }
    }

    /**
     * fManager is written both by reloadView and by each sub-comment tap; scf and transaction hold
     * only the latest tap's objects.
     */
    FragmentManager fManager;
    FaweiboFragment1 ffg;
    SubCommetFragment scf;
    FragmentTransaction transaction;

    /**
     * Loads an emoji from directory/filename when that file exists, otherwise from url, with
     * SOURCE disk caching in both cases. The progress bar is shown first and hidden by the
     * listener on success or failure. Returning false lets Glide still put the image or error into
     * the view.
     */
    private void setImageView(ImageView imageView, String filename, String url){
        AppLog.d("## setImageView");
        File file = ImageHelper.getFile(directory, filename);

        txtComDetailImageProgressbar.setVisibility(VISIBLE);
        if(file.exists()){
            AppLog.d("## getview file " + filename);
            Glide.with(mContext)
                    .load(file)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<File, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                        txtComDetailImageProgressbar.setVisibility(GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            txtComDetailImageProgressbar.setVisibility(GONE);
                            return false;
                        }
                    })
                    .into(imageView);

        }else{
            AppLog.d("## getview absolute_path " + url);

            Glide.with(mContext)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        txtComDetailImageProgressbar.setVisibility(GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            txtComDetailImageProgressbar.setVisibility(GONE);
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }
}
