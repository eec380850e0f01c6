/*
 * Shows one activity highlight passed in the arguments: its title, date, HTML content, like count
 * and attachments, with like and comment actions. With no network it binds the argument data
 * directly. Otherwise a background call refetches the item by ID, stores the fresh copy in
 * DataManager and then binds. mclsActivityHighlight is the shared state: the refetch replaces it,
 * the like call updates it, and it is refreshed from DataManager before comments open.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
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

import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.itemview.FlowItemView;
import com.fenrono.app.android.dbclass.clsActivityHighlight;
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

public class ActivityHighlightDetailFragment extends AWCFragment {

    private ProgressDialog mDialog;
    private ScrollView scrollView;
    private TextView txtTitle;
    private TextView txtDisplayDate;
    private TextView txtContent;
    private TextView txtLike;
    private ImageView imgLike;
    private Button imgComment;
    private FlowLayout lyAttachment;
    private clsActivityHighlight mclsActivityHighlight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mBaseView = inflater.inflate(R.layout.f_news_detal, container, false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without arguments mclsActivityHighlight stays null, and both the fetch and bindData
            // read it, so the arguments must be set.
            mclsActivityHighlight = bundle.getParcelable("clsActivityHighlight");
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
        // The dialog is created here and shared by the fetch and the like call.
        mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
        titleBarView.setTitle(R.string.activity_highlights);
        titleBarView.setupImgBarLeft(0, R.drawable.awc_back,
                backClickListener);
        titleBarView.setupImgBarRight(8, null);
        // Offline, the argument data is shown unchanged and no dialog appears. Online, the dialog
        // covers the fetch until onPostExecute dismisses it.
        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
            bindData();
        } else {
            mDialog.show();
            new GetDataTask().execute();
        }

    }

    private class GetDataTask extends AsyncTask<Integer, Void, List<clsActivityHighlight>> {

        @Override
        protected List<clsActivityHighlight> doInBackground(Integer... params) {
            NewsWSHelper helper = new NewsWSHelper(mContext);
            // The request passes PAGE_SIZE, three zeros, this item's ID and the login ID. Only the
            // first element of the result is used.
            List<clsActivityHighlight> list =
                    helper.getActivitiesHighlight(PageSize.PAGE_SIZE, 0, 0, 0, mclsActivityHighlight.getID(), UserKeeper.getLoginID(mContext));
            return list;
        }

        @Override
        protected void onPostExecute(List<clsActivityHighlight> result) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // A null or empty result, or a null first element, keeps the argument copy, so the
            // screen still binds data when the request fails.
            if (result != null && result.size() > 0 && result.get(0) != null) {
                mclsActivityHighlight = result.get(0);
                DataManager.updateActivityHighlights(mclsActivityHighlight);
            }
            bindData();
        }

    }

    private void bindData() {
        scrollView.setVisibility(View.VISIBLE);
        txtTitle.setText(mclsActivityHighlight.getTitle());
        txtDisplayDate.setText(mclsActivityHighlight.getDate());

        // URLImageParser supplies the drawables for images in the HTML and is tied to txtContent.
        // LinkMovementMethod makes the links in the content clickable.
        URLImageParser p = new URLImageParser(mContext, txtContent);
        Spanned htmlSpan = Html.fromHtml(mclsActivityHighlight.getContent(), p, null);
        txtContent.setText(htmlSpan);
        txtContent.setMovementMethod(LinkMovementMethod.getInstance());

        String format = mContext.getString(R.string.str_zan);
        // str_zan is a format string that receives the like count.
        txtLike.setText(String.format(format, mclsActivityHighlight.getLike_count()));

        // Attachments are laid out once the container width is known
        lyAttachment.post(new Runnable() {

            @Override
            public void run() {
                bindAttachment(lyAttachment.getWidth());
            }
        });

        // An Is_like of 0 means not yet liked, so the button stays clickable. Any other value
        // shows the liked icon and disables the button, so a second like cannot be sent.
        if (mclsActivityHighlight.getIs_like() == 0) {
            imgLike.setImageResource(R.drawable.awc_assist05);
        } else {
            imgLike.setImageResource(R.drawable.awc_assist03);
            imgLike.setEnabled(false);
        }

        imgLike.setOnClickListener(imgLikeClickListener);
        imgComment.setOnClickListener(imgCommentListener);
    }

    /**
     * Only type 0 attachments go into imageList, and each tile receives that list along with its
     * own item. Type 1 items get a double-width tile; all others get a square one. Example:
     * maxWidth 1000 gives square 250 and big 500, so a type 1 tile is 500×250 and the rest are
     * 250×250. All tiles share one ImageCache and one targetPath ending in HotNews/.
     */
    private void bindAttachment(int maxWidth) {
        List<clsAttachment> list = mclsActivityHighlight.getAttachments();
        List<clsAttachment> imageList = new ArrayList<clsAttachment>();
        for (clsAttachment item : list) {
            if (item.getType() == 0) {
                imageList.add(item);
            }
        }
        ImageCache imageCache = new ImageCache();
        String targetPath = FileUtils.getFileRootDir(mContext) + "HotNews/";
        if (list.size() > 0) {
            int square = maxWidth / 4;
            int big = square * 2;

            // Each of these two params objects is shared by every tile of its size.
            ViewGroup.MarginLayoutParams lp4square = new ViewGroup.MarginLayoutParams(square, square);
            ViewGroup.MarginLayoutParams lp4big = new ViewGroup.MarginLayoutParams(big, square);
            FlowItemView itemView;
            int w, h;
            for (clsAttachment item : list) {
                itemView = new FlowItemView(mContext);
                if (item.getType() == 1) {
                    itemView.setLayoutParams(lp4big);
                    w = big;
                    h = square;
                } else {
                    itemView.setLayoutParams(lp4square);
                    w = square;
                    h = square;
                }

                itemView.setData(imageList, item, w, h, targetPath, imageCache);
                lyAttachment.addView(itemView);
            }
        } else {
            // With no attachments the container is set to GONE, so it takes no space in the
            // layout.
            lyAttachment.setVisibility(View.GONE);
        }
    }

    View.OnClickListener imgCommentListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // If DataManager holds a copy, it replaces the current one, so the comment list handed
            // on is the latest stored. The comment fragment is added over this one, which is
            // hidden, and the back stack entry lets Back return here.
            clsActivityHighlight current = DataManager.getActivityHighlight(mclsActivityHighlight.getID());
            if (current != null) mclsActivityHighlight = current;
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            SystemMethod.setFragmentAnim(ft);
            NewsCommentFragment fragment = new NewsCommentFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("CommentList", (ArrayList) mclsActivityHighlight.getCommentList());
            bundle.putString("PID", mclsActivityHighlight.getID());
            bundle.putInt("Type", 1);
            fragment.setArguments(bundle);
            ft.add(R.id.lyFragment, fragment);
            ft.hide(ActivityHighlightDetailFragment.this);
            ft.addToBackStack("");
            ft.commit();
        }
    };

    View.OnClickListener imgLikeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Only a logged-in member can like; anyone else gets a login prompt and no request is
            // sent.
            if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.MEMBER_LOGINED) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.logcheck, R.string.ok, -1, null, null);
            } else {
                // The button is disabled before the request, so taps during the call send nothing
                // more. It is re-enabled only when the call returns -1.
                imgLike.setEnabled(false);
                new AsyncTask<String, Integer, Integer>() {

                    @Override
                    protected Integer doInBackground(String... params) {
                        NewsWSHelper helper = new NewsWSHelper(mContext);
                        return helper.likePost(mclsActivityHighlight.getID(), UserKeeper.getLoginID(mContext));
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
                        // -1 marks failure. Any other value is taken as the new like count and
                        // updates the icon, the stored flag and count, and the label. Example: a
                        // result of 12 sets Like_count to 12 and shows 12 through str_zan.
                        if (result.intValue() != -1) {
                            imgLike.setImageResource(R.drawable.awc_assist03);
                            mclsActivityHighlight.setIs_like(1);
                            mclsActivityHighlight.setLike_count(result);
                            String format = mContext.getString(R.string.str_zan);
                            txtLike.setText(String.format(format, result));
                        } else {
                            imgLike.setEnabled(true);
                        }
                    }

                }.execute("");
            }

        }
    };

}
