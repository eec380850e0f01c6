package com.fenrono.app.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.fenrono.app.android.fragment.IndexFragment;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.NotificationSetting;
import com.fenrono.app.android.utils.bus.EventMediaSelected;
import com.fenrono.app.android.utils.bus.EventRequestPhoto;
import com.fenrono.app.android.view.BlogBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Blog screen hosting IndexFragment above the blog tab bar (BlogBarView). A push for a new post
 * starts it with EXTRA_POST_ID, which IndexFragment reads from its arguments to open that post.
 */
public class BlogActivity extends BaseActivity {

	public static final String EXTRA_POST_ID = "EXTRA_POST_ID";

	static final int REQUEST_PICK_PHOTO = 0x626c;

	private BlogBarView blogBarView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, in the same order as MainActivity and ShopActivity.
		setContentView(R.layout.activity_blog);

		super.onCreate(savedInstanceState);
		// Resets the "BLOG" notification setting to 0 each time this screen is created.
		NotificationSetting.set(this, "BLOG", 0);
	}

	@Override
	public void findView() {
		blogBarView1 = (BlogBarView) findViewById(R.id.blogBarView1);
	}

	@Override
	public void setUpView() {

	}

	@Override
	public void initFragment() {
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();

		IndexFragment indexFragment = new IndexFragment();
		// All intent extras, such as EXTRA_POST_ID, become the fragment's arguments.
		if (getIntent().getExtras() != null) {
			indexFragment.setArguments(getIntent().getExtras());
		}
		ft.replace(R.id.lyFragment, indexFragment);

		ft.commitAllowingStateLoss();
	}

	/**
	 * The comment input (BlogInputView) asks its host for a photo with EventRequestPhoto and waits
	 * for EventMediaSelected.
	 */
	@Subscribe
	public void onEventMessage(EventRequestPhoto event) {
		requestPhoto(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onPhotoResult(this, requestCode, resultCode, data);
	}

	/**
	 * Opens the system picker for one image, but only from the screen in front, so that two blog
	 * screens alive at once do not both answer.
	 */
	public static void requestPhoto(FragmentActivity activity) {
		if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
	}

	/**
	 * Copies the picked image into the cache directory and posts its path as an "image"
	 * EventMediaSelected. Returns false for any other request.
	 */
	public static boolean onPhotoResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK_PHOTO) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return true;
		}
		Uri uri = data.getData();
		File file = new File(activity.getCacheDir(), "comment_photo_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			AppLog.d("## picked photo not readable: " + e);
			return true;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
		EventBus.getDefault().post(new EventMediaSelected("image", file.getAbsolutePath()));
		return true;
	}
}
