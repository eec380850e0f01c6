/*
 * Shows one notice passed in the fragment arguments: its title, display date, an HTML body with
 * images and tappable links, and an attachment entry that opens the attachment list. onCreateView
 * inflates the layout and reads the notice from the arguments. findView binds the widgets, and
 * setupView fills them from that notice, so the arguments must carry it. Tapping the attachment
 * entry stacks the attachment fragment over this one.
 */
package com.fenrono.app.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsAnnexlist;
import com.fenrono.app.android.dbclass.clsNotice;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.URLImageParser;
import com.fenrono.app.android.view.TitleBarView;

import java.util.List;

public class NoticeDetalFragment extends AWCFragment {
	/** 自建 **/
	private clsNotice mclsNotice;
	/** End **/

	/** 系統 **/
	private TextView txtTitle, txtDisplayDate, txtContent, annexlist2;
	private List<clsAnnexlist> annexList;
	private LinearLayout noticelayout;
	/** End **/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.f_notice_detal, container, false);

		Bundle data = getArguments();
		if (data != null) {
			// The key "clsNotice" must match the key the caller used when it stored the notice in
			// the Bundle.
			mclsNotice = data.getParcelable("clsNotice");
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

		txtTitle = (TextView) mBaseView.findViewById(R.id.txtTitle);
		txtDisplayDate = (TextView) mBaseView.findViewById(R.id.txtDisplayDate);
		txtContent = (TextView) mBaseView.findViewById(R.id.txtContent);
		noticelayout = (LinearLayout) mBaseView.findViewById(R.id.noticelayout);
		annexlist2 = (TextView) mBaseView.findViewById(R.id.annexlist2);

	}

	@Override
	protected void setupView() {
		titleBarView.setTitle(R.string.str_annunciate);
		titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
		// 右側按鈕
		titleBarView.setupImgBarRight(View.GONE, null);

		txtTitle.setText(mclsNotice.getPost_title());

		txtDisplayDate.setText(mclsNotice.getDisplay_date());

		// The parser is the image getter for img tags in the HTML body, with txtContent as its
		// target view.
		URLImageParser p = new URLImageParser(mContext, txtContent);
		Spanned htmlSpan = Html.fromHtml(mclsNotice.getPost_content(), p, null);
		txtContent.setText(htmlSpan);
		// Without LinkMovementMethod the links in the Spanned body would still be drawn but would
		// not respond to taps.
		txtContent.setMovementMethod(LinkMovementMethod.getInstance());

		// 附件標題或連結為 "-1" 時表示沒有附件
		if ((mclsNotice.getCal().get(0).getPost_title().equals("-1")) || (mclsNotice.getCal().get(0).getGuid().equals("-1"))) {
			annexlist2.setVisibility(View.GONE);
		} else {
			annexlist2.setVisibility(View.VISIBLE);
			annexlist2.setOnClickListener(annexlist2Onclick);
		}

	}


	/**
	 * Opens the attachment list on top of this fragment. This fragment is hidden rather than
	 * removed, and the back-stack entry brings it back on Back with its state intact.
	 */
	public View.OnClickListener annexlist2Onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if ((mclsNotice != null)) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				SystemMethod.setFragmentAnim(ft);

				NoticeAnnexlistFragment noticeAnnexlistFragment = new NoticeAnnexlistFragment();

				Bundle data = new Bundle();
				// Stored under "mclsNotice", which is a different key from the "clsNotice" key
				// this fragment reads.
				data.putParcelable("mclsNotice", mclsNotice);

				noticeAnnexlistFragment.setArguments(data);

				ft.add(R.id.lyFragment, noticeAnnexlistFragment);
				ft.hide(NoticeDetalFragment.this);

				ft.addToBackStack("");
				ft.commit();
			} else
				MessageUtils.showMessageDialog(mContext, -1, R.string.annexlistError,
						R.string.ok, -1, null, null);

		}

	};

}
