/*
 * Shows a single news item with its HTML body, like count, attachments, and like, comment and
 * share actions. onCreateView reads the "Category" and "ID" arguments and loads the cached clsNews
 * from DataManager into mclsNews. setupView binds that cached item at once when there is no
 * network. Otherwise it shows a progress dialog and runs GetDataTask, which fetches a fresh copy
 * and then binds. mclsNews is the shared state. The fetch, the like task and the comment click
 * each replace or update it, and every listener reads from it.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.fenrono.app.android.dbclass.clsAttachment;
import com.fenrono.app.android.dbclass.clsNews;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.MessageUtils;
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

public class HotNewsDetalFragment extends AWCFragment {
	private ScrollView scrollView;
	private FlowLayout lyAttachment;
	private TextView txtTitle;
	private TextView txtDisplayDate;
	private TextView txtContent;
	private TextView txtLike;
	private ImageView imgLike;
	private Button imgComment;
	private ProgressDialog mDialog;

	private clsNews mclsNews;
	/**
	 * Used only when there are no arguments; otherwise it is replaced by the "Category" argument.
	 */
	private String mCategory = "news";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.f_news_detal, container, false);
		Bundle b = getArguments();
		if (b != null) {
			mCategory = b.getString("Category");
			// The cached item is looked up by category and ID; the fetch in GetDataTask also needs
			// its ID.
			mclsNews = DataManager.getNews(mCategory, b.getString("ID"));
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
		mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
		titleBarView.setTitle(R.string.str_keypoint);

		titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
		titleBarView.setupImgBarRight(0, R.drawable.awc_share01, shareClickListener);

		// When offline, the cached item is bound directly and no progress dialog is shown.
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
			bindData();
		} else {
			mDialog.show();
			// The dialog shown here is dismissed in GetDataTask.onPostExecute.
			new GetDataTask().execute();
		}
	}

	private void bindData() {
		scrollView.setVisibility(View.VISIBLE);
		txtTitle.setText(mclsNews.getTitle());
		txtDisplayDate.setText(mclsNews.getDate());

		URLImageParser p = new URLImageParser(mContext, txtContent);
		// URLImageParser serves as the image getter, so img tags in the content are loaded into
		// txtContent; no tag handler is given.
		Spanned htmlSpan = Html.fromHtml(mclsNews.getContent(), p, null);
		txtContent.setText(htmlSpan);
		// Without LinkMovementMethod, links in the HTML would show but not respond to taps.
		txtContent.setMovementMethod(LinkMovementMethod.getInstance());

		String 	moneyDesTextFormat = mContext.getString(R.string.str_zan);

		// The str_zan format string takes the like count as its argument.
		txtLike.setText(String.format(moneyDesTextFormat, mclsNews.getLike_count()));
		
		// Posting defers the attachment layout until after a layout pass, so getWidth returns the
		// measured width and not 0.
		lyAttachment.post(new Runnable() {
			@Override
			public void run() {
				bindAttachment(lyAttachment.getWidth());
			}
		});

		// An is_like of 0 means not yet liked, so the button stays clickable; any other value
		// shows the liked icon and disables it.
		if (mclsNews.getIs_like() == 0) {
			imgLike.setImageResource(R.drawable.awc_assist05);
		} else {
			imgLike.setImageResource(R.drawable.awc_assist03);
			imgLike.setEnabled(false);
		}
		imgLike.setOnClickListener(imgLikeClickListener);

		imgComment.setOnClickListener(imgCommentListener);

	}

	private void bindAttachment(int pWidth) {

		List<clsAttachment> list = mclsNews.getAttachments();
		// Collects the type 0 attachments, and this list is passed to every item, including wide
		// ones.
		List<clsAttachment> imgList = new ArrayList<clsAttachment>();
		for (clsAttachment a : list) {
			if (a.getType() == 0)
				imgList.add(a);
		}

		ImageCache cache = new ImageCache();
		String path = FileUtils.getFileRootDir(mContext) + "HotNews/";
		// When there are no attachments at all, the container is hidden.
		if (list.size() > 0) {
			ViewGroup.MarginLayoutParams para = null;

			// Tiles are a quarter of the container's width in height; a width of 800 gives 200x200
			// tiles, with wide ones at 400x200.
			int height = pWidth / 4;
			int width = height*2;

			para = new ViewGroup.MarginLayoutParams(height, height);

			ViewGroup.MarginLayoutParams pareWide = new ViewGroup.MarginLayoutParams(width, height);

			int imgW;
			for (clsAttachment a : list) {
				FlowItemView item = new FlowItemView(mContext);

				// type 1 attachments are shown double width
				if (a.getType() == 1) {
					item.setLayoutParams(pareWide);
					imgW = width;
				} else {
					item.setLayoutParams(para);
					imgW = height;
				}

				item.setData(imgList, a, imgW, height, path, cache);
				lyAttachment.addView(item);
			}
		} else {
			lyAttachment.setVisibility(View.GONE);
		}
	}

	View.OnClickListener imgCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rereads the item from DataManager so the comment screen gets the latest data, and
			// keeps the current copy if the lookup returns null.
			clsNews current = DataManager.getNews(mCategory, mclsNews.getID());
			if (current != null) mclsNews = current;

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			SystemMethod.setFragmentAnim(fragmentTransaction);
			Fragment targetFragment = new NewsCommentFragment();

			Bundle bundle = new Bundle();
			// Passes the comment list, the news ID as "PID", the category and a Type of 2 to the
			// comment screen.
			bundle.putParcelableArrayList("CommentList", (ArrayList<? extends Parcelable>) mclsNews.getCommentList());
			bundle.putString("PID", mclsNews.getID());
			bundle.putString("Category",mCategory);
			bundle.putInt("Type", 2);
			targetFragment.setArguments(bundle);

			// Adding the comment screen and hiding this one keeps this fragment and its views
			// alive, and the back-stack entry lets Back show it again.
			fragmentTransaction.add(R.id.lyFragment, targetFragment);
			fragmentTransaction.hide(HotNewsDetalFragment.this);
			fragmentTransaction.addToBackStack("");
			fragmentTransaction.commit();
		}
	};

	View.OnClickListener shareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, mclsNews.getShareText(mContext));
			sendIntent.setType("text/plain");

			startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_title)));
		}
	};

	View.OnClickListener imgLikeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only a logged-in member can like; anyone else gets a message dialog and no request
			// is sent.
			if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.MEMBER_LOGINED) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.logcheck, R.string.ok, -1, null, null);
				return;
			}

			// The button is disabled at once so repeated taps cannot send duplicate requests; only
			// a failed request enables it again.
			imgLike.setEnabled(false);

			final AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {
				@Override
				protected Integer doInBackground(String... params) {
					NewsWSHelper helper = new NewsWSHelper(mContext);
					int d = helper.likePost(mclsNews.getID(), UserKeeper.getLoginID(mContext));
					return d;
				}

				@Override
				protected void onPreExecute() {
					mDialog.show();
				}

				@Override
				protected void onPostExecute(Integer totalLike) {

					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}

					// A result of -1 means the like failed; any other value is the new total,
					// which is stored in mclsNews and shown in place of the old count.
					if (totalLike != -1) {
						imgLike.setImageResource(R.drawable.awc_assist03);
						mclsNews.setIs_like(1);
						mclsNews.setLike_count(totalLike);
						String moneyDesTextFormat = mContext.getString(R.string.str_zan);
						txtLike.setText(String.format(moneyDesTextFormat, totalLike));
					} else {
						imgLike.setEnabled(true);
					}
				}
			}.execute("");
		}

	};

	private class GetDataTask extends AsyncTask<Integer, Void, clsNews> {
		@Override
		protected clsNews doInBackground(Integer... idx) {
			NewsWSHelper helper = new NewsWSHelper(mContext);
			// Fetches the item again by its ID, passing 0 and the current login ID.
			return helper.getNewsBySingle(mclsNews.getID(), 0, UserKeeper.getLoginID(mContext));
		}

		@Override
		protected void onPostExecute(clsNews result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// If the fetch fails, the cached item is kept, and bindData still runs so the screen
			// shows the cached copy.
			if (result != null) {
				mclsNews = result;
			}
			bindData();
		}
	}
}
