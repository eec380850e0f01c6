/*
 * A compose screen that focuses its text field and toggles the soft keyboard when created. Its
 * menu image pops the activity's back stack, and its add image opens a list dialog with three
 * choices built from string resources.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.R;

public class FaweiboFragment1 extends Fragment{
		
	private AlertDialog alert = null; 
	private AlertDialog.Builder builder = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_faweibo, container, false);
			ImageView imgMenu = (ImageView) view.findViewById(R.id.imgMenu);			
			final EditText fabu = (EditText) view.findViewById(R.id.editDetail);
			ImageView Add = (ImageView) view.findViewById(R.id.imgAdd);
			// Focus is requested first so the keyboard that the next call toggles is bound to this
			// field.
			fabu.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) fabu.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
			imgMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pops the activity-level back stack, which returns to whatever was showing
					// before the transaction that added this fragment.
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
			
			Add.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Rebuilt on every tap from the current resources.
					String[] str={getResources().getString(R.string.str_take),getResources().getString(R.string.str_video),getResources().getString(R.string.str_pic)};       
					builder = new AlertDialog.Builder(getActivity());
				    builder.setTitle("\ufffd\u07a7@:"); 	    
				    // The item listener is empty, so picking an item only closes the dialog.
				    builder.setItems(str, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
				    }); 				   
				    builder.setNegativeButton("\ufffd\ufffd\ufffd", null);
				    // builder and alert are replaced on every tap, so these fields refer only to
				    // the latest dialog.
				    alert = builder.create();
				    alert.show();
					
				}
			});
			
			return view;
	}
	}
