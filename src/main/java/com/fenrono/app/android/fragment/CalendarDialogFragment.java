package com.fenrono.app.android.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog (birth date on the registration forms). SetDialog gives the date shown
 * first, the title and the listener that receives the chosen date.
 */
public class CalendarDialogFragment extends DialogFragment {

	private Calendar mCalendar;
	private int mTitleRes;
	private DatePickerDialog.OnDateSetListener mListener;

	public CalendarDialogFragment() {
	}

	public void SetDialog(Calendar calendar, int titleRes, DatePickerDialog.OnDateSetListener listener) {
		mCalendar = calendar;
		mTitleRes = titleRes;
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = mCalendar != null ? mCalendar : Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), mListener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		if (mTitleRes != 0) {
			dialog.setTitle(mTitleRes);
		}
		return dialog;
	}
}
