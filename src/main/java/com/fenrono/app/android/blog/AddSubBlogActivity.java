/*
 * Edits the text and image attachments of a sub-blog held by the application object, or composes a
 * new sub-blog under the application's editing blog when none is held. Tapping the home image
 * sends the typed content through AddBlogTask; on success the local SubBlog or the parent Blog's
 * list is updated and the activity finishes with RESULT_OK. Photos from the camera or a picker are
 * downscaled, saved as a new JPEG and uploaded by UploadMediaTask, then shown as thumbnails;
 * tapping a thumbnail asks for confirmation and runs RemoveMediaTask. The fields mSubBlog,
 * filePath and mDialog carry state between these callbacks and background tasks.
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
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.core.content.FileProvider;

import com.fenrono.app.android.AwcApp;
import com.fenrono.app.android.R;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.BlogAttachment;
import com.fenrono.app.android.blogclass.SubBlog;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.ProfileImageLoader;
import com.fenrono.app.android.unit.UserKeeper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Iterator;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.FileUtils;
import sanvio.libs.util.ToastUtils;

public class AddSubBlogActivity extends Activity {
    /**
     * Progress dialog for whichever server task is running; each task's onPreExecute assigns a new
     * one and its onPostExecute dismisses the one the field holds at that moment.
     */
    private ProgressDialog mDialog;
    /**
     * Request codes that let onActivityResult tell a camera capture from a picker result.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final int REQUEST_FROM_ALBUM = 2;
    /**
     * Sub-blog being edited, read from the application in onCreate; null means a new sub-blog is
     * being composed, which hides the photo controls and makes AddBlogTask call addBlog instead of
     * updateBlog.
     */
    private SubBlog mSubBlog;
    /**
     * Path of the image in flight: first the camera's output target, then the downscaled copy that
     * UploadMediaTask uploads and decodes again for its thumbnail.
     */
    private String filePath;

    /**
     * Only the positive button closes the editor; any other button leaves it open with the edits
     * intact.
     */
    private DialogInterface.OnClickListener mConfirmExitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    AddSubBlogActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_sub_blog);
        super.onCreate(savedInstanceState);
        // Restored so a camera result can still find its target file if the activity was recreated
        // while the camera app was in front.
        if (savedInstanceState != null) filePath = savedInstanceState.getString("filePath");

        mSubBlog = ((AwcApp) getApplication()).getEditingSubBlog();



        // Layouts.
        if (getActionBar() != null)
            getActionBar().hide();

        // Controls.
        final ImageView imgMenu = (ImageView) findViewById(R.id.img_menu);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        final ImageView imgHome = (ImageView) findViewById(R.id.img_home);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plain text is converted with Blog.ToHTMLContent before sending, and the
                // title is always sent as an empty string.
                String content = Blog.ToHTMLContent(((EditText) findViewById(R.id.textContent)).getText().toString());
                new AddBlogTask("",content).execute();
            }
        });

        final ImageView btnAddPhoto = (ImageView) findViewById(R.id.btnAddPhoto);
        View layoutPhoto = findViewById(R.id.layoutPhoto);
        // attachment
        if (mSubBlog != null) {
            layoutPhoto.setVisibility(View.VISIBLE);
            btnAddPhoto.setVisibility(View.VISIBLE);

            btnAddPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddSubBlogActivity.this);
                    // 指定下拉列表的顯示數據
                    final CharSequence[] cs = {"影相機","相冊","取消"};
                    // 設置一個下拉的列表選擇項
                    builder.setItems(cs, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                Calendar calendar = Calendar.getInstance();
                                // The file is named after the current time in milliseconds, so
                                // each capture gets a new name in the app's file root directory.
                                File file = new File(
                                        FileUtils.getFileRootDir(AddSubBlogActivity.this),
                                        calendar.getTimeInMillis() + ".jpg");
                                filePath = file.getAbsolutePath();
                                // The camera app receives a FileProvider content URI rather than a
                                // file path; the authority is the package name plus
                                // ".fileprovider" and has to match the provider declared for the
                                // app.
                                Uri uri =  FileProvider.getUriForFile(getApplicationContext(),  getPackageName()  + ".fileprovider" ,  file);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                            } else if (which == 1) {
                                Intent intent = new Intent();
                                intent.setType("image/*");// 設置要顯示的類型
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "相冊"),
                                        REQUEST_FROM_ALBUM);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

        } else {
            layoutPhoto.setVisibility(View.GONE);
        }

        // Both reload methods return at once when mSubBlog is null, so a new sub-blog starts with
        // an empty editor and no thumbnails.
        reloadBlog();
        reloadAttachment();
    }

    @Override
    public void onBackPressed() {
        MessageUtils.showMessageDialog(this, -1, R.string.dialog_exit_edit_blog, R.string.ok,
                R.string.Cancel, mConfirmExitListener, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AwcApp) getApplication()).setEditingSubBlog(null);
    }

    /**
     * Fills the editor with the sub-blog's displayPost_content, or leaves it empty when composing
     * a new one.
     */
    private void reloadBlog() {
        if (mSubBlog == null) {
            return;
        }

        EditText content = (EditText) findViewById(R.id.textContent);
        content.setText(mSubBlog.displayPost_content());
        // Places the cursor after the last character so typing continues at the end of the
        // existing text.
        content.setSelection(content.getText().length());;
    }

    /**
     * Adds one clickable thumbnail for an attachment to layoutAttachment; with a null bmp it shows
     * a progress icon and starts LoadAttachmentTask to fetch the server thumbnail, otherwise it
     * shows bmp directly.
     */
    private void showAttachment(BlogAttachment blogAttachment, Bitmap bmp, int index) {
        if (blogAttachment == null) {
            return;
        }

        // create view
        ImageView imageView = new ImageView(this);
        if (bmp == null) {
            imageView.setImageResource(R.drawable.progress_bar_icon);
        } else {
            imageView.setImageBitmap(bmp);
        }
        // The tag links the view to its attachment; RemoveMediaTask compares tags to find the view
        // to remove.
        imageView.setTag(blogAttachment);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AddSubBlogActivity.this)
                        .setMessage("Are you sure to remove this attachment?")
                        .setPositiveButton(getString(R.string.ok), new RemoveAttachmentListener(blogAttachment))
                        .setNegativeButton(getString(R.string.cancel), null).setCancelable(false)
                        .show();
            }
        });

        // set layout params
        LinearLayout layoutAttachment = (LinearLayout) findViewById(R.id.layoutAttachment);
        LayoutParams layoutParam = new LayoutParams(
                (int) getResources().getDimension(R.dimen.attachment_thumbnail_size),
                (int) getResources().getDimension(R.dimen.attachment_thumbnail_size));
        // Margins are raw pixels, while width and height come from a dimension resource.
        layoutParam.leftMargin = 5;
        layoutParam.rightMargin = 5;
        layoutParam.gravity = Gravity.CENTER_VERTICAL;
        // A positive index inserts at that child position (UploadMediaTask passes 1);
        // reloadAttachment passes -1 so views are appended in list order.
        if (index > 0) {
            layoutAttachment.addView(imageView, index, layoutParam);
        } else {
            layoutAttachment.addView(imageView, layoutParam);
        }

        // load thumbnail
        if (bmp == null) {
            // Runs on the thread pool executor so several thumbnail tasks are not queued behind
            // one another on the serial default executor.
            new LoadAttachmentTask(blogAttachment, imageView)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void reloadAttachment() {
        // Returns when there is no sub-blog or its attachment list is null or empty.
        if (mSubBlog == null || mSubBlog.getAttachments() == null || mSubBlog.getAttachments().size() == 0)
            return;

        for (Iterator<BlogAttachment> iterator = mSubBlog.getAttachments().iterator(); iterator.hasNext();) {
            BlogAttachment blogAttachment = iterator.next();
            showAttachment(blogAttachment, null, -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putString("filePath", filePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A cancelled or failed result is ignored and filePath keeps its previous value.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            Log.d("TEST","asdasdasd: " + filePath);
            Options opt = new Options();
            // The first decode reads only the image size into opt and returns no bitmap; the size
            // feeds the sample-size calculation.
            opt.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, opt);

            int w = 640;
            int h = 640;
            // Picks a subsampling factor from the decoded bounds and a 640 by 640 target, so the
            // second decode loads a reduced bitmap instead of the full-size photo.
            opt.inSampleSize = ProfileImageLoader.calculateInSampleSize(opt, w, h);
            opt.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(filePath, opt);

            // The reduced bitmap goes to a new time-named file, and filePath is repointed at it,
            // so the upload sends the smaller copy instead of the original.
            Calendar calendar = Calendar.getInstance();
            File imageFile = new File(FileUtils.getFileRootDir(AddSubBlogActivity.this),
                    calendar.getTimeInMillis() + ".jpg");
            FileUtils.saveBitmapToSdcard(imageFile.getAbsolutePath(), bmp);

            filePath = imageFile.getAbsolutePath();
            Log.d("TEST","asdasdasd: " + filePath);
            new UploadMediaTask().execute();
        } else if (requestCode == REQUEST_FROM_ALBUM) {
            // A picked image arrives as a content Uri; it is resolved to a file path first, then
            // goes through the same downscale, save and upload steps as a camera photo.
            filePath = getRealFilePath(data.getData());
            Log.d("TEST","asdasdasd: " + filePath);
            Options opt = new Options();
            opt.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, opt);

            int w = 640;
            int h = 640;
            opt.inSampleSize = ProfileImageLoader.calculateInSampleSize(opt, w, h);
            opt.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(filePath, opt);

            Calendar calendar = Calendar.getInstance();
            File imageFile = new File(FileUtils.getFileRootDir(AddSubBlogActivity.this),
                    calendar.getTimeInMillis() + ".jpg");
            FileUtils.saveBitmapToSdcard(imageFile.getAbsolutePath(), bmp);

            filePath = imageFile.getAbsolutePath();
            Log.d("TEST","asdasdasd: " + filePath);
            new UploadMediaTask().execute();
        }
    }

    /**
     * Queries the Uri itself for the MediaStore DATA column and returns the value from the first
     * row.
     */
    public String getRealFilePath( final Context context, final Uri uri ) {
        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cursor = getContentResolver().query(uri, projection,
                null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(projection[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();

        return picturePath;
    }

    /**
     * Resolves a document Uri whose id has the form "type:number" by looking up that number as a
     * MediaStore image _ID, returning "" when no row matches; other Uris go to the direct query.
     */
    public String getRealFilePath(final Uri contentUri) {

        String path = "";
        String[] proj = { MediaStore.Images.Media.DATA };
        String id;
        try {
            id = DocumentsContract.getDocumentId(contentUri);
        } catch (IllegalArgumentException e) {
            id = "";
        }
        if (id.indexOf(':') < 0) {
            return getRealFilePath(this, contentUri);
        }
        // Keeps the text after the first colon, so an id of "image:42" becomes "42" for the _ID
        // selection.
        id = id.substring(id.indexOf(':') + 1);
        String[] selectionArgs = { id };
        String selection = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);
        int column_index = cursor.getColumnIndex(proj[0]);
        if(cursor.moveToFirst()) {
            path = cursor.getString(column_index);
        }
        cursor.close();

        return path;
    }

    /**
     * Loads a server thumbnail into a view created by showAttachment; the background step does no
     * work, and all the loading happens in onPostExecute on the UI thread.
     */
    class LoadAttachmentTask extends AsyncTask<Void, Void, String> {

        private BlogAttachment blogAttachment;
        /**
         * A weak reference, so a pending task does not keep the thumbnail view from being
         * collected.
         */
        private WeakReference<ImageView> imageViews;

        public LoadAttachmentTask(BlogAttachment blogAttachment, ImageView imageView) {
            this.blogAttachment = blogAttachment;
            this.imageViews = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String bmp) {
            ImageView view = this.imageViews.get();
            // Glide fetches the thumbnail URL with a placeholder and no disk caching, so each load
            // comes from the server again.
            Glide.with(view.getContext())
                    .load(blogAttachment.getThumbnail())
                    .placeholder(R.drawable.awc_phone02)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(view);
        }
    }

    /**
     * Uploads the file at filePath to the server as an attachment of mSubBlog; doInBackground
     * returns an error text, or null on success.
     */
    class UploadMediaTask extends AsyncTask<Void, Void, String> {

        private BlogAttachment blogAttachment;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = DialogUtils.CreateProgressDialog(AddSubBlogActivity.this, R.string.loading);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                BlogAPIHelper helper = new BlogAPIHelper();
                this.blogAttachment = helper.uploadMedia(AddSubBlogActivity.this,
                        mSubBlog.getID(), AddSubBlogActivity.this.filePath);

                // A null attachment from the helper counts as a failure and gets the generic
                // message.
                if (blogAttachment == null) {
                    return "service unavailable";
                }
            } catch (Exception e) {
                // Any exception becomes the toast text, falling back to the generic message when
                // it has none.
                return e.getMessage() != null ? e.getMessage() : "service unavailable";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            mDialog.dismiss();
            if (errorMessage != null) {
                ToastUtils.showToast(AddSubBlogActivity.this, errorMessage);
                return;
            }
            // Decodes the uploaded file again at a 100 by 100 target to get a local thumbnail, so
            // showAttachment gets a bitmap and does not start a server fetch.
            Options opt = new Options();
            opt.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, opt);

            int w = 100;
            int h = 100;
            opt.inSampleSize = ProfileImageLoader.calculateInSampleSize(opt, w, h);
            opt.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(filePath, opt);

            showAttachment(blogAttachment, bmp, 1);
            // The new attachment goes to the front of the sub-blog's list, while its view goes to
            // position 1 of the layout.
            mSubBlog.getAttachments().add(0, blogAttachment);
        }

    }
    /**
     * Saves the typed text, creating a sub-blog when mSubBlog is null or updating the existing one
     * otherwise, and finishes the activity only on success.
     */
    class AddBlogTask extends AsyncTask<Void, Void, String> {

        private String title;
        private String content;

        public AddBlogTask(String title, String content) {
            this.title = title;
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = DialogUtils.CreateProgressDialog(AddSubBlogActivity.this, R.string.loading);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            if (mSubBlog == null) {
                // A new sub-blog is posted under the application's editing blog by the current
                // user; on success a local SubBlog with the returned id is appended to that blog's
                // sub-blog list so the caller sees it without reloading.
                Blog editingBlog = ((AwcApp) getApplication()).getEditingBlog();
                String blogid = new BlogAPIHelper().addBlog(
                        UserKeeper.getClsUser(AddSubBlogActivity.this).getUserid(),
                        editingBlog.getID(), this.title, this.content, true);

                if (blogid != null) {
                    SubBlog newSubBlog = new SubBlog();
                    newSubBlog.setID(blogid);
                    newSubBlog.setPost_title(this.title);
                    newSubBlog.setPost_content(this.content);
                    editingBlog.getSub_blogs().add(newSubBlog);
                }

                return blogid == null ? "service unavailable" : null;
            } else {
                // The local title and content change only after the server reports success, so a
                // failed save leaves the cached sub-blog unchanged.
                boolean result = new BlogAPIHelper().updateBlog(mSubBlog.getID(), title, content);

                if (result) {
                    mSubBlog.setPost_title(title);
                    mSubBlog.setPost_content(content);
                }

                return !result ? "service unavailable" : null;
            }
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            mDialog.dismiss();
            if (errorMessage != null) {
                ToastUtils.showToast(AddSubBlogActivity.this, errorMessage);
                return;
            }

            // On failure the method returns early after the toast, so the editor stays open and
            // the typed text is kept.
            AddSubBlogActivity.this.setResult(RESULT_OK);
            AddSubBlogActivity.this.finish();
        }

    }
    /**
     * Deletes one attachment on the server, then removes it from the sub-blog's list and removes
     * its thumbnail view.
     */
    class RemoveMediaTask extends AsyncTask<Void, Void, String> {

        private BlogAttachment blogAttachment;

        public RemoveMediaTask(BlogAttachment blogAttachment) {
            this.blogAttachment = blogAttachment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = DialogUtils.CreateProgressDialog(AddSubBlogActivity.this, R.string.loading);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                BlogAPIHelper helper = new BlogAPIHelper();
                // Only an exception counts as a failure here.
                helper.removeBlogAttachment(AddSubBlogActivity.this, this.blogAttachment.getId());
            } catch (Exception e) {
                return e.getMessage() != null ? e.getMessage() : "service unavailable";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            mDialog.dismiss();
            if (errorMessage != null) {
                ToastUtils.showToast(AddSubBlogActivity.this, errorMessage);
                return;
            }

            mSubBlog.getAttachments().remove(blogAttachment);

            LinearLayout layoutAttachments = (LinearLayout) findViewById(R.id.layoutAttachment);
            for (int i = 0; i < layoutAttachments.getChildCount(); i++) {
                View thumbnail = layoutAttachments.getChildAt(i);
                // Matches the view by comparing its tag with equals, removes only the first match,
                // and clears the tag before removing the view.
                if (blogAttachment.equals(thumbnail.getTag())) {
                    thumbnail.setTag(null);
                    layoutAttachments.removeView(thumbnail);
                    break;
                }
            }
        }
    }
    /**
     * Starts RemoveMediaTask for its attachment when the positive button is pressed; any other
     * button does nothing.
     */
    class RemoveAttachmentListener implements DialogInterface.OnClickListener {

        private BlogAttachment blogAttachment;

        public RemoveAttachmentListener(BlogAttachment blogAttachment) {
            this.blogAttachment = blogAttachment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    new RemoveMediaTask(blogAttachment).execute();
                    break;

                default:
                    break;
            }
        }
    }
}
