/*
 * Shows the account menu and routes each row tap to its screen. setupView builds the child
 * fragments once. mOnClickListener hides this fragment and adds the chosen child into
 * R.id.lyFragment on the back stack, so Back returns here. Whether the order-history row shows
 * depends on Configure.sIsHideSignUpAndShop, and whether the data and points rows show depends on
 * the login status from UserKeeper. Logging out clears the stored user, resets the side menu and
 * replaces the container's content with a new HomeFragment.
 */
package com.fenrono.app.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrono.app.android.CancelAccountActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.TitleBarView;

public class MyAccountFragment extends AWCFragment {
    private RelativeLayout layoutOrderHistory;
    private TextView btnLogout;
    private RelativeLayout lyMydata, lyAdata, lyJifen;
    private MyDataFragment mdf;
    private MinfomationFragment mfg;
    private JiFenFragment jff;

    /**
     * Created only when Configure.sIsHideSignUpAndShop is true, otherwise it stays null. In that
     * case findView sets its row to GONE, and a gone view receives no clicks, so the order-history
     * case is not reached.
     */
    private OrderHistoryFragment orderHistoryFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.frament_myaccount, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(0, MyAccountFragment.this);
    }

    @Override
    protected void findView() {
        btnLogout = (TextView) mBaseView.findViewById(R.id.txt_loginout);
        lyMydata = (RelativeLayout) mBaseView.findViewById(R.id.lyMydata);
        lyAdata = (RelativeLayout) mBaseView.findViewById(R.id.lyAdata);
        lyJifen = (RelativeLayout) mBaseView.findViewById(R.id.lyJifen);

        layoutOrderHistory = (RelativeLayout) mBaseView.findViewById(R.id.layoutOrderHistory);

        titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView);

        // The cancel-account row is only looked up here and wired straight to mOnClickListener,
        // which starts CancelAccountActivity instead of adding a fragment.
        mBaseView.findViewById(R.id.lyCancelAccount).setOnClickListener(mOnClickListener);

        if (!Configure.sIsHideSignUpAndShop) {
            layoutOrderHistory.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupView() {
        mdf = new MyDataFragment();
        mfg = new MinfomationFragment();
        jff = new JiFenFragment();
        if (Configure.sIsHideSignUpAndShop) {
            orderHistoryFragment = new OrderHistoryFragment();
        }
        titleBarView.setTitle(R.string.my_account);
        titleBarView.setupImgBarLeft(View.VISIBLE, menuClickListener);
        titleBarView.setupImgBarRight(View.GONE, null);

        btnLogout.setOnClickListener(this.btnLogoutListener);
        lyMydata.setOnClickListener(mOnClickListener);
        lyAdata.setOnClickListener(mOnClickListener);
        lyJifen.setOnClickListener(mOnClickListener);
        layoutOrderHistory.setOnClickListener(mOnClickListener);

        // 表示登入狀態
        if (UserKeeper.GetLoginStatus(getActivity()) != UserKeeper.MEMBER_LOGINED) {
            // When the user is not logged in as a member, the data and points rows are hidden. In
            // the logged-in branch only lyAdata is set visible, so lyJifen keeps the visibility
            // the layout gives it.
            lyAdata.setVisibility(View.GONE);
            lyJifen.setVisibility(View.GONE);
        } else {
            lyAdata.setVisibility(View.VISIBLE);
        }
    }

    // 登出鈕事件
    public View.OnClickListener btnLogoutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UserKeeper.clearUserLogout(mContext);

            mLeftMenuView.setLogoutStatus();

            HomeFragment homeFragment = new HomeFragment();
            ft = fm.beginTransaction();
            // replace removes whatever is added to lyFragment and shows the new HomeFragment; this
            // transaction adds no back stack entry. commitAllowingStateLoss does not throw if the
            // activity state is already saved, but the change may then be lost.
            ft.replace(R.id.lyFragment, homeFragment).commitAllowingStateLoss();
        }
    };

    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // commitAllowingStateLoss only schedules a transaction, so pending ones are run first
            // and the isAdded checks below see earlier commits; a quick second tap could otherwise
            // add the same instance twice.
            fm.executePendingTransactions();
            ft = fm.beginTransaction();
            switch (v.getId()) {
                case R.id.layoutOrderHistory:
                    if (orderHistoryFragment.isAdded()) break;
                    // Hiding rather than replacing keeps this fragment and its views alive under
                    // the child, and addToBackStack makes Back undo both the add and the hide.
                    ft.hide(MyAccountFragment.this);
                    // The child fragments are built once in setupView and the same instances are
                    // reused, so a click is skipped while its fragment is already added.
                    ft.add(R.id.lyFragment, orderHistoryFragment);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                    break;
                case R.id.lyMydata:
                    if (mdf.isAdded()) break;
                    ft.hide(MyAccountFragment.this);
                    ft.add(R.id.lyFragment, mdf);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                    break;

                case R.id.lyAdata:
                    if (mfg.isAdded()) break;
                    ft.hide(MyAccountFragment.this);
                    ft.add(R.id.lyFragment, mfg);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                    break;

                case R.id.lyJifen:
                    if (jff.isAdded()) break;
                    ft.hide(MyAccountFragment.this);
                    ft.add(R.id.lyFragment, jff);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                    break;
                case R.id.lyCancelAccount:
                    // Opens a separate activity, so nothing is added to the fragment container for
                    // this row.
                    CancelAccountActivity.startActivity(getActivity());
                    break;
            }
        }
    };
}
