/*
 * Lets the user write a new blog post, or edit the blog that the application object holds as its
 * editing blog, and manage that blog's photo attachments. When there is no editing blog, only the
 * send icon is shown: AddBlogTask posts the text, and GetDraftBlogTask then fetches the draft,
 * stores it in the application and opens the next screen. When a blog exists, the save button runs
 * UpdateBlogTask. The photo row lets the user capture or pick an image, which onActivityResult
 * downsizes and re-saves before UploadMediaTask sends it. Thumbnails in layoutAttachment carry
 * their BlogAttachment as the view tag, and tapping one leads to RemoveMediaTask. The fields
 * mBlog, filePath and mDialog are shared by the listeners and by all the tasks.
 */
package com.fenrono.app.android.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.fenrono.app.android.AwcApp;
import com.fenrono.app.android.R;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.BlogAttachment;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.ProfileImageLoader;
import com.fenrono.app.android.unit.UserKeeper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.FileUtils;
import sanvio.libs.util.ToastUtils;

public class AddBlogActivity extends Activity {
    /**
     * Blog being edited, taken from the application object. Null selects compose mode, and
     * GetDraftBlogTask reassigns it from a background thread.
     */
    private Blog mBlog;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static int REQUEST_TAKE_PHOTO = 1;
    public static int REQUEST_FROM_ALBUM = 2;
    /**
     * Path of the image in progress: first the camera destination, then the picked file, then the
     * resized copy that UploadMediaTask uploads. It is saved in onSaveInstanceState so a camera
     * result still finds its file after the activity is recreated.
     */
    private String filePath;
    /**
     * Shared by every task: each onPreExecute replaces it and each onPostExecute dismisses it, so
     * the tasks expect not to run at the same time.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_blog);
        super.onCreate(savedInstanceState);
        // Restores the camera destination, since the activity may be recreated while another app
        // is writing the photo.
        if (savedInstanceState != null) filePath = savedInstanceState.getString("filePath");
        if (getActionBar() != null) getActionBar().hide();
        // The result decides the mode below: null shows only the send icon, while a blog shows the
        // save button and the photo row.
        mBlog = ((AwcApp) getApplication()).getEditingBlog();
        ImageView imgBack = (ImageView) findViewById(R.id.img_menu);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView imgSend = (ImageView) findViewById(R.id.img_home);
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When either field is empty the click does nothing, with no message to the user.
                if (isValidData()) {
                    EditText textTitle = (EditText) findViewById(R.id.textTitle);
                    EditText textContent = (EditText) findViewById(R.id.textContent);
                    String title = textTitle.getText().toString();
                    // Content is converted with Blog.ToHTMLContent before sending, while
                    // reloadBlog fills the field from displayPost_content.
                    String content = Blog.ToHTMLContent(textContent.getText().toString());
                    new AddBlogTask(title, content).execute();
                }
            }
        });

        Button btnSave = (Button) findViewById(R.id.btnSave);
        View layoutPhoto = findViewById(R.id.layoutPhoto);
        if (mBlog == null) {
            btnSave.setVisibility(View.GONE);
            layoutPhoto.setVisibility(View.GONE);
            imgSend.setVisibility(View.VISIBLE);
        } else {
            layoutPhoto.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.VISIBLE);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isValidData()) {
                        EditText textTitle = (EditText) findViewById(R.id.textTitle);
                        EditText textContent = (EditText) findViewById(R.id.textContent);
                        Log.d("TEST", "asdsad: " + textTitle.getText().toString() + " >>> " + textContent.getText().toString());
                        String title = textTitle.getText().toString();
                        String content = Blog.ToHTMLContent(textContent.getText().toString());
                        new UpdateBlogTask(title, content).execute();
                    }
                }
            });
            imgSend.setVisibility(View.GONE);
            ImageView btnAdd = (ImageView) findViewById(R.id.btnAddPhoto);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddBlogActivity.this);


                    // Item index 0 starts the camera and index 1 opens the gallery chooser. Index
                    // 2 only reaches the dismiss below.
                    builder.setItems(new CharSequence[]
                                    {"影相機", "相冊", "取消"},
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    if (which == 0)
                                    {

                                        Intent captureImage = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        Calendar calendar = Calendar.getInstance();
                                        // Each photo gets a new file named by the current time in
                                        // milliseconds, inside the root directory given by
                                        // FileUtils.
                                        final File destination = new File(FileUtils.getFileRootDir(AddBlogActivity.this), calendar.getTimeInMillis() + ".jpg");
                                        // Set before launching so that onActivityResult knows
                                        // where the camera app wrote the image, because the
                                        // capture intent returns no path.
                                        filePath = destination.getAbsolutePath();
                                        // The camera writes through a content URI.
                                        // FileProvider.getUriForFile throws
                                        // IllegalArgumentException if no provider with this
                                        // authority covers the destination directory.
                                        captureImage.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddBlogActivity.this.getApplicationContext(), getPackageName() + ".fileprovider", destination));
                                        startActivityForResult(captureImage, REQUEST_TAKE_PHOTO);
                                    }
                                    else if (which == 1)
                                    {
                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        startActivityForResult(Intent.createChooser(intent, "相冊"), REQUEST_FROM_ALBUM);
                                    }
                                    // Runs for every item, including the third.
                                    dialog.dismiss();
                                }
                            }
                    );
                    builder.show();

                }
            });
        }
        // Both methods return at once when mBlog is null, so compose mode starts with empty fields
        // and no thumbnails.
        reloadBlog();
        reloadAttachment();
    }

    /**
     * Only the positive button closes the screen. The negative button has no listener of its own.
     */
    private DialogInterface.OnClickListener mConfirmExitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Every back press, including the back icon, asks for confirmation before the edit screen
        // is closed.
        MessageUtils.showMessageDialog(this, -1, R.string.dialog_exit_edit_blog, R.string.ok, R.string.Cancel, mConfirmExitListener, null);
    }

    private void reloadBlog() {
        if (mBlog == null) {
            return;
        }
        EditText textTitle = (EditText) findViewById(R.id.textTitle);
        textTitle.setText(mBlog.getPost_title());
        EditText textContent = (EditText) findViewById(R.id.textContent);
        textContent.setText(mBlog.displayPost_content());
    }

    /**
     * Loads a thumbnail into a view held only weakly. doInBackground does no work, so
     * onPostExecute runs on the main thread and hands the thumbnail URL to Glide, which loads it
     * asynchronously with a placeholder and without disk caching.
     */
    private class LoadAttachmentTask extends AsyncTask<Void, Void, String> {
        private BlogAttachment blogAttachment;
        private WeakReference<ImageView> imageViews;

        public LoadAttachmentTask(BlogAttachment blogAttachment, ImageView imageView) {
            this.blogAttachment = blogAttachment;
            imageViews = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            ImageView imageView = imageViews.get();
            Glide.with(imageView.getContext())
                    .load(blogAttachment.getThumbnail())
                    .placeholder(R.drawable.awc_phone02)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        }
    }

    /**
     * Adds one square thumbnail view for an attachment. With a bitmap it is shown directly;
     * otherwise a progress icon appears and LoadAttachmentTask fetches the image. An addIndex
     * above zero inserts at that child position, and zero or a negative value appends, so
     * reloadAttachment passes -1 to keep list order and an upload passes 1.
     */
    private void showAttachment(BlogAttachment blogAttachment, Bitmap bitmap, int addIndex) {
        if (blogAttachment == null)
            return;

        ImageView imageView = new ImageView(this);
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.progress_bar_icon);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        // RemoveMediaTask finds the view to delete by comparing this tag with the removed
        // attachment.
        imageView.setTag(blogAttachment);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, so the user must pick OK or cancel, and only OK
                // starts the removal.
                new AlertDialog.Builder(AddBlogActivity.this)
                        .setMessage("Are you sure to remove this attachment?")
                        .setPositiveButton(AddBlogActivity.this.getString(R.string.ok), new RemoveAttachmentListener(blogAttachment))
                        .setNegativeButton(AddBlogActivity.this.getString(R.string.cancel), null)
                        .setCancelable(false)
                        .show();
            }
        });
        LinearLayout layoutAttachment = (LinearLayout) findViewById(R.id.layoutAttachment);
        // The width and height both come from one dimension resource, so the thumbnail is square,
        // truncated to whole pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.attachment_thumbnail_size), (int) getResources().getDimension(R.dimen.attachment_thumbnail_size));
        // Margins are plain pixel values, not density-scaled.
        params.leftMargin = 5;
        params.rightMargin = 5;
        params.gravity = Gravity.CENTER_VERTICAL;
        if (addIndex > 0) {
            layoutAttachment.addView(imageView, addIndex, params);
        } else {
            layoutAttachment.addView(imageView, params);
        }
        if (bitmap == null) {
            new LoadAttachmentTask(blogAttachment, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void reloadAttachment() {
        // Nothing to show when the blog has a null or empty attachment list.
        if (mBlog == null || mBlog.getAttachments() == null || mBlog.getAttachments().size() == 0)
            return;
        List<BlogAttachment> listAttachment = mBlog.getAttachments();
        for (BlogAttachment blogAttachment : listAttachment) {
            showAttachment(blogAttachment, null, -1);
        }
    }

    /**
     * Requires non-empty title and content. TextUtils.isEmpty treats null and zero length as
     * empty, but text made only of spaces passes.
     */
    private boolean isValidData() {

        EditText textTitle = (EditText) findViewById(R.id.textTitle);
        if (TextUtils.isEmpty(textTitle.getText())) {
            return false;
        }
        EditText textContent = (EditText) findViewById(R.id.textContent);
        if (TextUtils.isEmpty(textContent.getText())) {
            return false;
        }
        return true;
    }

    /**
     * Creates a new post on the server, then hands off to GetDraftBlogTask to decide which screen
     * comes next.
     */
    class AddBlogTask extends AsyncTask<Void, Void, String> {

        private String title, content;

        public AddBlogTask(String title, String content) {
            this.title = title;
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog = DialogUtils.CreateProgressDialog(AddBlogActivity.this, R.string.loading);

        }

        @Override
        protected String doInBackground(Void... params) {
            BlogAPIHelper objBlogAPIHelper = new BlogAPIHelper();

            // The post is sent under the stored user's id. Any non-null result from addBlog counts
            // as success.
            if (objBlogAPIHelper.addBlog(UserKeeper.getClsUser(AddBlogActivity.this).getUserid(), "0", title,
                    content, true) != null) {
                return null;
            }
            // Only a non-null marker; onPostExecute shows nothing on failure and the user stays on
            // the form.
            return "error message";
        }

        @Override
        protected void onPostExecute(String errMsg) {

            mDialog.dismiss();
            if (errMsg != null) {
                return;
            } else {
                // The draft lookup replaces mBlog and chooses between compose and edit screens.
                GetDraftBlogTask task = new GetDraftBlogTask();
                task.execute();
            }
        }
    }


    /**
     * Uploads the file at filePath for the current blog. On success the returned attachment is
     * kept for onPostExecute to display.
     */
    class UploadMediaTask extends AsyncTask<Void, Void, String> {
        private BlogAttachment blogAttachment;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = DialogUtils.CreateProgressDialog(AddBlogActivity.this, R.string.loading);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                BlogAPIHelper helper = new BlogAPIHelper();
                // Reads mBlog and filePath when the task runs, so both must already be set by
                // onActivityResult.
                blogAttachment = helper.uploadMedia(AddBlogActivity.this, mBlog.getID(), filePath);
                if (blogAttachment == null) {
                    return "service unavailable";
                }
            } catch (Exception e) {
                // The exception message, or a fallback text, is shown to the user as a toast.
                return e.getMessage() != null ? e.getMessage() : "service unavailable";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String errMsg) {
            mDialog.dismiss();
            if (errMsg != null) {
                ToastUtils.showToast(AddBlogActivity.this, errMsg);
                return;
            } else {
                // Two-pass decode: the first pass reads only the size, then the sample size
                // shrinks the thumbnail toward 100 by 100. With inSampleSize 4, a 1600 by 1200
                // file decodes as 400 by 300.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                options.inSampleSize = ProfileImageLoader.calculateInSampleSize(options, 100, 100);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

                // The new thumbnail goes in at view position 1, while the attachment is added at
                // list position 0.
                showAttachment(blogAttachment, bitmap, 1);
                mBlog.getAttachments().add(0, blogAttachment);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or gallery leaves filePath as it was and uploads nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The photo is decoded and downsampled toward 640 by 640, then saved to a new timestamped
        // file, and that smaller copy is what gets uploaded.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            Log.d("TEST", "asdasdasd: " + filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = ProfileImageLoader.calculateInSampleSize(options, 640, 640);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            Calendar calendar = Calendar.getInstance();
            final File destination = new File(FileUtils.getFileRootDir(this), calendar.getTimeInMillis() + ".jpg");
            FileUtils.saveBitmapToSdcard(destination.getAbsolutePath(), bitmap);

            filePath = destination.getAbsolutePath();
            Log.d("TEST", "asdasdasd: " + filePath);
            new UploadMediaTask().execute();
        } else if (requestCode == REQUEST_FROM_ALBUM) {
            // The gallery URI is turned into a file path, then the same downsize, save and upload
            // steps run as for the camera.
            filePath  = getRealFilePath(data.getData());

            Log.d("TEST", "asdasdasd: " + filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = ProfileImageLoader.calculateInSampleSize(options, 640, 640);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            Calendar calendar = Calendar.getInstance();
            final File destination = new File(FileUtils.getFileRootDir(this), calendar.getTimeInMillis() + ".jpg");
            FileUtils.saveBitmapToSdcard(destination.getAbsolutePath(), bitmap);

            filePath = destination.getAbsolutePath();
            Log.d("TEST", "asdasdasd: " + filePath);
            new UploadMediaTask().execute();
        }
    }


    /**
     * Queries the given URI for the MediaStore DATA column and returns that column from the first
     * row.
     */
    public String getRealFilePath( final Context context, final Uri uri ) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        cursor.moveToFirst();
        String filePath = cursor.getString(cursor.getColumnIndex(proj[0]));
        cursor.close();

        return filePath;
    }
    /**
     * Resolves a picked image URI to a file path. For a document URI whose id contains a colon,
     * the part after the colon is looked up by _ID in external MediaStore images, so id "image:42"
     * queries _ID 42. Non-document URIs make getDocumentId throw, which leaves an empty id with no
     * colon and uses the direct query instead. When the lookup finds no row, the result is an
     * empty string.
     */
    public String getRealFilePath(  Uri uri ) {
        String path = "";
        String wholeID;
        try {
            wholeID = DocumentsContract.getDocumentId(uri);
        } catch (IllegalArgumentException e) {
            wholeID = "";
        }
        if (wholeID.indexOf(':') < 0) {
            return getRealFilePath(this, uri);
        }

// Use the part after the colon
        String id = wholeID.substring(wholeID.indexOf(':') + 1);

        String[] column = {MediaStore.Images.Media.DATA};

// where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            path = cursor.getString(columnIndex);
        }
        cursor.close();
        return path;
    }

    /**
     * Deletes an attachment on the server, then drops it from mBlog's list and removes the first
     * thumbnail view whose tag equals it.
     */
    class RemoveMediaTask extends AsyncTask<Void, Void, String> {
        private BlogAttachment blogAttachment;

        public RemoveMediaTask(BlogAttachment blogAttachment) {
            this.blogAttachment = blogAttachment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = DialogUtils.CreateProgressDialog(AddBlogActivity.this, R.string.loading);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                BlogAPIHelper helper = new BlogAPIHelper();
                // The helper's return value is not checked: only an exception counts as failure.
                helper.removeBlogAttachment(AddBlogActivity.this, blogAttachment.getId());
            } catch (Exception e) {
                return e.getMessage() != null ? e.getMessage() : "service unavailable";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String errMsg) {
            mDialog.dismiss();
            if (errMsg != null) {
                ToastUtils.showToast(AddBlogActivity.this, errMsg);
                return;
            } else {
                // Runs only after a successful server call, so local state changes only once the
                // server has removed the attachment.
                mBlog.getAttachments().remove(blogAttachment);
                LinearLayout layoutAttachment = (LinearLayout) findViewById(R.id.layoutAttachment);
                for (int i = 0; i < layoutAttachment.getChildCount(); i++) {
                    View view = layoutAttachment.getChildAt(i);
                    if (blogAttachment.equals(view.getTag())) {
                        // Clearing the tag before removal means the view no longer refers to the
                        // attachment.
                        view.setTag(null);
                        layoutAttachment.removeView(view);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts RemoveMediaTask for its attachment when the dialog's positive button is pressed.
     * Other buttons do nothing.
     */
    class RemoveAttachmentListener implements DialogInterface.OnClickListener {
        private BlogAttachment blogAttachment;

        public RemoveAttachmentListener(BlogAttachment blogAttachment) {
            this.blogAttachment = blogAttachment;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    new RemoveMediaTask(blogAttachment).execute();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the new title and content for mBlog. On success it copies them into mBlog, reports
     * RESULT_OK and closes the screen. On failure the form stays open with no message.
     */
    class UpdateBlogTask extends AsyncTask<Void, Void, String> {

        private String title, content;

        public UpdateBlogTask(String title, String content) {
            this.title = title;
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog = DialogUtils.CreateProgressDialog(AddBlogActivity.this, R.string.loading);

        }

        @Override
        protected String doInBackground(Void... params) {
            BlogAPIHelper objBlogAPIHelper = new BlogAPIHelper();

            // Success here is decided by the boolean that updateBlog returns.
            if (objBlogAPIHelper.updateBlog(mBlog.getID(), title, content)) {
                return null;
            }
            return "error message";
        }

        @Override
        protected void onPostExecute(String errMsg) {

            mDialog.dismiss();
            if (errMsg != null) {
                return;
            } else {
                // The local copy gets the same converted content that was sent to the server.
                mBlog.setPost_title(title);
                mBlog.setPost_content(content);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Fetches the user's draft after a new post and stores it in both mBlog and the application
     * object. A null draft reopens this screen in compose mode, and a draft opens
     * EditBlogActivity. This screen closes in both cases, but stays open if the fetch threw an
     * exception.
     */
    class GetDraftBlogTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog = DialogUtils.CreateProgressDialog(AddBlogActivity.this, R.string.loading);

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                BlogAPIHelper objBlogAPIHelper = new BlogAPIHelper();
                // Assigns the shared field from the background thread; onPostExecute reads it
                // afterwards on the main thread.
                mBlog = objBlogAPIHelper.getDraftBlog();
                ((AwcApp) getApplication()).setEditingBlog(mBlog);
            } catch (Exception e) {
                return e.getMessage() != null ? e.getMessage() : "service unavailable";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String errMsg) {

            mDialog.dismiss();
            if (errMsg != null) {
                return;
            } else {
                Intent intent = null;
                if (mBlog == null) {
                    intent = new Intent(AddBlogActivity.this, AddBlogActivity.class);
                } else {
                    intent = new Intent(AddBlogActivity.this, EditBlogActivity.class);
                }

                startActivity(intent);
                finish();

            }
        }
    }
}
