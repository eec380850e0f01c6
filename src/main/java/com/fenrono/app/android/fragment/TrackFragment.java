/*
 * Shows a screen with four buttons that switch between an about panel, a track panel, a video
 * panel and a donation panel, under a profile image loaded from a remote URL. start stores which
 * panel to open first in the fragment arguments. setupView wires one shared click listener to all
 * four buttons and then simulates a click on the chosen button, so the first panel is set up by
 * the same code as a user tap. The listener disables the button of the panel being shown, enables
 * the other three and makes only that panel visible.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fenrono.app.android.R;
import com.fenrono.app.android.view.AndyTrackLayout;
import com.fenrono.app.android.view.AndyVideoLayout;
import com.fenrono.app.android.view.TopBarView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import sanvio.libs.util.DialogUtils;

public class TrackFragment extends AWCFragment {

    /**
     * Bundle key written by start and read back in setupView, so both sides must use this same
     * constant.
     */
    private static String EXTRA_DEFAULT_POISTION = "EXTRA_DEFAULT_POISTION";

    private Button btnAbout, btnTrack, btnVideo, btnDonation;
    private TopBarView topBarView1;
    private ScrollView lyTarck1;
    private ScrollView viewDonation;
    private AndyTrackLayout andyTrackLayout;
    private AndyVideoLayout andyVideoLayout;
    private ImageView mProfileImageView;
    private ProgressDialog mDialog;


    private Context mContext;
    private FragmentManager fManager;
    final String PROFILE_PIC_URL = "https://cdn.fanclub.example/app_images/andy_profile_image.png";


    /**
     * Factory that records which panel opens first. The value should be one of the POSITION_INDEX
     * codes, because setupView simulates no click for any other number.
     */
    public static TrackFragment start(int position) {
        TrackFragment fragment = new TrackFragment();
        Bundle extra = new Bundle();
        extra.putInt(EXTRA_DEFAULT_POISTION, position);
        fragment.setArguments(extra);
        return fragment;
    }


    /**
     * Argument codes for the first panel. The track panel has no code, so start cannot open it
     * directly.
     */
    public interface POSITION_INDEX {
        final int ABOUT = 0;
        final int VIDEO = 1;
        final int DONATION = 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        fManager = getActivity().getSupportFragmentManager();
        // findView and setupView read mBaseView, so the layout is inflated into it here before the
        // base call.
        mBaseView = inflater.inflate(R.layout.fragment_track, container, false);


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(0, this);
    }

    @Override
    protected void findView() {
        btnAbout = (Button) mBaseView.findViewById(R.id.btnAbouthua);
        btnTrack = (Button) mBaseView.findViewById(R.id.btnTrack);
        btnVideo = (Button) mBaseView.findViewById(R.id.btnVideohua);
        btnDonation = (Button) mBaseView.findViewById(R.id.btnDonation);
        lyTarck1 = (ScrollView) mBaseView.findViewById(R.id.lyTarck1);
        viewDonation = (ScrollView) mBaseView.findViewById(R.id.viewDonation);
        andyTrackLayout = (AndyTrackLayout) mBaseView.findViewById(R.id.andyTrackLayout);
        andyVideoLayout = (AndyVideoLayout) mBaseView.findViewById(R.id.andyVideoLayout);
        topBarView1 = (TopBarView) mBaseView.findViewById(R.id.topBarView1);
        mProfileImageView = (ImageView) mBaseView.findViewById(R.id.imageView1);
    }

    @Override
    protected void setupView() {
        // With DiskCacheStrategy.NONE nothing is written to disk, and the placeholder drawable
        // shows until the downloaded image arrives.
        Glide.with(getActivity()).load(PROFILE_PIC_URL)
                .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.andy_profile_pc)
                .into(mProfileImageView);


        mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
        MyClickListener clickListener = new MyClickListener();
        topBarView1.setTitleText(getResources().getString(R.string.str_awc));

        btnAbout.setOnClickListener(clickListener);
        btnTrack.setOnClickListener(clickListener);
        btnVideo.setOnClickListener(clickListener);
        btnDonation.setOnClickListener(clickListener);
        andyTrackLayout.setFragment(this);
        andyVideoLayout.setFragment(this);

        // The donation string resource holds HTML, and it passes through getUpdateText before
        // Html.fromHtml renders it.
        TextView textDonation = viewDonation.findViewById(R.id.textDonation);
        textDonation.setText(Html.fromHtml(getUpdateText(getString(R.string.donation_description))));

        // With no arguments, or with no stored key, getInt falls back to 0, which equals ABOUT, so
        // the about panel is the default.
        int defaultPosition = POSITION_INDEX.ABOUT;
        if (getArguments() != null)
            defaultPosition = getArguments().getInt(EXTRA_DEFAULT_POISTION, 0);

        // performClick runs MyClickListener at once, so the first panel is prepared exactly as if
        // tapped. A value outside 0 to 2 matches no case and leaves the views as the layout
        // inflated them.
        switch (defaultPosition) {
            case POSITION_INDEX.ABOUT:
                btnAbout.performClick();
                break;
            case POSITION_INDEX.VIDEO:
                btnVideo.performClick();
                break;
            case POSITION_INDEX.DONATION:
                btnDonation.performClick();
                break;
        }

    }

    // Turns list markup into line breaks, since Html.fromHtml does not render lists
    private String getUpdateText(String text) {
        // Example: "<ul><li>A</li><li>B</li></ul>" becomes "<br>- A<br>- B", which puts each item
        // on its own line after a dash.
        return text.replace("<ul>", "")
                .replace("</ul>", "")
                .replace("<li>", "<br>- ")
                .replace("</li>", "");
    }

    /**
     * Each case disables the tapped button so it cannot be pressed again while its panel is shown.
     * The other three buttons are re-enabled.
     */
    public class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnAbouthua:

                    btnAbout.setEnabled(false);
                    btnTrack.setEnabled(true);
                    btnVideo.setEnabled(true);
                    btnDonation.setEnabled(true);




                    // lyTarck1 is the panel shown for the about button. The track and video
                    // layouts are switched through their own hide and show methods rather than
                    // visibility flags.
                    lyTarck1.setVisibility(View.VISIBLE);
                    viewDonation.setVisibility(View.GONE);
                    andyVideoLayout.hide();
                    andyTrackLayout.hide();
                    break;

                case R.id.btnTrack:

                    btnAbout.setEnabled(true);
                    btnTrack.setEnabled(false);
                    btnVideo.setEnabled(true);
                    btnDonation.setEnabled(true);

                    lyTarck1.setVisibility(View.GONE);
                    viewDonation.setVisibility(View.GONE);
                    andyVideoLayout.hide();
                    andyTrackLayout.show();
                    break;

                case R.id.btnVideohua:
                    btnAbout.setEnabled(true);
                    btnTrack.setEnabled(true);
                    btnVideo.setEnabled(false);
                    btnDonation.setEnabled(true);

                    lyTarck1.setVisibility(View.GONE);
                    andyTrackLayout.hide();
                    andyVideoLayout.show();
                    viewDonation.setVisibility(View.GONE);

                    break;
                // This case has no break and falls into default, which only breaks, so the result
                // is the same as ending here.
                case R.id.btnDonation:
                    btnAbout.setEnabled(true);
                    btnTrack.setEnabled(true);
                    btnVideo.setEnabled(true);
                    btnDonation.setEnabled(false);

                    lyTarck1.setVisibility(View.GONE);
                    andyTrackLayout.hide();
                    andyVideoLayout.hide();
                    viewDonation.setVisibility(View.VISIBLE);
                default:
                    break;
            }
        }

    }


}
