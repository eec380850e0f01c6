/*
 * Displays one blog comment, passed in as the serializable "mBlogComment" argument, with its
 * author avatar, time, body, reply count and list of sub-comments, plus an input view for posting
 * replies. The body is classified by regex: a photo tag is loaded with Glide and opens a photo
 * viewer on tap, an emoji tag is resolved through the emoji packages cached as JSON in
 * SimpleLocalStorage, and anything else is shown as text. The input view and AddCommentTask both
 * end in refreshComment(), which reloads the SubCommentView. Avatar and emoji files are read from
 * a private app directory shared by the image helpers.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.blogclass.BlogComment;
import com.fenrono.app.android.blogclass.User;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.shophelper.ShopPhotoViewerActivity;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.utils.ImageHelper;
import com.fenrono.app.android.utils.SimpleLocalStorage;
import com.fenrono.app.android.view.BlogInputView;
import com.fenrono.app.android.view.BlogSubCommentInputView;
import com.fenrono.app.android.view.SubCommentView;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sanvio.libs.util.DialogUtils;

public class SubCommetFragment extends Fragment {
    private View blogview;
    private Button imgSend;
    private TextView txtKeyword;
    private TextView txtPinglun;
    private TextView txtZan;
    private TextView textAndyComment;
    private TextView txtComname;
    private TextView txtComTime;
    private TextView txtComDetail;
    private ImageView txtComDetailImage;
    private LinearLayout lyMore;
    private ImageView img_head;

    private BlogComment mBlogComment;
    private SubCommentView subCommentView;
    private ProgressDialog mDialog;



    File directory;

    private File cacheImage;
    private File cacheDir;
    private String mCurrentImageURL;
    private ProgressBar txtComDetailImageProgressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getDir creates the private "imageDir" directory if it is missing; the avatar cache and
        // setImageView both look up files in it.
        directory = getActivity().getDir("imageDir", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.fragment_subcommet, container,
                false);

        // mBlogComment is dereferenced below with no null check, so the argument must carry a
        // "mBlogComment" entry, or view creation throws NullPointerException.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mBlogComment = (BlogComment) bundle.getSerializable("mBlogComment");
        }

        // The progress dialog is shown by the send listener and dismissed in
        // AddCommentTask.onPostExecute.
        mDialog = DialogUtils.CreateProgressDialog(getActivity(), R.string.loading);

        blogview = (View) view.findViewById(R.id.comview);
        txtComname = (TextView) blogview.findViewById(R.id.txtComname);
        txtComname.setText(mBlogComment.getNickname());
        txtComDetail = (TextView) blogview.findViewById(R.id.txtComDetail);
        txtComDetailImage = (ImageView) blogview.findViewById(R.id.txtComDetailImage);

        // Removes any line limit and ellipsizing so the full comment text is shown.
        txtComDetail.setMaxLines(Integer.MAX_VALUE);
        txtComDetail.setEllipsize(null);
        img_head=(ImageView) blogview.findViewById(R.id.imgCommetIcon);
        txtComDetailImageProgressbar = (ProgressBar)blogview.findViewById(R.id.txtComDetailImageProgressbar);

        // Matches a self-closing photo tag whose attributes appear in exactly this order with
        // single whitespace between them. Group 1 is the src, group 2 the data-width digits and
        // group 3 the data-height digits. For example, `<img class="photo" src="a.jpg"
        // data-width="640" data-height="480"/>` yields a.jpg, 640 and 480, and find() locates it
        // anywhere in the content.
        Pattern imageRegExpr = Pattern.compile(
                    "<img\\sclass=\"photo\"\\ssrc=\"([\\w\\S]*)\\\"\\sdata-width=\"([0-9]*)\"\\sdata-height=\"([0-9]*)\"\\/>");
            Matcher match = imageRegExpr.matcher(mBlogComment.getComment_content());

            // The photo pattern is tried first, so content holding both a photo tag and an emoji
            // tag is treated as a photo.
            if (!match.find()) { // try for emoji
                // The emoji pattern only needs the class and a quoted src; group 1 is the emoji
                // filename used for the package lookup.
                Pattern emojiRegExpr = Pattern.compile(
                        "<img\\sclass=\"emoji\"\\ssrc=\"([\\w\\S]*)\"");
                match = emojiRegExpr.matcher(mBlogComment.getComment_content());

                // if not emoji too, else it could be a emoji file
                if (!match.find()) {
                    AppLog.d(" MATCH false");
                    // Plain-text fallback: the raw content, including any markup, is shown as-is
                    // and both image widgets are hidden.
                    txtComDetail.setText(mBlogComment.getComment_content());
                    txtComDetailImage.setVisibility(View.GONE);
                    txtComDetailImageProgressbar.setVisibility(View.GONE);
                } else {
                    AppLog.d("#" + match.group(1));

                    txtComDetail.setVisibility(View.GONE);
                    txtComDetailImage.setVisibility(View.VISIBLE);

                    // The emoji package list is stored locally as JSON under "Emoji_list" and is
                    // parsed again on every view creation.
                    String jsonData = SimpleLocalStorage.get(getActivity(), "Emoji_list");
                    AppLog.d(jsonData);

                    // get latest emoji info
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<ArrayList<EmojiPackages>>() {}.getType(); //parse ArrayList
                    ArrayList<EmojiPackages> packagesList = gson.fromJson(jsonData, type);

                    // Each package is asked for the name key and image URL matching the emoji
                    // filename, and setImageView loads that emoji into the same image view.
                    for (EmojiPackages package_info : packagesList) {
                        String emoji_file_name = package_info.findNameKey_by_filename(match.group(1));
                        if (emoji_file_name == "")
                            continue;
                        String file_url = package_info.findImageUrl_by_filename(match.group(1));
                        AppLog.d("show emoji : " + file_url);
                        AppLog.d("show emoji : " + emoji_file_name);
                        setImageView(txtComDetailImage, emoji_file_name, file_url);
                    }

                    // Emoji images get no click action, unlike photos.
                    txtComDetailImage.setOnClickListener(null);
                }
            } else { // if is an image file
                AppLog.d(" MATCH true");
                // The URL is kept in a field because the click listener below reads it when
                // tapped.
                mCurrentImageURL = match.group(1);
                AppLog.d("#" + match.group(1));
                AppLog.d("#" + match.group(2));
                AppLog.d("#" + match.group(3));

                txtComDetail.setVisibility(View.GONE);
                txtComDetailImage.setVisibility(View.VISIBLE);

                // DiskCacheStrategy.SOURCE makes Glide keep the original downloaded data on disk
                // for later loads.
                Glide.with(getActivity())
                        .load(mCurrentImageURL)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(txtComDetailImage);

                txtComDetailImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer receives a one-element URL array and index 0. It is started
                        // from the activity with request code 1, so any result reaches the
                        // activity, not this fragment.
                        Intent i = new Intent(getActivity(), ShopPhotoViewerActivity.class);
                        String[] imageUrls = {
                                mCurrentImageURL
                        };
                        i.putExtra("imageUrl", imageUrls);
                        i.putExtra("currentPhotoIndex", 0);
                        getActivity().startActivityForResult(i, 1);
                    }
                });

            }

        txtComTime = (TextView) blogview.findViewById(R.id.txtComTime);
        txtComTime.setText(mBlogComment.getComment_date());
        lyMore = (LinearLayout) blogview.findViewById(R.id.lyMore);
        lyMore.setVisibility(View.GONE);
        txtPinglun = (TextView) view.findViewById(R.id.txtPinglun);
        txtZan = (TextView) view.findViewById(R.id.txtZan);
        txtKeyword = (TextView) view.findViewById(R.id.txtKeyword);
        imgSend = (Button) view.findViewById(R.id.imgSend);

        // Builds the reply count label. For example, a comment with 3 sub-comments shows "3 "
        // followed by the reply string; the count view is then handed to subCommentView so it can
        // update the label.
        txtPinglun.setText(new StringBuilder().append(mBlogComment != null ? mBlogComment.getSubCommentCount() : 0 ).append(" ").append(getResources().getString(R.string.str_reply)));
        txtZan.setVisibility(View.GONE);
        subCommentView = (SubCommentView) view.findViewById(R.id.BlogCLayout);
        subCommentView.setFragment(this);
        subCommentView.setBlogComment(mBlogComment);
        subCommentView.setCountView(txtPinglun);
        // show() runs only after the fragment, comment and count view have been supplied.
        subCommentView.show();

        ImageView img_menu = (ImageView) view.findViewById(R.id.img_menu);
        img_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Going back pops this fragment when the back stack has entries; otherwise the
                // whole activity finishes.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0)
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    getActivity().finish();

            }
        });
        /** header icon **/
        cacheDir = getActivity().getCacheDir();
        // The avatar is cached in the private directory under "<user id>_profile_img", fetched
        // from the forum's profile image endpoint for that user id. In onSuccess, Glide loads the
        // cached file and falls back to the default head drawable if loading fails.
        ImageHelper.cacheImage(directory,mBlogComment.getUser_id() + "_profile_img",
                "http://www.fanclub.example/forum/image.php?u="+mBlogComment.getUser_id()+"&type=profile",new ImageHelper.Callback() {
            @Override
            public void onSuccess() {
                // load the cached profile image file
                Glide.with(getActivity())
                        .load(ImageHelper.getFile(directory, mBlogComment.getUser_id() + "_profile_img"))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.drawable.awc_blog_head)
                        .into(img_head);
            }
        });

        // The input view posts replies to this comment's blog and targets this comment's ID. After
        // a successful post, the reply list reloads.
        mInputView = (BlogSubCommentInputView)view.findViewById(R.id.lyCommentContainer);
        // The input view is set up with the activity first, then given the comment's post ID and,
        // as reply target, this comment's ID, so new replies attach beneath it.
        mInputView.setup(getActivity());
        mInputView.setblogid(mBlogComment.getComment_post_ID());
        mInputView.setTargetId(mBlogComment.getComment_ID());
        mInputView.setOnBlogInputListener(new BlogInputView.OnBlogInputListener() {
            @Override
            public void onPostCommentSuccess() {
                refreshComment();
            }
        });
        return view;

    }

    /**
     * Assigned in onCreateView.
     */
    BlogSubCommentInputView mInputView;
    View.OnClickListener switchCommentMode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Sends a reply through AddCommentTask. The text must be non-blank after trimming, but the
     * untrimmed text is sent. The user must be in the MEMBER_LOGINED state; any other state shows
     * a not-logged-in alert and nothing is posted. The blog ID comes from DataManager.mBlogID, not
     * from the comment.
     */
    public class sendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            String comment = txtKeyword.getText().toString();

            if (!comment.trim().isEmpty()) {
                // check if user has log in
                int isLogin = UserKeeper.GetLoginStatus(getActivity());

                if (isLogin == UserKeeper.MEMBER_LOGINED) {

                    String blogid = DataManager.mBlogID;

                    mDialog.show();
                    // Argument order must match the index positions read in doInBackground: login
                    // ID, blog ID, email, UID, member name, comment text, parent comment ID.
                    new AddCommentTask().execute(
                            UserKeeper.getLoginID(getActivity()), blogid,
                            User.getEmail(getActivity()),
                            UserKeeper.getUID(getActivity()),
                            UserKeeper.getMemberName(getActivity()),
                            txtKeyword.getText().toString(),
                            mBlogComment.getComment_ID()
                    );
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.str_not_login)
                            .setPositiveButton(R.string.str_not_login_ok, null)
                            .show();
                }

            }
        }
    }

    /**
     * Posts a sub-comment off the main thread and returns the API's Boolean result; onPostExecute
     * then updates the UI on the main thread.
     */
    private class AddCommentTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String userid = params[0];
            String blogid = params[1];
            String email = params[2];
            String user_id = params[3];
            String nickname = params[4];
            String comment = params[5];
            String blog_comment_id = params[6];

            BlogAPIHelper api = new BlogAPIHelper();

            return api.addSubComment(userid, blogid, email, user_id, nickname, comment, blog_comment_id);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the fragment was detached while the request ran, getActivity() is null and all UI
            // work is skipped.
            if (getActivity() == null) {
                return;
            }
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // A failed post is only logged: the input is still cleared, the keyboard hidden and
            // the list refreshed.
            if (!result) {
                Log.e("Add Sub Comment","Error");

            }
            txtKeyword.setText("");

            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(getActivity().INPUT_METHOD_SERVICE);
            // Hides the keyboard using the input field's window token, so it works even when a
            // different view has focus.
            imm.hideSoftInputFromWindow(txtKeyword.getWindowToken(), 0);

            refreshComment();
        }
    }



    /**
     * Called both by the input view's success listener and by AddCommentTask.
     */
    public void refreshComment() {
        subCommentView.refresh();
    }

    /**
     * Loads an emoji from the cached file named by filename in the private directory when it
     * exists, otherwise from the remote URL. The progress bar is shown first and hidden by the
     * listener on either success or failure. Each listener returns false, so Glide still does its
     * normal drawable or error handling.
     */
    private void setImageView(final ImageView imageView, String filename, String absolute_path){


        AppLog.d("## setImageView");
        File f = ImageHelper.getFile(directory, filename);
        txtComDetailImageProgressbar.setVisibility(View.VISIBLE);

        if(f.exists()){
            AppLog.d("## getview file " + filename);
            Glide.with(getActivity())
                    .load(f)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<File, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {

                            txtComDetailImageProgressbar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            txtComDetailImageProgressbar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);

            // Returning here keeps the remote load from also running when the local file exists.
            return;
        }
        AppLog.d("## getview absolute_path " + absolute_path);
        Glide.with(getActivity())
                .load(absolute_path)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        txtComDetailImageProgressbar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        txtComDetailImageProgressbar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);


    }
    /**
     * Downloads a bitmap on a background thread and, on the main thread, saves it as PNG to the
     * cacheImage field and shows it. cacheImage must point to a writable file before onPostExecute
     * runs.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        String tempUrl;
        ImageView mImageView;

        public DownloadImage (ImageView imageView) {
            mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            tempUrl = params[0];
            Bitmap bm = null;

            try {
                // Any failure, such as a bad URL, a network error or undecodable data, leaves bm
                // null, which onPostExecute treats as a failed download.
                bm = BitmapFactory.decodeStream(new URL(tempUrl).openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            FileOutputStream fos = null;
            try {
                if (result != null) {
                    // A bitmap with zero bytes is recycled and set to null, so it follows the same
                    // path as a failed download.
                    if (result.getByteCount() != 0) {
                        if (result != null) {
                            fos = new FileOutputStream(cacheImage);
                            // PNG is lossless, so Android ignores the quality value of 100.
                            result.compress(Bitmap.CompressFormat.PNG, 100,
                                    fos);
                        }
                    } else {
                        try {
                            result.recycle();
                            result = null;
                        } catch (Exception e) {
                        }
                    }
                } else {
                    result = null;
                }
            } catch (Exception e) {
            } finally {
                // The stream is closed in finally so the file handle is released even when
                // compress throws.
                if (fos != null) {

                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            // On failure the cache file is deleted so no partial or empty image remains, and the
            // watermark drawable is shown instead.
            if (result == null) {
                cacheImage.delete();
                mImageView
                        .setImageResource(R.drawable.awc_watermark);
            } else {
                mImageView.setImageBitmap(result);
            }

        }
    }
}
