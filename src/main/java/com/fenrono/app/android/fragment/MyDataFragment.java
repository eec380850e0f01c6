/*
 * Shows the logged-in user's profile and shipping addresses from the copy kept by UserKeeper.
 * setupView binds the data once and then sets isback, so later setLevel calls rebind it and pick
 * up changes saved by the edit screens opened from here. It also loads the country list into
 * DataManager when it is absent, filling mCountryList and the matching description array that
 * MyAddressEditFragment uses. The title bar's edit text and the address edit icon each add a new
 * edit fragment over this one on the back stack.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.CommonDM;
import com.fenrono.app.android.webservice.models.SFCountry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

import sanvio.libs.util.DialogUtils;

public class MyDataFragment extends AWCFragment {
    private TextView nameDetail, nnameDetail, bornDetail, addDetail;
    private TextView telDetail, emailDetail, shouhuo1Detail, shouhuo2Detail;
    private ImageView shouhuoEdit, imgPhoto;
    private ProgressDialog mDialog;

    private clsUser mclsUser;
    private File cacheImage, cacheDir;
    /**
     * False until the first bind in setupView; setLevel rebinds only after that.
     */
    private boolean isback = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_mydata, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void findView() {
        nameDetail = (TextView) mBaseView.findViewById(R.id.nameDetail);
        nnameDetail = (TextView) mBaseView.findViewById(R.id.nnameDetail);
        bornDetail = (TextView) mBaseView.findViewById(R.id.bornDetail);
        addDetail = (TextView) mBaseView.findViewById(R.id.addDetail);
        telDetail = (TextView) mBaseView.findViewById(R.id.telDetail);
        emailDetail = (TextView) mBaseView.findViewById(R.id.emailDetail);

        shouhuo1Detail = (TextView) mBaseView.findViewById(R.id.shouhuo1Detail);
        shouhuo2Detail = (TextView) mBaseView.findViewById(R.id.shouhuo2Detail);
        shouhuoEdit = (ImageView) mBaseView.findViewById(R.id.shouhuoEdit);

        imgPhoto = (ImageView) mBaseView.findViewById(R.id.imgPhoto);

        titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);
        cacheDir = mContext.getCacheDir();
    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(1, MyDataFragment.this);

        if (isback) {
            bindUserInfo();
        }

    }

    /**
     * With no stored user, the home button listener is run through a throwaway Button's
     * performClick, this fragment is removed, and nothing is bound. Otherwise it loads the avatar
     * and fills every text field from the stored user.
     */
    private void bindUserInfo() {
        mclsUser = UserKeeper.getClsUser(mContext);
        if (mclsUser == null) {
            Button button = new Button(mContext);
            button.setOnClickListener(homeClickListener);
            button.performClick();

            ft = fm.beginTransaction();
            ft.remove(MyDataFragment.this);
            ft.commitAllowingStateLoss();
            return;
        }

        // Disk caching is off, so the avatar is not served from Glide's disk cache and a changed
        // image at the same address is fetched again.
        Glide.with(mContext)
                .load(mclsUser.getAvatar())
                .placeholder(R.drawable.awc_phone02)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imgPhoto);


        nameDetail.setText(mclsUser.getClsUserInfo().getMember_name_en());
        nnameDetail.setText(mclsUser.getClsUserInfo().getNick_name());
        // An empty birth year means no birthday is stored, and "-" is shown. Otherwise the date is
        // shown as day/month/year, so day 5, month 3 and year 1990 give "5/3/1990".
        if (mclsUser.getClsUserInfo().getBirthday_year().length() == 0) {
            //no data
            bornDetail.setText("-");
        } else {
            bornDetail.setText(mclsUser.getClsUserInfo().getBirthday_day() + "/" + mclsUser.getClsUserInfo().getBirthday_month() +
                    "/" + mclsUser.getClsUserInfo().getBirthday_year());
        }
        addDetail.setText(mclsUser.getClsUserInfo().getAddress());
        telDetail.setText(mclsUser.getClsUserInfo().getTel_mobile());
        emailDetail.setText(mclsUser.getClsUserInfo().getEmail());
        // Each shipping entry shows the address, then on a new line the stored region value, which
        // MyAddressEditFragment saves as a country code.
        shouhuo1Detail.setText(mclsUser.getClsUserInfo().getShipping_address_1() + "\n" + mclsUser.getClsUserInfo().getShipping_address_1_region());
        shouhuo2Detail.setText(mclsUser.getClsUserInfo().getShipping_address_2() + "\n" + mclsUser.getClsUserInfo().getShipping_address_2_region());

        shouhuoEdit.setOnClickListener(AddEditListener);
    }

    @Override
    protected void setupView() {
        titleBarView.setTitle(R.string.str_mydata);
        titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
        titleBarView.setuptextBarRight(View.VISIBLE, "編輯", EditListener);

        bindUserInfo();

        isback = true;

        mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
        // The list is fetched only while DataManager holds none. onSuccess builds mCountrys in the
        // same order as mCountryList, so a dialog index points to the same country in both. onFail
        // leaves both unset.
        if (DataManager.mCountryList == null) {
            CommonDM.getSFCountry(getActivity(), new ApiService.ApiResult<ArrayList<SFCountry>>() {
                @Override
                public void onSuccess(ArrayList<SFCountry> SFCountryArrayList) {
                    DataManager.mCountryList = SFCountryArrayList;
                    ArrayList<String> countrys_list = new ArrayList<>();
                    for (SFCountry sfCountry : DataManager.mCountryList) {
                        countrys_list.add(sfCountry.country_description);
                    }
                    DataManager.mCountrys = countrys_list.toArray(new String[SFCountryArrayList.size()]);
                }

                @Override
                public void onFail(String msg) {
                }
            });
        }
    }

    View.OnClickListener EditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ft = fm.beginTransaction();
            // A new edit fragment is made for each tap. Hiding this one and adding to the back
            // stack lets Back return here with its views intact.
            MydataEditFragment mydataEditFragment = new MydataEditFragment();

            ft.hide(MyDataFragment.this);
            ft.add(R.id.lyFragment, mydataEditFragment);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }

    };

    View.OnClickListener AddEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ft = fm.beginTransaction();
            // Same hide-and-add pattern, with a fresh address editor for each tap; when the editor
            // pops itself after saving, this fragment is shown again.
            MyAddressEditFragment myaddressEditFragment = new MyAddressEditFragment();
            ft.hide(MyDataFragment.this);
            ft.add(R.id.lyFragment, myaddressEditFragment);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    };
}
