/*
 * Shows a dialog listing ten report reasons for one comment, lets the user highlight one, and
 * sends the choice through ReportDM.reportComment when confirmed. newInstance stores the blog and
 * comment ids as fragment arguments, and onCreate copies them into fields. onViewCreated wires the
 * row clicks and the confirm button, which share the chosen index in mCurrentSelected. After a
 * successful report the host activity gets "updateList" if it implements
 * OnDialogFragmentDismissListener, and both success and failure dismiss the dialog.
 */
package com.fenrono.app.android.fragment.v3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.ReportDM;

public class ReportDialogFragment extends DialogFragment {

    /**
     * Ids go into the arguments bundle so the framework restores them if the fragment is
     * recreated; onCreate reads them back.
     */
    public static ReportDialogFragment newInstance(int blog_id, int comment_id) {
        ReportDialogFragment rf = new ReportDialogFragment();

        Bundle args = new Bundle();
        args.putInt("blog_id", blog_id);
        args.putInt("comment_id", comment_id);
        rf.setArguments(args);

        return rf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stretches the dialog to full screen width while its height follows the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = inflater.inflate(R.layout.fragment_reportform, container);
        return view;
    }


    private int mBlog_id;

    private int mComment_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog_MyDialogTheme);

        // Relies on arguments set by newInstance; a missing key reads as 0.
        mBlog_id = getArguments().getInt("blog_id");
        mComment_id = getArguments().getInt("comment_id");
    }

    // 1 ~ 10 for R.string.X
    private int[] reportTextView = {R.id.report_1,
            R.id.report_2,
            R.id.report_3,
            R.id.report_4,
            R.id.report_5,
            R.id.report_6,
            R.id.report_7,
            R.id.report_8,
            R.id.report_9,
            R.id.report_10
    };

    /**
     * Parallel to reportTextView: the row view at index i maps to the string at index i, e.g. a
     * tap on report_3 selects index 2 and sends report_3's text.
     */
    private int[] reportText = {R.string.report_1,
            R.string.report_2,
            R.string.report_3,
            R.string.report_4,
            R.string.report_5,
            R.string.report_6,
            R.string.report_7,
            R.string.report_8,
            R.string.report_9,
            R.string.report_10
    };

    private String[] reportTextViewReason = {
            "False Information",
            "Harassment",
            "Hate Speech",
            "Personal Details",
            "Sex",
            "Spam",
            "Suicide or self-injury",
            "Terrorism",
            "Unauthorized Sales",
            "Violence"};

    /**
     * -1 means nothing is chosen yet, and the confirm button ignores taps until a row is picked.
     */
    private int mCurrentSelected = -1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        for (int i = 0; i < reportTextView.length; i++) {
            view.findViewById(reportTextView[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the highlight on all ten rows first, so only the tapped row ends up
                    // highlighted.
                    resetAll();
                    // Finds the tapped row's index by a linear search over the view ids.
                    for (int i = 0; i < reportTextView.length; i++) {
                        if (view.getId() == reportTextView[i]) {
                            mCurrentSelected = i;
                            break;
                        }
                    }
                    itemSelected((TextView) view);
                }
            });
        }

        view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentSelected == -1) return;

                // The reason sent is the text of the string resource at the chosen index, so it
                // follows the device language.
                String selected = getString(reportText[mCurrentSelected]);

                AppLog.d("mCurrentSelected : " + mCurrentSelected);
                // The detail text is always sent empty from this dialog.
                submitNow(mBlog_id, mComment_id, selected, "");

            }
        });
    } // END onViewCreated

    private void resetAll() {
        for (int i = 0; i < reportTextView.length; i++) {
            // Uses getView(), so this only works once the view exists; it is called only from row
            // click handlers.
            itemUnSelected((TextView) getView().findViewById(reportTextView[i]));
        }
    }

    private void itemSelected(TextView textView) {
        textView.setBackgroundColor(getResources().getColor(R.color.orange));
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    private void itemUnSelected(TextView textView) {
        textView.setBackgroundColor(getResources().getColor(R.color.gray2));
        textView.setTextColor(getResources().getColor(R.color.black));
    }

    private void submitNow(int blog_id, int comment_id, String reason, String detail) {

        // Results arrive through the ApiResult callback, and each path ends by dismissing the
        // dialog.
        ReportDM.reportComment(getContext(), blog_id, comment_id, reason, detail, new ApiService.ApiResult<String>() {
            @Override
            public void onSuccess(String result) {

                AppLog.d("SUCCESSS");


                Toast.makeText(getContext(), R.string.report_success, Toast.LENGTH_LONG).show();

                try {
                    // If the host activity does not implement the listener, the cast throws and
                    // the catch below swallows it, so the dialog still closes. A null activity, as
                    // after detaching, skips the callback.
                    OnDialogFragmentDismissListener listener = (OnDialogFragmentDismissListener) getActivity();
                    if (listener != null) {
                        listener.onFinish("updateList");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dismiss();

            }

            @Override
            public void onFail(String errMsg) {
                AppLog.d(errMsg);
                dismiss();
            }
        });


    }


}
