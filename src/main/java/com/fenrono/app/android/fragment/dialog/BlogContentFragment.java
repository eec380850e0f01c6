/*
 * Shows the string passed under ARG_CONTENT as white HTML-rendered text in an untitled dialog with
 * a transparent window. Tapping either the text or the surrounding content layout dismisses it.
 * When it is dismissed and its host is a PhotoViewerActivity, that activity is told through
 * onContentDialogShown(false). The caller must put ARG_CONTENT into the arguments before showing
 * it, because onCreate reads that value and onCreateView renders it.
 */
package com.fenrono.app.android.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.bloghelper.PhotoViewerActivity;

public class BlogContentFragment extends DialogFragment {

	public static final String ARG_CONTENT = "ARG_CONTENT";
	private String content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, getTheme());
		// Assumes an arguments Bundle was set: with none, getArguments() returns null and this
		// line throws.
		content = getArguments().getString(ARG_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// ColorDrawable(0) is fully transparent, so only the inflated layout's own drawing is
		// visible around the content.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		final DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int heightPixels = metrics.heightPixels;
		int widthPixels = metrics.widthPixels;

		View v = inflater.inflate(R.layout.fragment_blog_content, container);

		TextView textView1 = (TextView) v.findViewById(R.id.textView1);
		textView1.setText(Html.fromHtml(content));
		// 0xffffffff is opaque white in ARGB.
		textView1.setTextColor(0xffffffff);

		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		View contentBody = v.findViewById(R.id.layoutDialogContent);
		// This also dismisses the dialog, but first checks getDialog() for null, unlike the text
		// listener above.
		contentBody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = getDialog();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The host is told before super.onDismiss, while getActivity() is still checked against
		// PhotoViewerActivity.
		if (getActivity() instanceof PhotoViewerActivity) {
			((PhotoViewerActivity) getActivity()).onContentDialogShown(false);
		}
		super.onDismiss(dialog);
	}

}
