/*
 * Renders one reply comment as a row: author name, date, body and profile picture, plus a menu
 * button for reporting the comment. setData stores the comment, hides the menu button on the
 * signed-in user's own comments, then calls reloadView. reloadView picks one of three body modes:
 * an inline photo tag, then an emoji tag, otherwise plain text. Images load through Glide, and
 * emoji and profile pictures are first looked up as files in the app-private imageDir folder
 * opened at construction. The hosting context must be a FragmentActivity, because the fragment
 * manager is taken by casting it.
 */
package com.fenrono.app.android.adt.itemview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.blogclass.SubComment;
import com.fenrono.app.android.fragment.BlogCommetFragment1;
import com.fenrono.app.android.fragment.FaweiboFragment1;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubCommentItemView extends LinearLayout {

    private TextView txtComname;
    private TextView txtComDetail;
    private ImageView txtComDetailImage;
    private ProgressBar txtComDetailImageProgressbar;
    private TextView txtComSubCount;
    private TextView txtComTime;
    private ImageView img_head;
    private Context mContext;
    private LinearLayout lyMore;
    private ImageView featured_icon;
    private RelativeLayout base_container;
    private ImageView btnMore;
    /**
     * Comment currently shown. It is null until setData runs, and both reloadView and the menu
     * click read it, so setData must come first.
     */
    private SubComment mSubComment;
    FragmentManager fManager;
    FragmentTransaction transaction;
    FaweiboFragment1 ffg;
    BlogCommetFragment1 bcf;
    /**
     * URL of the matched photo. The tap listener reads this field when the user clicks, not when
     * the listener is set, so it holds the value from the latest reloadView.
     */
    private String mCurrentImageURL;
    private File cacheDir;
    private File cacheImage;

    public SubCommentItemView(Context context) {
        super(context);
        mContext = context;
        createViews();
    }

    private void createViews() {
        final LayoutInflater li = LayoutInflater.from(getContext());
        li.inflate(R.layout.blogview2, this);
        mContext = getContext();
        // Throws ClassCastException if the view is built with a context that is not a
        // FragmentActivity.
        fManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        txtComname = (TextView) findViewById(R.id.txtComname);
        txtComDetail = (TextView) findViewById(R.id.txtComDetail);
        txtComDetailImage = (ImageView) findViewById(R.id.txtComDetailImage);
        txtComSubCount = (TextView) findViewById(R.id.txtComSubCount);
        txtComTime = (TextView) findViewById(R.id.txtComTime);
        lyMore = (LinearLayout) findViewById(R.id.lyMore);
        featured_icon = (ImageView) findViewById(R.id.featured_icon);
        base_container = (RelativeLayout) findViewById(R.id.base_container);

        txtComDetailImageProgressbar   = (ProgressBar) findViewById(R.id.txtComDetailImageProgressbar);
        img_head = (ImageView) findViewById(R.id.imgCommetIcon);
        cacheDir = getContext().getCacheDir();
        // getDir creates the private imageDir folder if it does not exist. ImageHelper looks up
        // emoji and profile picture files here by name.
        directory = getContext().getDir("imageDir", Context.MODE_PRIVATE);
        btnMore = (ImageView) findViewById(R.id.btnMore);
        btnMore.setOnClickListener(new MoreOnClick());
        // The shared blogview2 layout also holds a commentContainer; reply rows always hide it.
        findViewById(R.id.commentContainer).setVisibility(GONE);
    }

    File directory;


    public void setData(SubComment p_clsAndyBlogComment) {
        mSubComment = p_clsAndyBlogComment;
        AppLog.d("###### SUBCOMMENT ID");
        AppLog.d(p_clsAndyBlogComment.getComment_ID());
        AppLog.d("######");
        // The menu button is hidden only when a user record exists and the comment's user id
        // equals the stored UID. Anonymous viewers and other users' comments keep the button.
        if ((UserKeeper.getClsUser(mContext) != null) && (mSubComment.getUser_id().equals(UserKeeper.getUID(mContext)))) {
            btnMore.setVisibility(GONE);
        } else {
            btnMore.setVisibility(VISIBLE);
        }
        reloadView();

    }

    public void reloadView() {
        // Refreshed on every reload from the current context. MoreOnClick uses it to show the
        // report dialog.
        fManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        // Visibility is reset first because a previous call on this view may have hidden the text
        // or shown the progress bar.
        txtComDetailImageProgressbar.setVisibility(GONE);

        txtComDetail.setVisibility(VISIBLE);
        // Set comment author name.
        txtComname.setText(mSubComment.getNickname() + "(" + mSubComment.getComment_author() + ")");

        // Comments from users listed in Configure.block_users show a grey placeholder string.
        // Their text and image are both hidden.
        if (Configure.block_users.contains(mSubComment.getUser_id())){
            txtComDetail.setText(R.string.report_hide_comment);
            txtComDetail.setTextColor(Color.rgb(180, 180, 180));
            txtComDetailImage.setVisibility(GONE);
        }else {
            txtComDetail.setTextColor(Color.BLACK);
            // Photo tag: group 1 is the image URL, groups 2 and 3 its width and height.
            Pattern pattern = Pattern.compile("<img\\sclass=\"photo\"\\ssrc=\"([\\w\\S]*)\\\"\\sdata-width=\"([0-9]*)\"\\sdata-height=\"([0-9]*)\"\\/>");
            // find() takes the first photo tag anywhere in the content. Only group 1 is used; the
            // size groups are just logged. For example, content <img class="photo" src="a.jpg"
            // data-width="640" data-height="480"/> gives a.jpg as group 1.
            Matcher matcher = pattern.matcher(mSubComment.getComment_content());
            if (matcher.find()) {
                AppLog.d(" MATCH true");
                mCurrentImageURL = matcher.group(1);
                AppLog.d("#" + matcher.group(1));
                AppLog.d("#" + matcher.group(2));
                AppLog.d("#" + matcher.group(3));
                // The text view is hidden so only the photo shows.
                txtComDetail.setVisibility(GONE);
                txtComDetailImage.setVisibility(VISIBLE);
                Glide.with(getContext())
                        .load(mCurrentImageURL)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(txtComDetailImage);

                // Tapping opens the full-screen viewer with a one-element URL array at index 0.
                // Request code 1 comes back to the hosting activity, which must be an Activity for
                // the cast.
                txtComDetailImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ShopPhotoViewerActivity.class);
                        intent.putExtra("imageUrl", new String[]{mCurrentImageURL});
                        intent.putExtra("currentPhotoIndex", 0);
                        ((Activity) mContext).startActivityForResult(intent, 1);
                    }
                });
                txtComDetailImageProgressbar.setVisibility(GONE);
            }else{
                // This pattern matches only up to the end of the src value. Group 1 is then used
                // as a filename key into the stored emoji packages.
                Pattern pattern_emoji_image = Pattern.compile("<img\\sclass=\"emoji\"\\ssrc=\"([\\w\\S]*)\"");
                Matcher matcher_emoji_image = pattern_emoji_image.matcher(mSubComment.getComment_content());
                if (matcher_emoji_image.find()) {
                    AppLog.d("#" + matcher_emoji_image.group(1));
                    txtComDetail.setVisibility(GONE);
                    txtComDetailImage.setVisibility(VISIBLE);
                    // The emoji catalogue is a JSON array of EmojiPackages stored under the
                    // Emoji_list key. The loop below expects it to parse into a non-null list.
                    String emojiListString = SimpleLocalStorage.get(getContext(), "Emoji_list");
                    AppLog.d(emojiListString);
                    Gson gson = new Gson();
                    ArrayList<EmojiPackages> emojiPackagesList = gson.fromJson(emojiListString, new TypeToken<ArrayList<EmojiPackages>>() {
                    }.getType());
                    // Each package is asked for a name key for the filename. Any package that
                    // gives one loads the image through setImageView, using the cached file first
                    // and the URL otherwise. If several packages match, each later load replaces
                    // the earlier one on the same view.
                    for (EmojiPackages tmp : emojiPackagesList) {
                        String tmp_name = tmp.findNameKey_by_filename(matcher_emoji_image.group(1));
                        if (tmp_name != "") {
                            String tmp_url = tmp.findImageUrl_by_filename(matcher_emoji_image.group(1));
                            AppLog.d("show emoji : " + tmp_url);
                            AppLog.d("show emoji : " + tmp_name);
                            setImageView(txtComDetailImage, tmp_name, tmp_url);
                        }
                    }
                    // Clears any photo-viewer listener left over from an earlier photo comment, so
                    // tapping an emoji does nothing.
                    txtComDetailImage.setOnClickListener(null);

                }else {
                    AppLog.d(" MATCH false");
                    // No tag matched, so the raw content is shown as text and the image and
                    // spinner are hidden.
                    txtComDetail.setText(mSubComment.getComment_content());
                    txtComDetailImage.setVisibility(GONE);
                    txtComDetailImageProgressbar.setVisibility(GONE);
                }
            }
        }

        // The reply count of a sub-comment is always shown as 0.
        txtComSubCount.setText("0");
        txtComTime.setText(mSubComment.getComment_date());

        // Check if need to show feature comment.
        if (Configure.sIsShowFeatureComment) {
            if (mSubComment.isFeatured()) {
                base_container.setBackgroundResource(R.color.comment_highlight);
                featured_icon.setVisibility(VISIBLE);
            } else {
                base_container.setBackgroundResource(R.color.gray3);
                featured_icon.setVisibility(GONE);
            }
        } else {
            base_container.setBackgroundResource(R.color.gray3);
            featured_icon.setVisibility(GONE);
        }

        // Cache the profile image.
        ImageHelper.cacheImage(directory,
                mSubComment.getUser_id() + "_profile_img",
                Configure.HOST + "/forum/image.php?u=" + mSubComment.getUser_id() + "&type=profile",
                new ImageHelper.Callback() {
                    // Runs once ImageHelper has stored the picture as userId_profile_img in
                    // imageDir. The file is then loaded from disk, and the default head drawable
                    // shows if Glide cannot load it. Only this success path updates img_head.
                    @Override
                    public void onSuccess() {
                        Glide.with(getContext())
                                .load(ImageHelper.getFile(directory, mSubComment.getUser_id() + "_profile_img"))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .error(R.drawable.awc_blog_head)
                                .into(img_head);
                    }
                });
    }

    public void destroyView() {
    }


    public SubComment getData() {
        return mSubComment;
    }

    /**
     * Loads an emoji into imageView. It uses the file called filename in imageDir if that file
     * exists, otherwise the remote absolute_path URL. The shared progress bar shows before the
     * load, and both listeners hide it on success and on error. Returning false lets Glide still
     * set the image or error result itself.
     */
    private void setImageView(ImageView imageView, String filename, String absolute_path) {
        File file = ImageHelper.getFile(directory, filename);
        txtComDetailImageProgressbar.setVisibility(VISIBLE);
        if (file.exists()){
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
            AppLog.d("## getview absolute_path " + absolute_path);
            Glide.with(mContext)
                    .load(absolute_path)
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

    /**
     * Downloads a bitmap from the URL passed to execute on a background thread. On the main thread
     * it writes the bitmap as a PNG into cacheImage and shows it, or shows the watermark and
     * deletes cacheImage when nothing was decoded. cacheImage must be set before the task runs.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        ImageView mImageView;
        String tempUrl;

        public DownloadImage(ImageView imageview) {
            this.mImageView = imageview;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            final String photoUrl = urls[0];
            this.tempUrl = photoUrl;
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(photoUrl).openStream();
                // decodeStream returns null for data it cannot decode, and every exception is
                // caught. A failed download and unreadable data therefore both return null.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            FileOutputStream fos = null;
            try{
                // A zero-byte bitmap is recycled and treated as a failure. PNG is lossless, so the
                // quality value of 100 has no effect.
                if (result.getByteCount() == 0) {
                    try{
                        result.recycle();
                        result = null;
                    }catch (Exception io) {
                    }
                }else{
                    if (result != null) {
                        //Try to store downloaded bitmap here
                        fos = new FileOutputStream(cacheImage);
                        result.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }
                }
            } catch (Exception fe){
            } finally {
                // The output stream is closed whether or not the write succeeded.
                if ( fos != null) {
                    try {
                        fos.close();
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                }
            }
            // On failure, any partly written cache file is deleted and the watermark drawable is
            // shown instead.
            if (result == null) {
                cacheImage.delete();
                mImageView.setImageResource(R.drawable.awc_watermark);
            } else {
                mImageView.setImageBitmap(result);
            }

        }
    }

    /**
     * Click handler for the menu button. It logs the comment, then opens the report dialog for
     * logged-in members or a not-logged-in notice for everyone else.
     */
    public class MoreOnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            AppLog.d("hihi" + mSubComment.toString());
            showDialog();
        }

        void showDialog() {
            // Login status 1 means the user is logged in.
            if (UserKeeper.GetLoginStatus(getContext()) == UserKeeper.MEMBER_LOGINED){
                FragmentManager fragmentManager = fManager;
                // Post and comment ids are stored as strings and parsed here, so a non-numeric id
                // throws NumberFormatException.
                ReportDialogFragment testDialogFragment = ReportDialogFragment.newInstance(Integer.parseInt(mSubComment.getComment_post_ID()),Integer.parseInt(mSubComment.getComment_ID()));
                testDialogFragment.show(fragmentManager, "ReportDialogFragmentDialog");
            }else{
                // Need to login first.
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
}
