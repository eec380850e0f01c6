/*
 * Shows one track entry in detail. The entry is first read from DataManager by the ID passed in
 * the arguments. When a network is available, GetDataTask fetches a fresh copy, writes it back to
 * DataManager and then binds it; otherwise the cached copy is bound at once. bindData fills in the
 * title, date, HTML body, like count and attachment grid, and wires up the like and comment
 * buttons. mclsAndyTrack is the state all of these share, and one progress dialog serves both the
 * load and the like request.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.itemview.FlowItemView;
import com.fenrono.app.android.dbclass.clsAndyTrack;
import com.fenrono.app.android.dbclass.clsAttachment;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.PageSize;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.URLImageParser;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.FlowLayout;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.NewsWSHelper;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.FileUtils;
import sanvio.libs.util.ImageCache;
import sanvio.libs.util.NetworkUtils;

public class AndyTrackDetailFragment extends AWCFragment {

    /**
     * Entry being shown. It is replaced by the web service result or by the latest DataManager
     * copy, and it must be non-null once setupView runs because both of setupView's branches read
     * it.
     */
    private clsAndyTrack mclsAndyTrack;
    private ProgressDialog mDialog;

    private ScrollView scrollView;
    private TextView   txtTitle;
    private TextView   txtDisplayDate;
    private TextView   txtContent;
    private TextView   txtLike;

    private Button imgComment;
    private ImageView imgLike;

    private FlowLayout lyAttachment;
    /**
     * Opens NewsCommentFragment over this screen with the entry's comments.
     */
    View.OnClickListener imgCommentListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reloads the entry from DataManager so any newer cached copy is used. If the ID is no
            // longer cached, the current object is kept.
            clsAndyTrack current = DataManager.getAndyTrack(mclsAndyTrack.getID());
            if (current != null) mclsAndyTrack = current;

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            SystemMethod.setFragmentAnim(ft);
            Fragment fragment = new NewsCommentFragment();
            Bundle b = new Bundle();
            // The cast requires getCommentList to return an ArrayList at runtime; any other List
            // type throws ClassCastException here.
            b.putParcelableArrayList("CommentList", (ArrayList<? extends Parcelable>) mclsAndyTrack.getCommentList());
            b.putString("PID", mclsAndyTrack.getID());
            b.putInt("Type", 3);
            fragment.setArguments(b);
            // The comment fragment is added and this one hidden, rather than replaced, so this
            // fragment's views and bound data stay alive. The back stack entry lets Back pop the
            // comment fragment and show this one again.
            ft.add(R.id.lyFragment, fragment);
            ft.hide(AndyTrackDetailFragment.this);
            ft.addToBackStack("");
            ft.commit();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // mBaseView must be inflated before delegating, since findView looks every view up in it.
        mBaseView = inflater.inflate(R.layout.f_news_detal, container, false);

        Bundle b = getArguments();
        if (b!=null) {
            // Without arguments, or when the ID is not cached, mclsAndyTrack stays null.
            mclsAndyTrack = DataManager.getAndyTrack(b.getString("AndyTrackID"));
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(1, this);
    }

    @Override
    protected void findView() {
        titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);
        scrollView = (ScrollView) mBaseView.findViewById(R.id.scrollView);
        txtTitle = (TextView) mBaseView.findViewById(R.id.txtTitle);
        txtDisplayDate = (TextView) mBaseView.findViewById(R.id.txtDisplayDate);
        txtContent = (TextView) mBaseView.findViewById(R.id.txtContent);
        txtLike = (TextView) mBaseView.findViewById(R.id.txtLike);
        imgLike = (ImageView) mBaseView.findViewById(R.id.imgLike);
        imgComment = (Button) mBaseView.findViewById(R.id.imgComment);
        lyAttachment = (FlowLayout) mBaseView.findViewById(R.id.lyAttachment);
    }

    @Override
    protected void setupView() {
        mDialog = DialogUtils.CreateProgressDialog(mContext,R.string.loading);

        titleBarView.setTitle(R.string.str_track);
        titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
        titleBarView.setupImgBarRight(View.GONE, null);
        // Offline, the cached entry is bound straight away with no dialog. Online, the dialog
        // stays up until GetDataTask's onPostExecute dismisses it.
        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
            bindData();
        } else {
            mDialog.show();
            new GetDataTask().execute();
        }
    }

    private class GetDataTask extends AsyncTask<Integer, Void, List<clsAndyTrack>> {

        @Override
        protected List<clsAndyTrack> doInBackground(Integer... amount) {
            NewsWSHelper helper = new NewsWSHelper(mContext);
            // Asks for the entry by its ID for the logged-in user; only the first element of the
            // returned list is used.
            return helper.getAndyTrack(PageSize.PAGE_SIZE, 0, 0, 0, mclsAndyTrack.getID(), UserKeeper.getLoginID(mContext));
        }

        @Override
        protected void onPostExecute(List<clsAndyTrack> result) {
            // bindData runs whatever the outcome. A null, empty or null-first result leaves the
            // cached entry in place. A good result replaces it and updates DataManager first, so
            // the comment button later reads the refreshed copy.
            if (mDialog.isShowing()) mDialog.dismiss();
            if (result != null && result.size() > 0 && result.get(0)!=null) {
                mclsAndyTrack = result.get(0);
                DataManager.updateAndyTracks(mclsAndyTrack);
            }
            bindData();
        }
    }

    private void bindData() {
        scrollView.setVisibility(View.VISIBLE);
        txtTitle.setText(mclsAndyTrack.getTitle());
        txtDisplayDate.setText(mclsAndyTrack.getDate());

        URLImageParser imgGetter = new URLImageParser(mContext, txtContent);
        // Html.fromHtml calls URLImageParser for each img tag so images are fetched into
        // txtContent, and LinkMovementMethod makes the links in the body clickable.
        Spanned htmlSpan = Html.fromHtml(mclsAndyTrack.getContent(),imgGetter,null);
        txtContent.setText(htmlSpan);
        txtContent.setMovementMethod(LinkMovementMethod.getInstance());

        String zan = mContext.getString(R.string.str_zan);
        // str_zan is a format string that receives the like count, the same way the like handler
        // later formats the updated count.
        txtLike.setText(String.format(zan,mclsAndyTrack.getLike_count()));
        // Posting defers the attachment layout until lyAttachment has been measured. Read directly
        // here, getWidth could still return 0 and every tile would be zero-sized.
        lyAttachment.post(new Runnable() {
            @Override
            public void run() {
                bindAttachment(lyAttachment.getWidth());
            }
        });

        // An is_like of 0 means not yet liked. Any other value shows the liked icon and disables
        // the button, and a disabled view delivers no clicks, so the entry cannot be liked twice.
        if (mclsAndyTrack.getIs_like()==0) {
            imgLike.setImageResource(R.drawable.awc_assist05);
        } else {
            imgLike.setImageResource(R.drawable.awc_assist03);
            imgLike.setEnabled(false);
        }
        imgLike.setOnClickListener(imgLikeClickListener);
        imgComment.setOnClickListener(imgCommentListener);
    }

    /**
     * Adds one FlowItemView per attachment, sized on a four-column grid from the measured width.
     * Views are appended, so each call adds a full set.
     */
    private void bindAttachment(int width) {
        List<clsAttachment> list = mclsAndyTrack.getAttachments();
        // Only type 0 attachments are collected here, and this filtered list is handed to every
        // item view alongside that view's own attachment.
        List<clsAttachment> listWithoutVideo = new ArrayList<clsAttachment>();
        for (clsAttachment ccc : list) {
            if (ccc.getType() == 0) {
                listWithoutVideo.add(ccc);
            }
        }
        // One ImageCache and one download folder under the app file root are shared by all tiles
        // built in this call.
        ImageCache imgCache = new ImageCache();
        int margin = 0;
        String path = FileUtils.getFileRootDir(mContext) + "HotNews/";
        // For width 720 and margin 0, im is 720 / 4 = 180, so a normal tile is 180x180 and a type
        // 1 tile is 360x180, giving four normal tiles per row. With no attachments the container
        // is hidden instead.
        if (list.size() > 0) {
            int pw = width - margin;
            int im = pw / 4;
            int imgMultiple = 2;

            ViewGroup.MarginLayoutParams mLP;
            ViewGroup.MarginLayoutParams mLPMultiple;
            mLP = new ViewGroup.MarginLayoutParams(im, im);
            mLPMultiple = new ViewGroup.MarginLayoutParams(im * imgMultiple, im);

            for (clsAttachment ccc : list) {
                FlowItemView view = new FlowItemView(mContext);
                int w = im;
                // type 1 items take double width
                if (ccc.getType() == 1) {
                    view.setLayoutParams(mLPMultiple);
                    w = im * imgMultiple;
                } else {
                    view.setLayoutParams(mLP);
                }
                view.setData(listWithoutVideo, ccc, w, im, path, imgCache);
                lyAttachment.addView(view);
            }
        } else {
            lyAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a like for the entry. Only a logged-in member may like; others get a login message
     * dialog.
     */
    View.OnClickListener imgLikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserKeeper.GetLoginStatus(mContext) == UserKeeper.MEMBER_LOGINED) {
                // Disabling the button before the request stops repeat taps from sending more
                // likes while one is pending.
                imgLike.setEnabled(false);
                new AsyncTask<String, Integer, Integer>() {
                    @Override
                    protected Integer doInBackground(String... param) {
                        NewsWSHelper helper = new NewsWSHelper(mContext);
                        return helper.likePost(mclsAndyTrack.getID(), UserKeeper.getLoginID(mContext));
                    }

                    @Override
                    protected void onPreExecute() {
                        mDialog.show();
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        // A result of -1 means the like failed, and the button is enabled again
                        // for another try. Any other value is taken as the new like count and is
                        // both stored on the entry and shown.
                        if (result != -1) {
                            imgLike.setImageResource(R.drawable.awc_assist03);
                            mclsAndyTrack.setIs_like(1);
                            mclsAndyTrack.setLike_count(result);
                            String zan = mContext.getString(R.string.str_zan);
                            txtLike.setText(String.format(zan, result));
                        } else {
                            imgLike.setEnabled(true);
                        }
                    }
                }.execute("");
            } else {
                MessageUtils.showMessageDialog(mContext, -1,R.string.logcheck, R.string.ok, -1, null, null);
            }
        }
    };
}
