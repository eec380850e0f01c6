/*
 * Shows the member cards fetched from the server as a list and opens a card screen from a tapped
 * row or from a separate button. findView looks up the views and wires both click handlers.
 * setupView attaches an empty MemberCardAdapter to the list found in findView, then starts an
 * asynchronous request whose result fills the adapter. Each row loads its banner image with Glide
 * and shows the item's year. A row flagged current_year opens MemberCardFragment with no argument,
 * and any other row passes that item's card into the constructor.
 */
package com.fenrono.app.android.fragment.v2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.fragment.AWCFragment;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.utils.ArrayAdapter;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.CommonDM;
import com.fenrono.app.android.webservice.models.MemberCardsListItemModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import sanvio.libs.util.DialogUtils;

public class MemberCardListFragment extends AWCFragment {

    private ListView mListView;
    private MemberCardAdapter mMemberCardAdapter;


    private ProgressDialog mDialog;
    private LinearLayout member_card_button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mBaseView is assigned before the super call because findView and setupView both look up
        // their views from it.
        mBaseView = inflater.inflate(R.layout.f_membercards_listview, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(0, this);
    }

    @Override
    protected void findView() {
        titleBarView = (TitleBarView)mBaseView.findViewById(R.id.titleBarView);
        member_card_button = (LinearLayout)mBaseView.findViewById(R.id.member_card_button);

        // add listview
        mListView = (ListView)mBaseView.findViewById(R.id.listview);
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mListView.setTextFilterEnabled(false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The current-year row opens the same no-argument screen as the button. For
                // example, a row whose current_year is false opens MemberCardFragment built from
                // that row's card instead.
                if (mMemberCardAdapter.getItem(position).current_year){
                    MemberCardFragment nextFragment = new MemberCardFragment();
                    ft = fm.beginTransaction();
                    // commitAllowingStateLoss lets the replace go through even after the activity
                    // has saved its state. In that case the transaction can be lost if the
                    // activity is later restored.
                    ft.replace(R.id.lyFragment, nextFragment).commitAllowingStateLoss();
                }else {
                    MemberCardFragment nextFragment = new MemberCardFragment(mMemberCardAdapter.getItem(position).card);
                    ft = fm.beginTransaction();
                    ft.replace(R.id.lyFragment, nextFragment).commitAllowingStateLoss();
                }
            }
        });
        
        // The button always opens the default card screen, whatever rows the list holds.
        member_card_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberCardFragment nextFragment = new MemberCardFragment();
                ft = fm.beginTransaction();
                ft.replace(R.id.lyFragment, nextFragment).commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected void setupView() {
        titleBarView = (TitleBarView)mBaseView.findViewById(R.id.titleBarView);

        // set up the list adapter
        mMemberCardAdapter= new MemberCardAdapter(getContext());
        // The adapter starts empty, so the list shows no rows until the request below succeeds and
        // addAll adds the server data.
        mListView.setAdapter(mMemberCardAdapter);

        titleBarView.setTitle(R.string.my_card);
        titleBarView.setupImgBarLeft(View.VISIBLE, menuClickListener);
        titleBarView.setupImgBarRight(View.GONE, null);

        // The dialog is shown before the request and dismissed on both success and failure, so it
        // cannot stay up after a reply.
        mDialog = DialogUtils.CreateProgressDialog(getActivity(), R.string.loading);
        mDialog.show();

        // On failure the message is only logged and the list stays empty. An empty success result
        // has the same effect.
        CommonDM.getHistoryMemberCards(mContext, new ApiService.ApiResult<ArrayList<MemberCardsListItemModel>>() {
            @Override
            public void onSuccess(ArrayList<MemberCardsListItemModel> data) {
                mMemberCardAdapter.addAll(data);
                mDialog.dismiss();
            }

            @Override
            public void onFail(String message) {
                AppLog.d("## "+message);
                mDialog.dismiss();
            }
        });
    }

    /**
     * List adapter for the history rows, inflating f_membercards_listview_item with the context
     * held by the ArrayAdapter base class.
     */
    class MemberCardAdapter extends ArrayAdapter<MemberCardsListItemModel> {

        public MemberCardAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when there is no recycled view. Its two child views are
            // cached in the tag so that reused rows skip the findViewById lookups.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mmContext).inflate(R.layout.f_membercards_listview_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView)convertView.findViewById(R.id.text);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(viewHolder);
            }else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // The image is loaded on every call, including for recycled rows. Glide replaces any
            // earlier request on the same ImageView, so a reused row does not keep showing the
            // previous banner.
            Glide.with(convertView.getContext())
                    .load( getItem(position).banner ).into(viewHolder.img);

            viewHolder.text.setText( getItem(position).year );

            return convertView;
        }
        /**
         * Holds the looked-up child views of one row and is stored as that row's tag.
         */
        private class ViewHolder {
            TextView text;
            ImageView img;
        }
    }
}
