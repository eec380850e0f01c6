/*
 * A static about screen. It inflates its layout before handing off to the base class lifecycle,
 * then sets up the title bar with the menu toggle on the left. It also loads a remote banner image
 * and shows a formatted HTML string resource.
 */
package com.fenrono.app.android.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.view.TitleBarView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class AboutCenterFragment extends AWCFragment {
    ImageView img1;
    TextView about1;
    final String imagePath = "https://cdn.example/app_images/about_intro.jpg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // mBaseView must be set before super.onCreateView, which runs findView and setupView
        // against it.
        mBaseView = inflater.inflate(R.layout.fragment_aboutcenter, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(0, this);

    }

    @Override
    protected void findView() {
        titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView);
        img1 = (ImageView) mBaseView.findViewById(R.id.img1);
        about1 = (TextView) mBaseView.findViewById(R.id.about1);

    }

    @Override
    protected void setupView() {
        titleBarView.setTitle(R.string.about_member_center);
        titleBarView.setupImgBarLeft(0, menuClickListener);
        titleBarView.setupImgBarRight(8, null);

        // Disk caching is turned off, so the image is fetched again instead of read from disk. The
        // placeholder shows until the image loads.
        Glide.with(getActivity())
                .load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.awc_ss_pic01)
                .into(img1);

        // The two-argument fromHtml exists only from API 24, so older devices use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

            about1.setText(Html.fromHtml(getString(R.string.about_html), Html.FROM_HTML_MODE_COMPACT));
        } else {
            about1.setText(Html.fromHtml(getString(R.string.about_html)));
        }

    }
}
