/*
 * Shows one privilege item passed in through the fragment arguments: its title, HTML content with
 * inline images and tappable links, and a photo cached in a per-item folder. onCreateView reads
 * the clsPrivilege parcelable, findView binds the widgets and setupView fills them. setupView
 * dereferences mclsPrivilege, so the argument must be present.
 */
package com.fenrono.app.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsPrivilege;
import com.fenrono.app.android.unit.URLImageParser;
import com.fenrono.app.android.view.TitleBarView;

import sanvio.libs.util.FileUtils;
import sanvio.libs.util.ImageCache;
import sanvio.libs.view.SanvioImageView;

public class PrivilegeDetalFragment extends AWCFragment {

	private TextView txtTitle, txtContent;
	private SanvioImageView imgPhoto;

	private clsPrivilege mclsPrivilege;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		mBaseView = inflater.inflate(R.layout.f_privilege_detal, container,
				false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mclsPrivilege = bundle.getParcelable("clsPrivilege");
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
		imgPhoto = (SanvioImageView) mBaseView.findViewById(R.id.imgPhoto);
		txtContent = (TextView) mBaseView.findViewById(R.id.txtContent);
	}

	@Override
	protected void setupView() {

		titleBarView.setTitle(R.string.str_annunciate);
		titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
		titleBarView.setupImgBarRight(View.GONE, null);

		txtTitle.setText(mclsPrivilege.getTitle());

		// 內容
		URLImageParser p = new URLImageParser(mContext, txtContent);
		// URLImageParser supplies the drawables for img tags so they draw into txtContent; the
		// null tag handler leaves unknown tags to the default handling.
		Spanned htmlSpan = Html.fromHtml(mclsPrivilege.getContent(), p, null);
		txtContent.setText(htmlSpan);
		// Without LinkMovementMethod the links in the span would show but not respond to taps.
		txtContent.setMovementMethod(LinkMovementMethod.getInstance());

		int[] imgsize = mclsPrivilege.getImgeSize();
		// Only the first two entries of the size array are used.
		imgPhoto.setImageViewSize(imgsize[0], imgsize[1]);
		imgPhoto.setDefaultImage(R.drawable.awc_watermark);
		imgPhoto.setImageScaleType(ImageView.ScaleType.FIT_XY);
		if (!imgPhoto.getStatus().equals("3")) {
			String[] imgNames = mclsPrivilege.getImgeUrl();
			if (imgNames != null) {
				// For ID 42 this gives the root directory followed by "Privilege/42/", so each
				// item caches its image separately.
				String destPath = FileUtils.getFileRootDir(mContext)
						+ "Privilege" + "/" + mclsPrivilege.getID() + "/";
				ImageCache imageCache = new ImageCache();
				// The first two image names are passed on; the array must hold at least two
				// entries.
				imgPhoto.LoadImage(destPath, imgNames[0], imgNames[1], null,
						imageCache);
			} else {
				// With no image names the photo is hidden instead of showing the watermark.
				imgPhoto.setVisibility(View.GONE);
			}

		}


	}


}
