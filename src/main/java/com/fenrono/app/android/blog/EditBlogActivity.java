/*
 * Lets the user edit the blog post that the application object holds as the editing blog. It shows
 * the parent post's title and content above one inflated cell per sub-post, and sends edits to
 * AddBlogActivity and AddSubBlogActivity through startActivityForResult. Those screens work on the
 * same shared Blog object, so on RESULT_OK this activity only re-reads mBlog and redraws the
 * affected part. Deleting a sub-post and publishing the whole post each run as an AsyncTask behind
 * a progress dialog, with any error shown as a toast. Leaving by a confirmed back press or a
 * successful publish clears both editing slots before finishing.
 */
package com.fenrono.app.android.blog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrono.app.android.AwcApp;
import com.fenrono.app.android.R;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.SubBlog;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.unit.MessageUtils;

import java.util.List;

import sanvio.libs.util.DialogUtils;

public class EditBlogActivity extends Activity {

    /**
     * Request codes 1, 2 and 3 let onActivityResult tell which child screen returned; they only
     * need to differ from each other.
     */
    static final int REQUEST_UPDATE_BLOG = 0+1;
    static final int REQUEST_ADD_SUB_BLOG = 0+2;
    static final int REQUEST_UPDATE_SUB_BLOG = 0+3;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_blog);
        super.onCreate(savedInstanceState);

        // The blog to edit comes from the application object, not the Intent; if none is set, the
        // method returns before any listener is attached or view filled.
        mBlog = ((AwcApp)getApplication()).getEditingBlog();
        if(mBlog == null)
            return;

        if(getActionBar() != null)
            getActionBar().hide();

        ((ImageView)findViewById(R.id.img_menu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditBlogActivity.this.onBackPressed();
            }
        });

        ((ImageView)findViewById(R.id.img_home)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the positive and the negative button go to mConfirmPublishListener, which
                // sets the status and publishes, while the cancel button has no listener and only
                // closes the dialog.
                MessageUtils.showMessageDialog(EditBlogActivity.this, "", getString(R.string.dialog_is_member_only),
                        R.string.ok, R.string.no, R.string.Cancel, mConfirmPublishListener, mConfirmPublishListener, null);
            }
        });



        ((Button)findViewById(R.id.btnEditBlog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are sent; on RESULT_OK the parent section is simply reloaded from
                // mBlog.
                Intent intent = new Intent(EditBlogActivity.this, AddBlogActivity.class);
                startActivityForResult(intent, REQUEST_UPDATE_BLOG);
            }
        });

        ((Button)findViewById(R.id.btnAddSubBlog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult then takes the last element of mBlog's sub-blog list as the new
                // entry, so the new sub-post has to be appended to that list.
                Intent intent = new Intent(EditBlogActivity.this, AddSubBlogActivity.class);
                startActivityForResult(intent, REQUEST_ADD_SUB_BLOG);
            }
        });

        View vw_parent_blog = findViewById(R.id.layoutParentBlog);

        ((TextView)vw_parent_blog.findViewById(R.id.textTitle)).setText(mBlog.displayPost_title());
        ((TextView)vw_parent_blog.findViewById(R.id.textContent)).setText(mBlog.displayPost_content());

        reloadSubBlog();
    }

    /**
     * Builds one cell whose delete and edit buttons act on this sub-post. It is inflated without a
     * parent, so the root's XML layout parameters are dropped and the container supplies defaults
     * when it is added.
     */
    private View createSubBlogView(final SubBlog subBlog)
    {
        final View viewSubPost = LayoutInflater.from(this).inflate(R.layout.cell_sub_post, null);
        viewSubPost.findViewById(R.id.btnDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener mConfirmDeleteListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cell view goes with the task so it can be removed from the screen
                        // only after the server confirms the delete.
                        new DelSubBlogTask(subBlog.getID(), viewSubPost).execute();
                    }
                };

                MessageUtils.showMessageDialog(EditBlogActivity.this, "",
                        "是否刪除此篇文章?", R.string.ok, R.string.cancel, mConfirmDeleteListener, null);

            }
        });
        viewSubPost.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AwcApp)getApplication()).setEditingSubBlog(subBlog);
                Intent intent = new Intent(EditBlogActivity.this, AddSubBlogActivity.class);
                startActivityForResult(intent, REQUEST_UPDATE_SUB_BLOG);
            }
        });
        ((TextView)viewSubPost.findViewById(R.id.textContent)).setText(subBlog.displayPost_content());
        // The tag holds the SubBlog so DelSubBlogTask can remove this exact object from mBlog's
        // list after deleting.
        viewSubPost.setTag(subBlog);
        return viewSubPost;
    }

    @Override
    public void onBackPressed() {
        // Back press never leaves directly; only the positive button, handled by
        // mConfirmExitListener, clears the editing state and finishes.
        MessageUtils.showMessageDialog(this, -1, R.string.dialog_exit_edit_blog,
                R.string.ok, R.string.Cancel, mConfirmExitListener, null);
    }

    private void reloadParentBlog()
    {
        if(mBlog == null)
            return;

        View vw_parent_blog = findViewById(R.id.layoutParentBlog);

        ((TextView)vw_parent_blog.findViewById(R.id.textTitle)).setText(mBlog.displayPost_title());
        ((TextView)vw_parent_blog.findViewById(R.id.textContent)).setText(mBlog.displayPost_content());        
    }
    
    /**
     * Rebuilds the cells from scratch: existing ones are removed first, so repeated calls never
     * duplicate cells, and a null or empty list leaves the container empty.
     */
    private void reloadSubBlog()
    {
        if(mBlog == null)
            return;

        ViewGroup vg_sub_post = (ViewGroup)findViewById(R.id.layoutSubPost);
        vg_sub_post.removeAllViews();

        List<SubBlog> sub_blogs = mBlog.getSub_blogs();
        if(sub_blogs == null || sub_blogs.size() == 0)
            return;
        for(SubBlog subBlog : sub_blogs) {
            vg_sub_post.addView(createSubBlogView(subBlog));
        }
    }
    
    private void reloadBlog()
    {
        reloadParentBlog();
        reloadSubBlog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled child screen changes nothing here, whatever the request code.
        if(resultCode != Activity.RESULT_OK)
            return;
        if(requestCode == REQUEST_ADD_SUB_BLOG) {
            List<SubBlog> subBlogs = mBlog.getSub_blogs();
            if(subBlogs == null || subBlogs.size() == 0)
                return;
            // With three sub-posts, for example, the new one is at index 2; only that cell is
            // appended instead of rebuilding the list.
            SubBlog newSubBlog = subBlogs.get(subBlogs.size()-1);

            ViewGroup vg_sub_post = (ViewGroup)findViewById(R.id.layoutSubPost);
            vg_sub_post.addView(createSubBlogView(newSubBlog));
        }
        else if(REQUEST_UPDATE_SUB_BLOG == requestCode) {
            reloadSubBlog();
        }
        else if(REQUEST_UPDATE_BLOG == requestCode) {
            reloadParentBlog();
        }
    }

    // The positive answer publishes the post as member-only (private).
    private DialogInterface.OnClickListener mConfirmPublishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mBlog.setPost_status("private");
            } else {
                // Any other button that reaches here, which is the negative one from the home
                // dialog, makes the post public.
                mBlog.setPost_status("public");
            }
            // Publishing runs for either answer, since the cancel button never reaches this
            // listener.
            new PublishBlogTask().execute();
        }
    };

    /**
     * Sends the post to the server off the main thread; doInBackground returns null on success or
     * an error message, which onPostExecute shows as a toast without leaving the screen.
     */
    class PublishBlogTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = DialogUtils.CreateProgressDialog(EditBlogActivity.this, R.string.loading);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                BlogAPIHelper blogAPIHelper = new BlogAPIHelper();
                blogAPIHelper.publishBlog(mBlog.getID(), mBlog.getPost_title(), mBlog.getPost_content(), mBlog.isMemberOnly());
            } catch (Exception e) {
                // Exceptions become a message string so the UI thread can report them; a null
                // message falls back to a fixed text.
                return e.getMessage() != null ? e.getMessage() : "service unavailable";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            mDialog.dismiss();
            if (errorMessage != null) {
                Toast.makeText(EditBlogActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                return;
            }
            ((AwcApp) getApplication()).setEditingBlog(null);
            ((AwcApp) getApplication()).setEditingSubBlog(null);

            // The editing slots are cleared first, then receivers of this action are told to
            // refresh their blog view.
            EditBlogActivity.this.sendBroadcast(new Intent("ACTION_UPDATE_BLOG_VIEW"));
            EditBlogActivity.this.finish();
        }
    }


    /**
     * Deletes one sub-post on the server, then removes its cell and its entry in mBlog's list; on
     * failure both are left untouched.
     */
    class DelSubBlogTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog mDialog;
        private String postID;
        private View viewSubPost;
        public DelSubBlogTask(String postID, View viewSubPost)
        {
            this.postID = postID;
            this.viewSubPost = viewSubPost;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = DialogUtils.CreateProgressDialog(EditBlogActivity.this, R.string.loading);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                BlogAPIHelper blogAPIHelper = new BlogAPIHelper();
                // A false result from the helper is handled like an exception, giving the same
                // fallback message.
                if(!blogAPIHelper.delBlog(postID))
                    return "service unavailable";
            } catch (Exception e) {
                return e.getMessage() != null ? e.getMessage() : "service unavailable";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            mDialog.dismiss();
            if (errorMessage != null) {
                Toast.makeText(EditBlogActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                return;
            }
            ((ViewGroup)viewSubPost.getParent()).removeView(viewSubPost);
            List<SubBlog> subBlogs = mBlog.getSub_blogs();
            try{
                // remove(Object) matches the SubBlog set as the tag in createSubBlogView; any
                // exception here, including one from a null list, is caught and ignored after the
                // cell is already gone.
                subBlogs.remove(viewSubPost.getTag());
            }catch(Exception e){
                
            }
        }
    }

    private DialogInterface.OnClickListener mConfirmExitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Only the positive button acts; cancel just closes the dialog and keeps the user
                // on this screen.
                case DialogInterface.BUTTON_POSITIVE:
                    ((AwcApp)getApplication()).setEditingBlog(null);
                    ((AwcApp)getApplication()).setEditingSubBlog(null);

                    EditBlogActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * The shared blog under edit, taken from the application object in onCreate; child screens
     * change this same object, so results are read from here.
     */
    private Blog mBlog;
}
