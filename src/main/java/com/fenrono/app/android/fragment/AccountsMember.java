/*
 * A checkout screen for the members passed in the arguments under "clsMember". It lists them,
 * shows their summed cost, and submits all of them in one background call when the price view is
 * tapped. The call sends each field as a comma-joined string and returns a string. When the summed
 * cost is zero, the screen removes itself and the related registration fragments and returns to
 * the event detail fragment. Otherwise a non-empty result is opened in a WebViewFragment.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.AccountsMemberADT;
import com.fenrono.app.android.dbclass.clsMember;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.InsertMemberHelper;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.util.DialogUtils;

public class AccountsMember extends AWCFragment {

    public static final String TAG = "AccountsMember";

    private TextView price, accountsmembe_price;
    private ListView accountsmembe_list;
    private AccountsMemberADT imadt;
    private List<clsMember> list;
    private ProgressDialog mDialog;
    private String moneyType = "";
    private int sum = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mBaseView = inflater.inflate(R.layout.fragment_accountsmember, container, false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            list = new ArrayList<clsMember>();
            // The list from the arguments replaces the empty one just created. Without arguments
            // list stays null, so the arguments must be set before this fragment is shown.
            list = bundle.getParcelableArrayList("clsMember");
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
        price = (TextView) mBaseView.findViewById(R.id.price);
        accountsmembe_price = (TextView) mBaseView.findViewById(R.id.accountsmembe_price);
        accountsmembe_list = (ListView) mBaseView.findViewById(R.id.accountsmembe_list);
        mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
    }

    private View.OnClickListener accountsmembeprice = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new checkoutTask().execute("");
        }
    };

    @Override
    protected void setupView() {
        titleBarView.setTitle(R.string.str_onlineRegistration);
        titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
        titleBarView.setupImgBarRight(8, R.drawable.awc_app_join, null);
        imadt = new AccountsMemberADT(mContext, list);
        accountsmembe_list.setAdapter(imadt);
        accountsmembe_price.setOnClickListener(accountsmembeprice);
        sumPrice();

    }

    /**
     * Adds the amount after the prefix of each member's cost, then shows the last member's prefix
     * followed by the total. Example: costs "ABCDE100" and "ABCDE250" give sum 350 and the text
     * "ABCDE350". Integer.parseInt throws NumberFormatException if the rest is not a plain
     * integer. A cost shorter than five characters makes substring throw.
     */
    public void sumPrice() {
        // Member cost is a 5-character currency prefix followed by the amount
        for (int x = 0; x < list.size(); x++) {
            clsMember cm = list.get(x);
            String a = cm.getMember_cost().substring(5, cm.getMember_cost().length());
            moneyType = cm.getMember_cost().substring(0, 5);
            sum = sum + Integer.parseInt(a);
        }
        price.setText("" + moneyType + sum);
    }

    class checkoutTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String number = "";
            String ID = "";
            String name = "";
            String contact = "";
            String sex = "";
            String pid = "";
            // Each member adds its value and a trailing comma to every joined field. pid and sex
            // end up holding the last member's values; sex is the first three characters of the
            // cost, lowercased.
            for (int x = 0; x < list.size(); x++) {
                clsMember cm = list.get(x);
                number += cm.getMem_number() + ",";
                ID += cm.getID() + ",";
                name += cm.getName() + ",";
                contact += cm.getContact() + ",";
                pid = cm.getPid();
                sex = cm.getMember_cost().substring(0, 3).toLowerCase();
            }
            // Dropping the last character removes the trailing comma, so "a,b," becomes "a,b". An
            // empty list leaves empty strings, and substring(0, -1) then throws, so the list must
            // not be empty.
            number = number.substring(0, number.length() - 1);
            ID = ID.substring(0, ID.length() - 1);
            name = name.substring(0, name.length() - 1);
            contact = contact.substring(0, contact.length() - 1);

            return new InsertMemberHelper(mContext).checkout(number, ID, name, contact, sex, pid,
                    UserKeeper.getLoginID(mContext));
        }

        @Override
        protected void onPostExecute(String result) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // A zero total ignores the result. In one transaction the screen removes itself, shows
            // the event detail fragment found by tag, and removes the OnlineRegistration and
            // InsertMember fragments if they exist. If there is no event detail fragment, it just
            // goes back.
            if (sum == 0) {
                Fragment fragment = fm.findFragmentByTag("EventDetalFragment");
                if (fragment != null) {
                    ft = fm.beginTransaction();
                    SystemMethod.setFragmentAnim(ft, 0);
                    ft.remove(AccountsMember.this);
                    MessageUtils.showMessageDialog(mContext, -1, R.string.accountsmembe_success, R.string.ok, -1, null, null);
                    ft.show(fragment);

                    List<Fragment> listfragment = new ArrayList<Fragment>();
                    listfragment.add(fm.findFragmentByTag("OnlineRegistration"));
                    listfragment.add(fm.findFragmentByTag("InsertMember"));
                    for (int x = 0; x < listfragment.size(); x++) {
                        Log.d("TAG", "" + listfragment.get(x));
                        if (listfragment.get(x) != null) {
                            ft.remove(listfragment.get(x));
                        }
                    }
                    ft.commitAllowingStateLoss();

                } else {
                    mBaseActivity.onBackPressed();
                }

            } else if (isAdded()) {

                // This branch runs only while the fragment is still attached, since
                // getFragmentManager and getString need a host. The result string is passed as the
                // "Url" argument to a WebViewFragment added over this one. The transaction goes on
                // the back stack, so Back returns here.
                if (result != null && result.length() > 0) {
                    Log.d("TGA", result);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    SystemMethod.setFragmentAnim(ft);
                    WebViewFragment fragment = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("Url", result);
                    bundle.putString("Title", getString(R.string.str_onlineRegistration));
                    bundle.putInt("Type", 2);
                    fragment.setArguments(bundle);
                    ft.add(R.id.lyFragment, fragment);
                    ft.hide(AccountsMember.this);
                    ft.addToBackStack("");
                    ft.commitAllowingStateLoss();
                } else {
                    // A null or empty result shows an error dialog and leaves the screen as it is.
                    MessageUtils.showMessageDialog(mContext, -1, R.string.dateError, R.string.ok, -1, null, null);
                }
            }
            super.onPostExecute(result);
        }
    }

}
