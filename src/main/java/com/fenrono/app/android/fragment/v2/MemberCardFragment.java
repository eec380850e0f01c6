/*
 * Shows the user's member cards as pages in a ViewPager, with up to three indicator dots, and
 * turns the screen to full brightness while the fragment is resumed. setupView either fetches the
 * card from the network or uses a model passed to the constructor, then invoikeCard feeds the main
 * card and its non-null sub-cards into MCardAdapter. Each page is an MCardFragment that binds its
 * views in onViewCreated, loads the front (image or video), back and avatar in update(), and flips
 * between faces through a ValueAnimator driven by FlipListener. The brightness state saved in
 * onResume is shared with resetBrightness, which restores it on pause, hide, detach and destroy.
 */
package com.fenrono.app.android.fragment.v2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.R;
import com.fenrono.app.android.fragment.AWCFragment;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.view.MemberCardLayout;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.CommonDM;
import com.fenrono.app.android.webservice.models.MemberCardModel;
import com.fenrono.app.android.webservice.models.MemberCardsListItemModel;
import com.bumptech.glide.Glide;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.takusemba.spotlight.SimpleTarget;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.RoundedRectangle;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.DisplayUtils;

public class MemberCardFragment extends AWCFragment {

    private LinearLayout lyNodes;
    private LinearLayout member_card_button;
    private ImageView member_card_button_img;
    private ViewPager mViewPager;
    private ProgressDialog mDialog;
    private MemberCardModel mMemberCardModel;
    private MCardAdapter mAdapter;

    /**
     * Chooses between the two modes: the no-arg constructor leaves this false so setupView fetches
     * the card, while the model constructor sets it true so the given model is shown directly,
     * with a back button instead of the menu button.
     */
    private boolean isDefaultCard = false;


    public MemberCardFragment() {}

    public MemberCardFragment(MemberCardModel data) {
        this.mMemberCardModel = data;
        this.isDefaultCard = true;
    }

    /**
     * Brightness level saved in onResume before forcing full brightness; resetBrightness writes it
     * back, then overwrites it with the level read afterwards.
     */
    protected int _current_brightness;

    /**
     * System brightness mode read in onResume; resetBrightness uses it to decide whether to leave
     * the system in manual mode or return it to automatic.
     */
    private int _brightness_mode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

    /**
     * Clamps to 0..255 (for example -1 becomes 0 and 300 becomes 255), forces the system mode to
     * manual, stores the level system-wide and also sets it on this window so the change shows at
     * once. The writes are not in a try block, so any exception from them reaches the caller; an
     * attached activity is required.
     */
    public void setBrightness(int brightness) {
        if (brightness < 0) {
            brightness = 0;
        } else if (brightness > 255) {
            brightness = 255;
        }

        ContentResolver cResolver = getActivity().getApplicationContext().getContentResolver();
        Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Scales the 0..255 value to 0..1, e.g. 51 gives 0.2.
        layoutParams.screenBrightness = (float) brightness / 255;
        window.setAttributes(layoutParams);
    }

    /**
     * Switches the system mode to manual before reading, so calling it also changes the mode.
     * Returns -1 when no brightness value is stored and 100 when any exception is thrown.
     */
    public int getCurrentBrightness() {
        try {
            Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            return Settings.System.getInt(
                    getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    -1); //what to return if screen brightness not set
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 100;
    }

    /**
     * Puts the system back in automatic mode and returns the stored brightness level, with the
     * same -1 and 100 fallbacks as getCurrentBrightness.
     */
    public int setBackToAuto() {
        try {
            Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            return Settings.System.getInt(
                    getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    -1); //what to return if screen brightness not set
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 100;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The inflated layout is stored in mBaseView before the parent call, and findView reads
        // its children from mBaseView.
        mBaseView = inflater.inflate(R.layout.f_member_cards_list, container, false);
        return super.onCreateView(inflater, container, bundle);
    }

    @Override
    public void onCreate(Bundle arg0) {
        // The parent receives a new empty Bundle, not arg0, so saved state passed to this method
        // does not reach it.
        super.onCreate(new Bundle());
    }


    /**
     * Runs from four lifecycle callbacks and may run several times in a row; each run reapplies
     * the saved level and then replaces it with the level read back.
     */
    private void resetBrightness() {

        // A saved level of 255 becomes 150, so if the system was already at full brightness when
        // the fragment resumed, leaving lowers it rather than keeping the maximum.
        if (_current_brightness == 255) {
            _current_brightness = 150;
        }

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Control Brightness by our application
        setBrightness(_current_brightness);
        // In manual mode the system stays manual; otherwise it returns to automatic. Either way
        // the stored level read back becomes the new saved value and the window brightness. For
        // example, saved 120 in manual mode is written, read back as 120, and the window gets
        // 120/255, about 0.47.
        _current_brightness = _brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL ? getCurrentBrightness() : setBackToAuto();
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = (float) _current_brightness / 255;
        window.setAttributes(layoutParams);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {

        // Both hiding and showing restore brightness; only onResume raises it to full, so a
        // fragment shown again through hide/show stays at normal brightness.
        resetBrightness();

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keep screen on
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // change brightness
        _brightness_mode = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Must follow the mode read above: getCurrentBrightness switches the system to manual, so
        // reading the mode afterwards would always give manual and resetBrightness would never
        // return to automatic.
        _current_brightness = getCurrentBrightness();
        // Full brightness stays until resetBrightness runs.
        setBrightness(255);


    }

    @Override
    public void onPause() {
        // Restores brightness and clears the keep-screen-on flag before the fragment leaves the
        // foreground.
        resetBrightness();
        super.onPause();
    }


    @Override
    public void onDetach() {

        resetBrightness();

        super.onDetach();
    }


    @Override
    public void onDestroy() {

        resetBrightness();

        super.onDestroy();
    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(0, this);
        mBaseActivity.getBaseSlideMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }

    @Override
    protected void findView() {
        titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView);
        mViewPager = (ViewPager) mBaseView.findViewById(R.id.vpager);
        lyNodes = (LinearLayout) mBaseView.findViewById(R.id.lyNodes);
        member_card_button = (LinearLayout) mBaseView.findViewById(R.id.member_card_button);
        member_card_button_img = (ImageView) mBaseView.findViewById(R.id.member_card_button_img);

        // In normal mode, opens the card list; in default-card mode, opens a fresh no-arg
        // MemberCardFragment, which fetches the card from the network. Both use add, not replace,
        // so this fragment stays underneath, and commitAllowingStateLoss lets the commit run even
        // after state has been saved.
        member_card_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDefaultCard) {
                    Fragment fragment = new MemberCardListFragment();
                    ft = fm.beginTransaction();
                    ft.add(R.id.lyFragment, fragment);
                    ft.commitAllowingStateLoss();
                } else {
                    Fragment fragment = new MemberCardFragment();
                    ft = fm.beginTransaction();
                    ft.add(R.id.lyFragment, fragment);
                    ft.commitAllowingStateLoss();
                }
            }
        });
    }



    /**
     * The view must already have its final width and height, because the highlight rectangle is
     * sized from them; showSportLightEffect waits for layout for this reason. The shape animates
     * over 300 ms and the overlay over 1000 ms, and a touch outside closes it.
     */
    public static void showSpotlight(Activity activity, View view) {
        int cornerRadius = (int) activity.getResources().getDimension(R.dimen._sp_8);
        SimpleTarget target = new SimpleTarget.Builder(activity)
                .setPoint(view)
                .setShape(new RoundedRectangle(cornerRadius, 300L, view.getWidth(), view.getHeight(), new DecelerateInterpolator(2f)))
                .setRadius(1f)
                .setDescription(activity.getString(R.string.CARD001))
                .build();

        Spotlight.with(activity)
                .setOverlayColor(ContextCompat.getColor(activity, R.color.background))
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(1.5f))
                .setTargets(target)
                .setClosedOnTouchedOutside(true)
                .start();
    }


    ViewPager.OnPageChangeListener mBannerChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) { }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { }

        @Override
        public void onPageSelected(int arg0) {
            // All dots are enabled, then the selected page's dot, if it has one, is disabled. The disabled state
            // marks the current page.
            for (int i = 0; i < lyNodes.getChildCount(); i++) {
                lyNodes.getChildAt(i).setEnabled(true);
            }
            if (arg0 < lyNodes.getChildCount())
                lyNodes.getChildAt(arg0).setEnabled(false);
            // getItem returns the fragment already stored in the adapter, not a new one, so
            // restart acts on the live page and replays its video. Selecting page 0 also sets that
            // page's spotlight flag again.
            MCardFragment fragment = (MCardFragment) mAdapter.getItem(arg0);
            fragment.restart();
        }
    };

    /**
     * Acts only in default-card mode, replacing this fragment with the card list; setupView
     * installs it as the left title-bar action in that mode only.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLog.d(" HELLO " + isDefaultCard);
            if (isDefaultCard) {
                Fragment fragment = new MemberCardListFragment();
                ft = fm.beginTransaction();
                ft.replace(R.id.lyFragment, fragment).commitAllowingStateLoss();
            }
        }
    };

    @Override
    protected void setupView() {
        titleBarView.setTitle(R.string.my_card);
        titleBarView.setupImgBarLeft(View.VISIBLE, menuClickListener);
        titleBarView.setupImgBarRight(View.GONE, null);

        // Child fragment manager, so the card page fragments belong to this fragment rather than
        // the activity.
        mAdapter = new MCardAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mBannerChangeListener);

        // The dialog is dismissed either 700 ms after invoikeCard or at once in onFail; on failure
        // no pages or dots are created.
        mDialog = DialogUtils.CreateProgressDialog(getActivity(), R.string.loading);
        mDialog.show();

        if (!isDefaultCard) {
            CommonDM.getMemberCard(mContext, new ApiService.ApiResult<MemberCardModel>() {
                @Override
                public void onSuccess(MemberCardModel data) {
                    mMemberCardModel = data;
                    invoikeCard();
                }
                @Override
                public void onFail(String errorMessage) {
                    AppLog.d("## " + errorMessage);
                    mDialog.dismiss();
                }
            });
        } else {
            member_card_button_img.setImageResource(R.drawable.membercard_cross);
            invoikeCard();
        }

        if (isDefaultCard) {
            member_card_button.setVisibility(View.GONE);
            titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
        }

        // Hides the history button when there is no history or the only entry is the current
        // year's card. For example, one current-year entry hides it, while two entries leave it
        // shown; a failure leaves it as it was.
        CommonDM.getHistoryMemberCards(mContext, new ApiService.ApiResult<ArrayList<MemberCardsListItemModel>>() {
            @Override
            public void onSuccess(ArrayList<MemberCardsListItemModel> data) {
                if ( data.size() == 0 || (data.size() == 1 && data.get(0).current_year) ) {
                    member_card_button.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFail(String errorMessage) {
            }
        });
    }

    /**
     * Needs mMemberCardModel and its subCard list to be non-null. The main card is always page 0,
     * followed by each non-null sub-card, so main plus [A, null, B] gives three pages. Each call
     * appends pages and dots again, so it is meant to run once per setupView.
     */
    private void invoikeCard () {
        mAdapter.addItem(mMemberCardModel);
        for (MemberCardModel item : mMemberCardModel.subCard) {
            if ( item != null )
                mAdapter.addItem(item);
        }
        mAdapter.notifyDataSetChanged();
        // Dot size is 8 dp and its margin 2 dp, converted to pixels for this display.
        int width = DisplayUtils.dip2px(mContext, 8);
        int margins = DisplayUtils.dip2px(mContext, 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        params.setMargins(margins, margins, margins, margins);
        // At most three dots: with five cards, only pages 0 to 2 get a dot and onPageSelected
        // skips the rest.
        for (int i = 0; i < Math.min(mAdapter.getCount(), 3); i++) {
            ImageView img = new ImageView(mContext);
            img.setImageResource(R.drawable.banner_point);
            lyNodes.addView(img, params);
        }
        // Disables the first dot to mark page 0; a child always exists, because the main card
        // guarantees at least one page.
        lyNodes.getChildAt(0).setEnabled(false);
        // Keeps the loading dialog up for 700 ms after the pages are added; the Handler posts to
        // the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        }, 700);
    }


    /**
     * Keeps a card list and a matching fragment list by index; each fragment is created once in
     * addItem, and getItem hands back that same instance every time.
     */
    class MCardAdapter extends FragmentPagerAdapter {
        private List<MemberCardModel> list = new ArrayList<>();
        private List<MCardFragment> listFragment = new ArrayList<>();

        public MCardAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addItem(MemberCardModel model) {
            list.add(model);
            listFragment.add(new MCardFragment(model));
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Only the first page is flagged to show the one-time spotlight, and the flag is read
            // later in that page's onViewCreated.
            if (position == 0) {
                listFragment.get(position).setShowEffect(true);
            }
            return listFragment.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }

    /**
     * View-based pager adapter over the same card model: instantiateItem inflates the card layout,
     * isViewFromObject matches by identity, and destroyItem removes the view from the pager.
     */
    class MemberCardAdapter extends PagerAdapter {
        private List<MemberCardModel> list = new ArrayList<>();
        private Context mmContext;

        public MemberCardAdapter(Context context) {
            mmContext = context;
        }

        public void addItems(ArrayList<MemberCardModel> _list) {
            list.addAll(_list);
            notifyDataSetChanged();
        }

        public void addItem(MemberCardModel model) {
            list.add(model);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(mmContext);
            return inflater.inflate(R.layout.f_member_card, null);
        }
    }


    /**
     * One card page. The model is given to the constructor; views are looked up in onViewCreated,
     * and update() fills them from the model.
     */
    public static class MCardFragment extends Fragment {

        MemberCardModel item;
        MemberCardLayout cardFace;
        MemberCardLayout cardBack;
        /**
         * Runs from 0 to 1 for a front-to-back flip and back to 0 on reverse; FlipListener turns
         * each fraction into rotation, scale and face visibility.
         */
        private ValueAnimator mFlipAnimator;

        ImageView front_img;
        ImageView back_img;
        VideoView front_video;
        RelativeLayout front_video_container;
        View rootLayout;

        MediaController mediaController;
        /**
         * Set by MCardAdapter.getItem for page 0 and checked once in onViewCreated to decide on
         * the spotlight.
         */
        boolean isShow = false;
        public boolean isVideoReady = false;

        public MCardFragment (MemberCardModel item) {
            super();
            this.item = item;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.f_member_card, container, false);
        }

        public void setShowEffect (boolean isShow) {
            this.isShow = isShow;
        }

        private void showSportLightEffect() {
            // Waits for the first layout pass so cardFace has a size before showSpotlight measures
            // it; the listener removes itself so the spotlight starts only once.
            cardFace.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    cardFace.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showSpotlight(getActivity(), cardFace);
                }
            });
        }

        View lt;
        View rt;
        View bl;
        View br;

        /**
         * Needs the views bound in onViewCreated. front_type "video" or "image" (any case) picks
         * the front; any other value changes neither branch, so visibility stays as in the layout.
         */
        public void update() {

            if (item.front_type.equalsIgnoreCase("video")) {

                AppLog.d("### " + item.front);

                front_img.setVisibility(View.GONE);
                front_video.setVisibility(View.VISIBLE);
                front_video_container.setVisibility(View.VISIBLE);

                Uri video = Uri.parse(item.front);
                front_video.setVideoURI(video);

                // Playback starts when the player is ready; restart() starts it again when the
                // page is selected.
                front_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });

            }

            if (item.front_type.equalsIgnoreCase("image")) {

                AppLog.d("### " + item.front);

                front_img.setVisibility(View.VISIBLE);
                front_video.setVisibility(View.GONE);
                front_video_container.setVisibility(View.GONE);

                // Values beginning with "http" (this includes https) load as URLs; anything else
                // is decoded as Base64 image bytes.
                if ( item.front.startsWith("http") ) {
                    Glide.with(getContext()).load(item.front).into(front_img);
                } else {
                    byte[] decodeddata = Base64.decode(item.front, Base64.DEFAULT);
                    Glide.with(getContext()).load(decodeddata).into(front_img);
                }

            }


            // A null back leaves back_img with whatever the layout gives it.
            if (item.back != null) {

                if ( item.back.startsWith("http") ) {
                    Glide.with(getContext()).load(item.back).into(back_img);
                } else {
                    byte[] decodeddata = Base64.decode(item.back, Base64.DEFAULT);
                    Glide.with(getContext()).load(decodeddata).into(back_img);
                }

            }


            // All four are hidden first, then at most one is shown by avatar_position. For example
            // "left_bottom" shows bl and brings it to the front; an unknown position shows none,
            // though the click listeners are still attached.
            lt.setVisibility(View.GONE);
            rt.setVisibility(View.GONE);
            bl.setVisibility(View.GONE);
            br.setVisibility(View.GONE);

            // An empty avatar keeps all four hidden and sets no click listeners.
            if (!item.avatar.equalsIgnoreCase("")) {

                if (item.avatar_position.equalsIgnoreCase("right_top")) {
                    rt.setVisibility(View.VISIBLE);
                    rt.bringToFront();
                }

                if (item.avatar_position.equalsIgnoreCase("left_top")) {
                    lt.setVisibility(View.VISIBLE);
                    lt.bringToFront();
                }

                if (item.avatar_position.equalsIgnoreCase("right_bottom")) {
                    br.setVisibility(View.VISIBLE);
                    br.bringToFront();
                }

                if (item.avatar_position.equalsIgnoreCase("left_bottom")) {
                    bl.setVisibility(View.VISIBLE);
                    bl.bringToFront();
                }

                lt.setOnClickListener(onImgListener);
                rt.setOnClickListener(onImgListener);
                bl.setOnClickListener(onImgListener);
                br.setOnClickListener(onImgListener);

            }

            AppLog.d("### avatar : " + item.avatar);
        }


        protected View.OnClickListener onImgListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(item.avatar);
            }
        };


        /**
         * Opens a full-screen dialog on black with the image decoded from Base64; there is no URL
         * branch here. A tap on the image or the back key closes it, and the margins are 32 raw
         * pixels, not dp.
         */
        public void showImage(String base64) {
            Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Light);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            dialog.setCancelable(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });

            ImageView imageView = new ImageView(getContext());

            byte[] decodeddata = Base64.decode(base64, Base64.DEFAULT);
            Glide.with(getContext()).load(decodeddata).into(imageView);

            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rlParams.setMargins(32, 32, 32, 32);
                imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.addContentView(imageView, rlParams);
            dialog.show();
        }

        /**
         * Only video fronts react; for images nothing happens.
         */
        public void restart() {
            if (item.front_type.equalsIgnoreCase("video")) {
                front_video.start();
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The controller is created hidden and gone, and it is not attached to the video view.
            mediaController = new MediaController(getContext());
            mediaController.hide();
            mediaController.setVisibility(View.GONE);

            rootLayout = getView().findViewById(R.id.main_activity_root);
            cardFace = (MemberCardLayout) getView().findViewById(R.id.main_activity_card_face);
            cardBack = (MemberCardLayout) getView().findViewById(R.id.main_activity_card_back);
            front_img = (ImageView) getView().findViewById(R.id.front_img);
            back_img = (ImageView) getView().findViewById(R.id.back_img);
            front_video = (VideoView) getView().findViewById(R.id.front_video);
            front_video_container = (RelativeLayout) getView().findViewById(R.id.front_video_container);

            cardFace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipCard();
                }
            });
            cardBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipCard();
                }
            });


            lt = getView().findViewById(R.id.hidden_corent_a);
            rt = getView().findViewById(R.id.hidden_corent_b);
            bl = getView().findViewById(R.id.hidden_corent_c);
            br = getView().findViewById(R.id.hidden_corent_d);

            // The FlipListener constructor hides the back face, so every card starts showing its
            // front.
            mFlipAnimator = ValueAnimator.ofFloat(0f, 1f);
            mFlipAnimator.addUpdateListener(new FlipListener(cardFace, cardBack));

            // Runs after all views, including the four avatar views, are looked up, because
            // update() uses them.
            update();

            // The flag defaults to true, so the spotlight shows on first use; it is stored as
            // false before showing, so later pages and later launches skip it.
            boolean _isShowSpotLight = getSpotLight(getContext(), "isShowSpotLight");
            if (isShow && _isShowSpotLight) {
                setSpotLight(getContext(), "isShowSpotLight", false);
                showSportLightEffect();
            }

        }

        /**
         * The key is used both as the preferences file name and as the entry key; commit writes
         * synchronously.
         */
        public void setSpotLight (Context ctx, String key, boolean isShow) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, isShow);
            editor.commit();
        }

        /**
         * Returns true when nothing has been stored yet.
         */
        public boolean getSpotLight (Context ctx, String key) {
            SharedPreferences prefs = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
            return prefs.getBoolean(key, true);
        }

        /**
         * After 500 ms, sets the height from the current width at a ratio of 1.538; for example a
         * width of 400 px gives a height of 615 px (615.2 truncated).
         */
        private void fixCardSize(final View view) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int screenWidth = view.getWidth();
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.width = screenWidth;
                    lp.height = (int)(screenWidth * 1.538);
                    view.setLayoutParams(lp);
                    AppLog.d("### height " + lp.height);
                }
            }, 500);
        }

        /*
         * Rotates and scales the card faces; at the midpoint of the animation the
         * visible face is swapped, so that the animation can be reversed.
         */
        static class FlipListener implements ValueAnimator.AnimatorUpdateListener {

            private final View mFrontView;
            private final View mBackView;
            /**
             * Tracks which face is visible; it changes only when the fraction crosses 0.5, so
             * visibility is swapped once per pass in either direction.
             */
            private boolean mFlipped;

            public FlipListener(View front, View back) {
                mFrontView = front;
                mBackView = back;
                mBackView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = animation.getAnimatedFraction();
                // Shrinks the card toward the middle of the flip: fraction 0 gives 1.0, 0.5 gives
                // 0.625 and 1 gives 1.0 again.
                float mScale = 0.625f + 1.5f * ((val - 0.5f) * (val - 0.5f));
                // In the first half the front turns from 0 to 90 degrees; in the second half the
                // back turns from -90 to 0, for example -45 at 0.75, so it goes from edge-on to
                // flat.
                if (val <= 0.5f) {
                    mFrontView.setRotationY(val * 180);
                    mFrontView.setScaleX(mScale);
                    mFrontView.setScaleY(mScale);
                    // On reverse, dropping back below 0.5 shows the front again.
                    if (mFlipped) {
                        setStateFlipped(false);
                    }
                } else {
                    mBackView.setRotationY((val - 1f) * 180);
                    mBackView.setScaleX(mScale);
                    mBackView.setScaleY(mScale);
                    if (!mFlipped) {
                        setStateFlipped(true);
                    }
                }
            }

            private void setStateFlipped(boolean flipped) {
                mFlipped = flipped;
                mFrontView.setVisibility(flipped ? View.GONE : View.VISIBLE);
                mBackView.setVisibility(flipped ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Only a fraction of exactly 1, reached when a forward run ends, counts as flipped.
         */
        private boolean isFlipped() {
            return mFlipAnimator.getAnimatedFraction() == 1f;
        }

        /**
         * A tap during a forward run restarts it rather than reversing, because the fraction is
         * not yet 1.
         */
        private void flipCard() {
            if (isFlipped()) {
                mFlipAnimator.reverse();
            } else {
                mFlipAnimator.start();
            }
        }


        /**
         * Flips from one view to another over 700 ms with an accelerate-decelerate curve, rotating
         * around the view centre and swapping visibility at the midpoint; fill-after keeps the
         * final transform.
         */
        static class FlipAnimation extends Animation {
            private Camera camera;
            private View fromView;
            private View toView;
            private float centerX;
            private float centerY;
            private boolean forward = true;

            public FlipAnimation(View fromView, View toView) {
                this.fromView = fromView;
                this.toView = toView;

                changeCameraDistance();

                setDuration(700);
                setFillAfter(true);
                setInterpolator(new AccelerateDecelerateInterpolator());
            }

            private void changeCameraDistance() {
                // The camera distance is the screen density times 1, for example 3 on a density-3
                // screen.
                float scale = fromView.getContext().getResources().getDisplayMetrics().density * 1;
                fromView.setCameraDistance(scale);
                toView.setCameraDistance(scale);
            }

            /**
             * Swaps the two views and turns the direction to backward; nothing here sets forward
             * back to true, so a second call only swaps the views again.
             */
            public void reverse() {
                forward = false;
                View switchView = toView;
                toView = fromView;
                fromView = switchView;
            }

            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                super.initialize(width, height, parentWidth, parentHeight);
                // Integer division before the float store: a width of 301 gives 150.
                centerX = width / 2;
                centerY = height / 2;
                camera = new Camera();
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // Angle around the y-axis of the rotation at the given time. It is
                // calculated both in radians and in the equivalent degrees.
                final double radians = Math.PI * interpolatedTime;
                float degrees = (float) (180.0 * radians / Math.PI);

                // Once we reach the midpoint in the animation, we need to hide the
                // source view and show the destination view. We also need to change
                // the angle by 180 degrees so that the destination does not come in
                // flipped around.
                if (interpolatedTime >= 0.5f) {
                    degrees -= 180.f;
                    fromView.setVisibility(View.GONE);
                    toView.setVisibility(View.VISIBLE);
                }

                // Forward example: at 0.25 the angle is 45, then -45; at 0.75 it is 135 minus 180,
                // giving -45, then 45. So the rotation goes from 0 to -90, jumps to 90 and ends at
                // 0.
                if (forward) {
                    degrees = -degrees; //determines direction of rotation when flip begins
                }

                // The camera rotation is turned into a matrix, and the translations move the pivot
                // from the top-left corner to the view centre.
                final Matrix matrix = t.getMatrix();
                camera.save();
                camera.rotateY(degrees);
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate(-centerX, -centerY);
                matrix.postTranslate(centerX, centerY);
            }
        }
    }
}
