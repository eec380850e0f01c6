/*
 * Offers two rows, camera or gallery, and hides its dialog while the chosen app runs. On return it
 * turns the result into a JPEG, or a straight copy, under the app's files/photo folder. The
 * listener gets the file name and folder only when that file exists. The fragment dismisses itself
 * after every result, success or not. setCutPicture and setOnResultListener must be called before
 * the dialog is shown for cropping and reporting to take effect.
 */
package com.fenrono.app.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenrono.app.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a photo or pick one from the gallery, copies it into the app's photo folder
 * and reports the file name and folder to the OnResultListener.
 */
public class SelPhotoFragment extends DialogFragment {

	public interface OnResultListener {
		void onResultFun(String fileName, String folderPath);
	}

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	private boolean mCrop;
	private int mCropWidth, mCropHeight;
	private OnResultListener mOnResultListener;

	public SelPhotoFragment() {
	}

	/** When crop is true the picture is scaled and centre-cropped to width x height. */
	public void setCutPicture(boolean crop, int width, int height) {
		mCrop = crop;
		mCropWidth = width;
		mCropHeight = height;
	}

	public void setOnResultListener(OnResultListener listener) {
		mOnResultListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Two plain rows instead of setItems: an item click would dismiss the dialog, and with it
		// this fragment, before the picture comes back.
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(row(R.string.sel_photo_camera, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		}));
		layout.addView(row(R.string.sel_photo_album, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				start(intent, REQUEST_ALBUM);
			}
		}));
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.sel_photo_title)
				.setView(layout)
				.create();
	}

	private TextView row(int textRes, View.OnClickListener listener) {
		TextView row = new TextView(getActivity());
		row.setText(textRes);
		row.setTextSize(18);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Converts 16 dp to pixels; for example, 32 px at density 2.0.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setOnClickListener(listener);
		return row;
	}

	/**
	 * Hiding rather than dismissing keeps this fragment attached, so onActivityResult reaches it.
	 * If no app can handle the intent, startActivityForResult throws and the fragment dismisses
	 * itself.
	 */
	private void start(Intent intent, int requestCode) {
		try {
			getDialog().hide();
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			// no camera or gallery app
			e.printStackTrace();
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result goes straight to dismissal without calling the
		// listener.
		if (resultCode == Activity.RESULT_OK && data != null) {
			try {
				File folder = new File(getActivity().getFilesDir(), "photo");
				folder.mkdirs();
				// The millisecond clock keeps names distinct between picks. The .jpg name is used
				// even when the gallery file is copied unchanged.
				String fileName = "photo_" + System.currentTimeMillis() + ".jpg";
				File target = new File(folder, fileName);

				Bitmap bitmap = null;
				Uri uri = data.getData();
				if (requestCode == REQUEST_ALBUM && uri != null) {
					// Without cropping, the gallery bytes are copied as they are, with no decode
					// or re-encode.
					if (!mCrop) {
						copy(getActivity().getContentResolver().openInputStream(uri), target);
					} else {
						InputStream in = getActivity().getContentResolver().openInputStream(uri);
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
				} else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
					// Without EXTRA_OUTPUT the camera hands back a small bitmap in "data".
					bitmap = (Bitmap) data.getExtras().get("data");
				}

				if (bitmap != null) {
					// Cropping needs both sizes above zero. Otherwise the bitmap, a camera
					// thumbnail included, is written uncropped at JPEG quality 90.
					if (mCrop && mCropWidth > 0 && mCropHeight > 0) {
						bitmap = centreCrop(bitmap, mCropWidth, mCropHeight);
					}
					OutputStream out = new FileOutputStream(target);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				}

				// Checking the file rather than the branch covers every path: if neither source
				// gave data, no file is written and the listener is not called.
				if (target.exists() && mOnResultListener != null) {
					mOnResultListener.onResultFun(fileName, folder.getAbsolutePath());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dismissAllowingStateLoss();
	}

	/**
	 * Copies in 8 KB chunks until read returns no bytes. On any error the partial target is
	 * deleted and the error is rethrown; the input is closed on every path.
	 */
	private static void copy(InputStream in, File target) throws Exception {
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			target.delete();
			throw e;
		} finally {
			in.close();
		}
	}

	/**
	 * Scales by the larger ratio so both sides cover the target, then cuts out the middle. For
	 * example, 400x300 into 200x200 gives scale max(0.5, 0.667) = 0.667, a scaled size of 267x200,
	 * an x offset of (267-200)/2 = 33 and a y offset of 0.
	 */
	private static Bitmap centreCrop(Bitmap source, int width, int height) {
		float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
		int w = Math.round(source.getWidth() * scale);
		int h = Math.round(source.getHeight() * scale);
		Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
		return Bitmap.createBitmap(scaled, (w - width) / 2, (h - height) / 2, width, height);
	}
}
