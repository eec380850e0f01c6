/*
 * Builds a comment bar for a blog entry: a text box with a send button, plus a panel that opens
 * below it with a photo picker and two sticker grids. Typed text and a tapped sticker go through
 * sendComment, which checks length and login. An uploaded photo is wrapped as an img tag and goes
 * straight to sendCommentTask. Both paths end in AddCommentTask, which posts in the background.
 * The panel's state is shared through isShowSpecial and view visibility, which showTab,
 * closeAndClear, the focus listener and the keyboard callback each change. Photo selection travels
 * over the default EventBus while the view is attached, setup(Activity) enables keyboard tracking,
 * and setTargetId supplies the target passed on every send.
 */
package com.fenrono.app.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenrono.app.android.R;
import com.fenrono.app.android.blogclass.User;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.utils.ArrayAdapter;
import com.fenrono.app.android.utils.ImageHelper;
import com.fenrono.app.android.utils.Keyboardhelper;
import com.fenrono.app.android.utils.SimpleLocalStorage;
import com.fenrono.app.android.utils.bus.EventMediaSelected;
import com.fenrono.app.android.utils.bus.EventRequestPhoto;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.CommonDM;
import com.fenrono.app.android.webservice.models.Emoji;
import com.fenrono.app.android.webservice.models.EmojiPackages;
import com.fenrono.app.android.webservice.models.UploadFileResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import sanvio.libs.util.DialogUtils;

/**
 * Keyboard open and close callbacks arrive through Keyboardhelper.KeyBoardListener, with this view
 * registered as the listener in setup.
 */
public class BlogInputView extends LinearLayout implements Keyboardhelper.KeyBoardListener {

    RelativeLayout lyComment;
    ImageView add_special;
    EditText txtKeyword;
    Button imgSend;
    /**
     * The expandable panel: hidden at start, shown by showTab, hidden again by the add_special
     * toggle, text focus, keyboard opening and closeAndClear.
     */
    LinearLayout additonal_conatainer;
    LinearLayout cameraContainer;
    LinearLayout anboxContainer;
    LinearLayout specialboxContainer;
    /**
     * Tab underline indicators; showTab hides all three, then makes only the one for the chosen
     * tab visible.
     */
    View line1, line2, line3;

    RelativeLayout preview_img_container;
    ImageView special_selected_image;
    ImageView special_del_img, send_img_Btn;
    /**
     * Photo picked through the bus and waiting to be uploaded; null means none is pending. The
     * delete button and closeAndClear drop only the reference, never the file on disk.
     */
    File filetemp;

    /**
     * True while the panel is open; add_special reads it to decide between closing the panel and
     * opening tab 1.
     */
    boolean isShowSpecial = false;
    Activity mmActivity;
    Context mContext;
    /**
     * Filled only when stickers are enabled, parsed from JSON kept in local storage under
     * "Emoji_list".
     */
    ArrayList<EmojiPackages> emojiPackages;
    /**
     * mEmoji1 backs tab 1 and mEmoji2 backs tab 2; both stay null when stickers are disabled.
     */
    EmojiAdapter mEmoji1, mEmoji2;
    GridView special_gridview;
    Keyboardhelper mKeyboardhelper;
    /**
     * Target id passed to every send; it stays null until setTargetId is called.
     */
    String _refID;
    /**
     * Shown by AddCommentTask before the request and dismissed when it finishes.
     */
    public ProgressDialog mDialog;
    OnBlogInputListener mOnBlogInputListener;

    /**
     * Each constructor builds the child views and listeners at once, so they exist before any
     * setter runs.
     */
    public BlogInputView(Context context) {
        super(context);
        CreateViews();
    }

    public BlogInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CreateViews();
    }

    public BlogInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CreateViews();
    }

    public void setOnBlogInputListener(OnBlogInputListener listener) {
        mOnBlogInputListener = listener;
    }

    public void setTargetId(String id) {
        _refID = id;
    }

    /**
     * The only place a Keyboardhelper is created with this view as its listener; it watches the
     * Activity's content root, so onOpened needs this call first.
     */
    public void setup(Activity activity) {
        mmActivity = activity;
        mKeyboardhelper = new Keyboardhelper(mmActivity.findViewById(android.R.id.content), this);
    }

    /**
     * findView must run first because setupEmoji and setupView work on the views it looks up. The
     * progress dialog is created last and reused for every send.
     */
    private void CreateViews() {
        mContext = getContext();
        LayoutInflater.from(mContext).inflate(R.layout.input_comment_container, this);

        findView();
        setupEmoji();
        setupView();

        mDialog = DialogUtils.CreateProgressDialog(getContext(), R.string.loading);

    }

    private void findView() {
        lyComment = (RelativeLayout) findViewById(R.id.lyComment);
        add_special = (ImageView) findViewById(R.id.add_special);
        txtKeyword = (EditText) findViewById(R.id.txtKeyword);
        imgSend = (Button) findViewById(R.id.imgSend);
        additonal_conatainer = (LinearLayout) findViewById(R.id.additonal_conatainer);
        special_gridview = (GridView) findViewById(R.id.special_gridview);

        preview_img_container = (RelativeLayout) findViewById(R.id.preview_img_container);
        special_selected_image = (ImageView) findViewById(R.id.special_selected_image);
        special_del_img = (ImageView) findViewById(R.id.special_del_img);
        send_img_Btn = (ImageView) findViewById(R.id.send_img_Btn);

        line1 = findViewById(R.id.special_camera_line);
        line2 = findViewById(R.id.special_andox_line);
        line3 = findViewById(R.id.special_box_line);
        cameraContainer = (LinearLayout) findViewById(R.id.special_camera);
        // The camera tab is hidden from the start; the photo picker is still reached by tapping
        // special_selected_image.
        cameraContainer.setVisibility(View.GONE);
        anboxContainer = (LinearLayout) findViewById(R.id.special_andox);
        specialboxContainer = (LinearLayout) findViewById(R.id.special_box);

        // Starting state: panel closed, camera placeholder in the preview, and no delete or send
        // buttons until an image is chosen.
        additonal_conatainer.setVisibility(View.GONE);
        special_selected_image.setImageResource(R.drawable.ic_camera);
        special_del_img.setVisibility(View.GONE);
        send_img_Btn.setVisibility(View.GONE);
    }

    /**
     * Sorts sticker packages by name, ignoring case. For example, packages named "Andox" and "BOX"
     * fill mEmoji1 and mEmoji2, and packages with any other name are skipped.
     */
    private void setupEmoji() {
        if (Configure.sIsShowSticker) {
            String emojilist = SimpleLocalStorage.get(getContext(), "Emoji_list");

            Gson gson = new Gson();
            emojiPackages = gson.fromJson(emojilist, new TypeToken<ArrayList<EmojiPackages>>() {
            }.getType());

            mEmoji1 = new EmojiAdapter(getContext());
            mEmoji2 = new EmojiAdapter(getContext());
            for (int i = 0; i < emojiPackages.size(); i++) {
                if (emojiPackages.get(i).data.name.equalsIgnoreCase("andox")) {
                    mEmoji1.addAll(emojiPackages.get(i).data.emoji);
                } else if (emojiPackages.get(i).data.name.equalsIgnoreCase("box")) {
                    mEmoji2.addAll(emojiPackages.get(i).data.emoji);
                }
            }
        }
    }

    private void setupView() {
        // With stickers off, the only toggle for the panel is hidden, which keeps showTab from
        // handing the grid a null adapter.
        if (!Configure.sIsShowSticker) {
            add_special.setVisibility(GONE);
        }

        txtKeyword.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text box collapses the panel so the keyboard and the panel do not
                // show together.
                if (hasFocus) {
                    additonal_conatainer.setVisibility(GONE);
                    add_special.setImageResource(R.drawable.ic_add_button);
                    isShowSpecial = false;
                }
            }
        });

        add_special.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowSpecial) {
                    isShowSpecial = false;
                    add_special.setImageResource(R.drawable.ic_add_button);
                    additonal_conatainer.setVisibility(GONE);
                } else {
                    // Opening the panel always starts on tab 1, the first sticker grid.
                    showTab(1);
                }
            }
        });

        cameraContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches to the photo preview, then posts the photo request.
                showTab(0);
                chooseImage();
            }
        });

        anboxContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });

        specialboxContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTab(2);
            }
        });

        special_del_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops the pending photo and puts back the placeholder, so the send button cannot
                // upload it.
                if (filetemp != null) {
                    filetemp = null;
                }

                special_del_img.setVisibility(View.GONE);
                send_img_Btn.setVisibility(View.GONE);
                special_selected_image.setImageResource(R.drawable.ic_camera);
            }
        });

        send_img_Btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadPhotoThenSendComment();
            }
        });

        special_selected_image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTab(0);
                chooseImage();
            }
        });

        setSendEmojiListener();
        setSendButonListener();
    }

    /**
     * Hides the soft keyboard through the window token of the given view, with no extra flags.
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // listeners

    public void setSendButonListener() {
        imgSend.setOnClickListener(new sendClickListener());
    }

    // 0: photo preview, 1: "andox" stickers, 2: "box" stickers
    private void showTab(int position) {
        isShowSpecial = true;

        hideKeyboard(txtKeyword);
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.INVISIBLE);
        line3.setVisibility(View.INVISIBLE);
        add_special.setImageResource(R.drawable.ic_down_arrow);
        add_special.setVisibility(View.VISIBLE);
        additonal_conatainer.setVisibility(View.VISIBLE);
        preview_img_container.setVisibility(View.GONE);
        if (position == 0) {
            preview_img_container.setVisibility(View.VISIBLE);
            special_gridview.setVisibility(GridView.GONE);
            line1.setVisibility(View.VISIBLE);
        } else if (position == 1 || position == 2) {
            special_gridview.setVisibility(GridView.VISIBLE);
            preview_img_container.setVisibility(View.GONE);

            if (position == 1) {
                line2.setVisibility(View.VISIBLE);
                special_gridview.setAdapter(mEmoji1);
            } else if (position == 2) {
                line3.setVisibility(View.VISIBLE);
                special_gridview.setAdapter(mEmoji2);
            }
        }
    }

    public class sendClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The text is trimmed, so whitespace-only input becomes empty and sendComment ignores
            // it.
            sendComment(txtKeyword.getText().toString().trim(), _refID);
        }
    }

    public void setSendEmojiListener() {
        special_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmojiAdapter adapter = (EmojiAdapter) parent.getAdapter();
                Emoji emoji = adapter.getItem(position);

                // A sticker is sent as an HTML img tag; for filename "a.png" the text is <img
                // class="emoji" src="a.png" />. It goes through sendComment, so the length and
                // login checks apply.
                String s = "<img class=\"emoji\" src=\"" + emoji.filename + "\" />";
                AppLog.d(s);

                sendComment(s, _refID);
            }
        });
    }

    @Override
    public void onOpened() {
        // The keyboard opening collapses the panel and restores the add icon.
        add_special.setImageResource(R.drawable.ic_add_button);
        additonal_conatainer.setVisibility(GONE);
    }

    @Override
    public void onClosed() {

    }

    /**
     * Only posts a request on the default bus. The preview and pending file are filled in by
     * onEventMessage when an EventMediaSelected of type "image" arrives.
     */
    public void chooseImage() {
        EventBus.getDefault().post(new EventRequestPhoto());
    }

    //**********************************************
    //sending comment
    private boolean checkLogin() {
        if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.MEMBER_LOGINED) {
            new AlertDialog.Builder(getContext()).setMessage(R.string.str_not_login).setPositiveButton(R.string.str_not_login_ok, null).show();
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless a pending file exists. Login is checked before the upload starts and
     * again in the callback, since the status can change while the upload runs. The photo path
     * calls sendCommentTask directly, so MAX_COMMENT_LENGTH is not applied to it.
     */
    private void uploadPhotoThenSendComment() {
        if (filetemp != null && filetemp.exists()) {
            if (!checkLogin()) {
                return;
            }
            AppLog.d(filetemp.getAbsolutePath());

            CommonDM.uploadPostWithPhoto(filetemp, new ApiService.ApiResult<UploadFileResult>() {

                @Override
                public void onSuccess(UploadFileResult data) {

                    // A null result ends here without sending anything or showing an alert.
                    if (data != null) {
                        if (!checkLogin()) {
                            return;
                        }
                        // For an uploaded path P at 640 by 480, the text is <img class="photo"
                        // src="P" data-width="640" data-height="480"/>.
                        String s = "<img class=\"photo\" src=\"" + data.getAbsolute_path() + "\" data-width=\"" + String.valueOf(data.getImage_width()) + "\" data-height=\"" + String.valueOf(data.getImage_height()) + "\"/>";
                        AppLog.d(s);
                        if (!checkLogin()) {
                            return;
                        }
                        // The panel closes and the pending photo is dropped before the send
                        // starts, so a failed send leaves no photo pending.
                        closeAndClear();
                        sendCommentTask(_refID, s);
                    }
                }

                @Override
                public void onFail(String message) {
                    // The upload's error message is both logged and shown to the user.
                    Log.e("Upload Photo", "Error: " + message);
                    new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(R.string.str_not_login_ok, null).show();
                }
            });
        }
    }

    /**
     * Returns the photo preview and panel to their starting state and hides the keyboard; the
     * typed text is left as it is.
     */
    public void closeAndClear() {
        filetemp = null;
        special_del_img.setVisibility(View.GONE);
        send_img_Btn.setVisibility(View.GONE);
        special_selected_image.setImageResource(R.drawable.ic_camera);

        hideKeyboard(txtKeyword);
        additonal_conatainer.setVisibility(GONE);
        add_special.setImageResource(R.drawable.ic_add_button);
        isShowSpecial = false;
    }

    /**
     * The comment must not be null, since isEmpty is called on it. An empty comment is ignored
     * silently. With a limit of 500, a 501-character comment shows an alert with the limit filled
     * in, and a 500-character one passes to the login check.
     */
    public void sendComment(String comment, String refId) {
        AppLog.d("## " + comment);
        if (!comment.isEmpty()) {
            if (comment.length() > Configure.MAX_COMMENT_LENGTH) {
                //comment 超過長度
                new AlertDialog.Builder(mContext).setMessage(String.format(mContext.getString(R.string.str_comment_length_exceed), Configure.MAX_COMMENT_LENGTH)).setPositiveButton(R.string.str_not_login_ok, null).show();
                return;
            }
            if (checkLogin()) {
                sendCommentTask(refId, comment);
            }
        }
    }

    /**
     * The argument order must match the indexes read in doInBackground (0 login id, 1 target, 2
     * email, 3 uid, 4 member name, 5 text). User values are read at call time.
     */
    public void sendCommentTask(final String refID, final String text) {
        new AddCommentTask().execute(UserKeeper.getLoginID(mContext), refID, User.getEmail(getContext()), UserKeeper.getUID(getContext()), UserKeeper.getMemberName(getContext()), text);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and touch the dialog and views;
     * doInBackground only calls BlogAPIHelper.addComment.
     */
    public class AddCommentTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strParams) {
            String loginId = strParams[0];
            String blogID = strParams[1];
            String email = strParams[2];
            String uid = strParams[3];
            String memberName = strParams[4];
            String comment = strParams[5];

            BlogAPIHelper bApi = new BlogAPIHelper();
            AppLog.d("blogId : " + blogID);

            return bApi.addComment(loginId, blogID, email, uid, memberName, comment);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed only if it is still showing.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // A failed add is logged and the typed text is kept. Only a successful add clears the
            // text, notifies the listener and closes the panel.
            if (!result) {
                Log.e("Add Comment", "Error");
                return;
            }

            txtKeyword.setText("");
            hideKeyboard(txtKeyword);
            if (mOnBlogInputListener != null) {
                mOnBlogInputListener.onPostCommentSuccess();
            }
            closeAndClear();
        }

    }

  

    // Shows each sticker from the local cache if present, otherwise from its remote path
    class EmojiAdapter extends ArrayAdapter<Emoji> {
        /**
         * App-private "imageDir" directory, opened through getDir, where local sticker files are
         * looked up by name.
         */
        File directory;

        public EmojiAdapter(Context context) {
            super(context);
            directory = context.getDir("imageDir", Context.MODE_PRIVATE);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder mViewHolder;

            // New cells store their holder in the view tag; recycled cells get it back from there
            // instead of searching the layout again.
            if (view == null) {
                view = LayoutInflater.from(mmContext).inflate(R.layout.cell_square_img, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.img = (ImageView) view.findViewById(R.id.img);
                mViewHolder.progressbar = (ProgressBar) view.findViewById(R.id.progressbar);

                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }

            if (getItem(position) != null) {
                File f = ImageHelper.getFile(directory, getItem(position).name);
                // The progress bar is shown on every bind, and both listeners hide it on success
                // or failure. Returning false lets Glide set the image or error itself.
                mViewHolder.progressbar.setVisibility(View.VISIBLE);
                if (f.exists()) {
                    AppLog.d("## getview file " + getItem(position).name);
                    Glide.with(mContext).load(ImageHelper.getFile(directory, getItem(position).name)).listener(new RequestListener<File, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception arg0, File arg1, Target<GlideDrawable> arg2, boolean arg3) {
                            mViewHolder.progressbar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable arg0, File arg1, Target<GlideDrawable> arg2, boolean arg3, boolean arg4) {
                            mViewHolder.progressbar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(mViewHolder.img);
                } else {

                    AppLog.d("## getview absolute_path " + getItem(position).absolute_path);
                    // DiskCacheStrategy.SOURCE keeps the downloaded original in Glide's disk
                    // cache, so later binds need not fetch it again.
                    Glide.with(mContext).load(getItem(position).absolute_path).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception arg0, String arg1, Target<GlideDrawable> arg2, boolean arg3) {
                            mViewHolder.progressbar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable arg0, String arg1, Target<GlideDrawable> arg2, boolean arg3, boolean arg4) {
                            mViewHolder.progressbar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(mViewHolder.img);
                }
            }
            return view;
        }

        private class ViewHolder {
            ImageView img;
            ProgressBar progressbar;

        }

    }

    // bus stuff 

    @Override
    protected void onAttachedToWindow() {
        // Bus registration is paired with the unregister in onDetachedFromWindow, so events reach
        // this view only while it is in a window.
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onEventMessage(EventMediaSelected event) {
        // Ignores null events and any type other than "image". A new selection replaces the
        // pending file and shows the delete and send buttons.
        if (event != null && "image".equals(event.type)) {
            filetemp = new File(event.path);
            Glide.with(getContext()).load(filetemp).into(special_selected_image);
            special_del_img.setVisibility(View.VISIBLE);
            send_img_Btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onPostCommentSuccess is called only after a successful add, after the text is cleared and
     * before closeAndClear.
     */
    public interface OnBlogInputListener {
        void onPostCommentSuccess();
    }

}
