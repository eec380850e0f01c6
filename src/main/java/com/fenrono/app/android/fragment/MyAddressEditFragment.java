/*
 * Edits the user's two shipping addresses, each made of a free-text detail plus a country picked
 * from DataManager's shared country list. setupView fills the fields from the stored user, using
 * searchTextInCountryDescription to turn saved country codes into display text and remember their
 * list positions. Tapping a country field opens one shared list dialog, and isbool records which
 * address it serves. Confirm checks the inputs and swaps the shown descriptions for country codes
 * by position. AsynUpAddress then sends both addresses in one web call, and on success the stored
 * user is updated and the screen pops off the back stack.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.UserWSHelper;
import com.fenrono.app.android.webservice.models.SFCountry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

public class MyAddressEditFragment extends AWCFragment {
    private TextView coun1edit, coun2edit;
    private EditText detal2edit, detal1edit;
    private ImageView addcofirm;
    private clsUser mclsUser;
    private ProgressDialog mDialog;
    /**
     * Snapshot of the inputs taken on confirm for AsynUpAddress to read later; after validation
     * region1 and region2 hold country codes, not the descriptions shown.
     */
    private String add1, add2, region1, region2;

    private AlertDialog.Builder alert;
    /**
     * Indexes into DataManager.mCountryList for each address's country; both stay 0 until a match
     * in searchTextInCountryDescription or a dialog pick sets them.
     */
    private int region_pos_1, region_pos_2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_add_edit, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(1, MyAddressEditFragment.this);
    }

    @Override
    protected void findView() {
        // Field numbers and view ids are offset. coun1edit and detal1edit use counedit and
        // detaledit and serve address 1. coun2edit and detal2edit use coun1edit and detal1edit and
        // serve address 2.
        coun1edit = (TextView) mBaseView.findViewById(R.id.counedit);
        detal1edit = (EditText) mBaseView.findViewById(R.id.detaledit);

        coun2edit = (TextView) mBaseView.findViewById(R.id.coun1edit);
        detal2edit = (EditText) mBaseView.findViewById(R.id.detal1edit);

        addcofirm = (ImageView) mBaseView.findViewById(R.id.addcofirm);

        titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);

    }

    /**
     * Finds the entry whose country code equals the argument, ignoring case. It stores the entry's
     * list position in region_pos_1 when index is 0, or in region_pos_2 for any other index, and
     * returns the entry's description. For a list [A, B, C] and country "b", i reaches 1, so index
     * 0 sets region_pos_1 to 1. It returns "" when the list is not loaded or nothing matches, and
     * the position is then left unchanged.
     */
    private String searchTextInCountryDescription(String country, int index) {
        if (DataManager.mCountryList != null) {
            int i = 0;
            for (SFCountry sfCountry : DataManager.mCountryList) {
                if (sfCountry.country.equalsIgnoreCase(country)) {
                    if (index == 0) {
                        region_pos_1 = i;
                    } else {
                        region_pos_2 = i;
                    }
                    return sfCountry.country_description;
                }
                i++;
            }
        }
        return "";
    }


    @Override
    protected void setupView() {
        titleBarView.setTitle(R.string.str_add_edit);
        titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
        titleBarView.setupImgBarRight(View.GONE, null);
        Drawable ch2_line = getResources().getDrawable(R.drawable.awc_develop01);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set here to 20
        // by 10; the same drawable object serves both fields.
        ch2_line.setBounds(0, 0, 20, 10);
        coun1edit.setCompoundDrawables(null, null, ch2_line, null); // 設定右邊的圖片
        coun2edit.setCompoundDrawables(null, null, ch2_line, null); // 設定右邊的圖片

        // Both addresses are prefilled from the user saved by UserKeeper, the same object this
        // screen updates and saves again after a successful upload.
        mclsUser = UserKeeper.getClsUser(mContext);
        mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);

        coun1edit.setText(searchTextInCountryDescription(mclsUser.getClsUserInfo().getShipping_address_1_region(), 0));
        detal1edit.setText(mclsUser.getClsUserInfo().getShipping_address_1());
        coun2edit.setText(searchTextInCountryDescription(mclsUser.getClsUserInfo().getShipping_address_2_region(), 1));
        detal2edit.setText(mclsUser.getClsUserInfo().getShipping_address_2());

        addcofirm.setOnClickListener(AddconfirmListener);
        coun1edit.setOnClickListener(AlertListener);
        coun2edit.setOnClickListener(AlertListener);

        // list
        alert = new AlertDialog.Builder(mContext);
        // Item positions follow DataManager.mCountrys, which MyDataFragment builds in the same
        // order as mCountryList, so a picked index is also a valid mCountryList index.
        alert.setItems(DataManager.mCountrys, AlearItemListener);
        alert.create();
    }

    View.OnClickListener AddconfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String regin1, regin2, adat1, adat2;

            // With no network the tap just returns, and no message is shown.
            if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
                return;
            }

            regin1 = coun1edit.getText().toString().trim();
            regin2 = coun2edit.getText().toString().trim();
            adat1 = detal1edit.getText().toString().trim();
            adat2 = detal2edit.getText().toString().trim();

            // Copied to fields because AsynUpAddress runs later and reads the values from there.
            add1 = adat1;
            add2 = adat2;
            region1 = regin1;
            region2 = regin2;

            // Checks run in order: address 1 detail, region texts, address 2 detail. The first
            // empty one shows a dialog and stops the save.
            if (adat1 == null || adat1.length() <= 0) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_add_mes0001, R.string.ok, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        detal1edit.setFocusable(true);
                    }
                }, null);
                return;
            }

            if (regin1 == null || regin1.length() <= 0 || regin2 == null || regin2.length() <= 0) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_add_mes0002, R.string.ok, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        detal1edit.setFocusable(true);
                    }
                }, null);
                return;
            }


            // The fields show descriptions, but the server and the stored user get country codes.
            // The codes are looked up by the positions recorded at load time or when a country was
            // picked.
            region1 = DataManager.mCountryList.get(region_pos_1).country;
            region2 = DataManager.mCountryList.get(region_pos_2).country;

            if (adat2 == null || adat2.length() <= 0) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_add_mes0001, R.string.ok, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        detal2edit.setFocusable(true);
                    }
                }, null);
                return;
            }

            new AsynUpAddress().execute();
        }
    };

    DialogInterface.OnClickListener AlearItemListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // isbool was set by AlertListener when the dialog was opened, and it decides which
            // address receives the picked position and text.
            if (isbool) {
                region_pos_1 = which;
                coun1edit.setText(DataManager.mCountryList.get(which).country_description);
            } else {
                region_pos_2 = which;
                coun2edit.setText(DataManager.mCountryList.get(which).country_description);
            }
        }
    };

    private boolean isbool;
    View.OnClickListener AlertListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Showing the dialog before isbool is set still works, because the item callback only
            // runs later, when the user picks a row.
            alert.show();

            switch (v.getId()) {
                case R.id.counedit:
                    isbool = true;
                    break;

                case R.id.coun1edit:
                    isbool = false;
                    break;

            }
        }
    };

    /**
     * Sends the address snapshot off the UI thread while the progress dialog is shown;
     * onPostExecute then applies or reports the result.
     */
    private class AsynUpAddress extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int rt;
            String encode_add = null;
            String region = null;

            try {
                // Each part is URL-encoded on its own before the parts are joined with a comma, so
                // a comma inside a value becomes %2C and cannot be mistaken for the separator. For
                // example, "1 Main St, Apt 2" becomes "1+Main+St%2C+Apt+2".
                encode_add = String.format("%1$s,%2$s",
                        URLEncoder.encode(add1, "UTF-8"),
                        URLEncoder.encode(add2, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                // If UTF-8 encoding throws, the raw values are joined with the comma instead.
                encode_add = String.format("%1$s,%2$s", add1, add2);
            }

            try {
                region = String.format("%1$s,%2$s",
                        URLEncoder.encode(region1, "UTF-8"),
                        URLEncoder.encode(region2, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                region = String.format("%1$s,%2$s", region1, region2);
            }

            UserWSHelper myws = new UserWSHelper(mContext);
            // The web call's return code goes straight to onPostExecute, where 1 means success.
            rt = myws.UpdateShippingAddress(mclsUser.getMemberID(), region, encode_add);
            return rt;
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            // Only a result of 1 updates the local copy. It stores the raw addresses and the
            // country codes, not the encoded strings sent to the server, and persists them through
            // UserKeeper.
            if (result.intValue() == 1) {
                mclsUser.getClsUserInfo().setShipping_address_1(add1);
                mclsUser.getClsUserInfo().setShipping_address_2(add2);
                mclsUser.getClsUserInfo().setShipping_address_1_region(region1);
                mclsUser.getClsUserInfo().setShipping_address_2_region(region2);
                UserKeeper.saveUserInfo(mContext, mclsUser);

                // The task can finish after the fragment is detached, when getActivity() returns
                // null; the saved data then stays, but no navigation happens.
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } else {
                // Any other result keeps the entered values on this screen and shows a message
                // whose OK button only closes it.
                MessageUtils.showMessageDialog(mContext, -1, R.string.data_msg0003, R.string.ok, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null);
            }

        }

    }

}
