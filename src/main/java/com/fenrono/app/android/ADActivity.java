/*
 * Shows a full-screen ad described by the parcelable extra "ClsAppAD", then moves on to
 * MainActivity. File type 2 is streamed as a video from its URL, and a background task saves the
 * same URL to Video.mp4 meanwhile. Any other type shows an image from the local AppAD folder,
 * scaled to screen width and closed by a timer. The close button, video error or completion, the
 * timer and an unreadable image all leave through switching().
 */
package com.fenrono.app.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.fenrono.app.android.dbclass.clsAppAD;
import com.fenrono.app.android.unit.AppADSetting;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import sanvio.libs.util.DisplayUtils;
import sanvio.libs.util.FileUtils;
import sanvio.libs.util.NetworkUtils;

public class ADActivity extends FragmentActivity {

	private RelativeLayout lyMain;
	private ImageView imgAD;
	private VideoView video;
	private ImageView imgColse;
	private ProgressBar progressBar;
	/**
	 * Read once in onCreate; if the extra is missing it stays null, neither view is set up, and
	 * only the close button leads on.
	 */
	private clsAppAD mClsAppAD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		lyMain = (RelativeLayout) findViewById(R.id.lyMain);
		video = (VideoView) findViewById(R.id.video);
		imgAD = (ImageView) findViewById(R.id.imgAD);
		imgColse = (ImageView) findViewById(R.id.imgColse);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		Intent intent = getIntent();
		if (intent != null) {
			mClsAppAD = intent.getParcelableExtra("ClsAppAD");
		}

		if (mClsAppAD != null) {
			// Only file type 2 selects video; every other value, including 0, goes to the image
			// path.
			if (mClsAppAD.getFileType() == 2) {
				showADVideo();
			} else {
				showADPhoto();
			}
		}

		imgColse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switching();
			}
		});
	}

	/**
	 * With no network the activity finishes directly, without going through switching() and so
	 * without starting MainActivity.
	 */
	private void showADVideo() {
		imgAD.setVisibility(View.GONE);
		video.setVisibility(View.VISIBLE);
		if (NetworkUtils.getNetWorkState(this) != NetworkUtils.NONE) {
			Uri uri = Uri.parse(mClsAppAD.getFile());
			video.setVideoURI(uri);
			video.requestFocus();
			try {
				video.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The progress bar stays visible until the player is prepared; the image path hides it
			// at once.
			video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mediaPlayer) {
					progressBar.setVisibility(View.GONE);
				}
			});

			// Returning true marks the error as handled, so MediaPlayer does not also fire the
			// completion listener and switching() is reached once from here.
			video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					switching();
					return true;
				}
			});

			video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					switching();
				}
			});

			// Runs off the main thread alongside playback; each run overwrites Video.mp4 in the
			// file root, failures are only printed, and the result is always null.
			new AsyncTask<String, Integer, Integer>() {

				@Override
				protected Integer doInBackground(String... params) {

					try {
						String url = mClsAppAD.getFile();
						HttpGet localHttpGet = new HttpGet(url);

						HttpClient client = MySSLSocketFactory
								.createMyHttpClient();
						HttpResponse response = client.execute(localHttpGet);
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							long length = entity.getContentLength();
							InputStream is = entity.getContent();
							FileOutputStream fileOutputStream = null;
							try {
								String path = FileUtils.getFileRootDir(ADActivity.this);
								File file = new File(path + "Video.mp4");

								fileOutputStream = new FileOutputStream(file);

								int ch = 0;
								while ((ch = is.read()) != -1) {
									fileOutputStream.write(ch);
								}
							} finally {
								// Nested finally so the output stream is still closed when closing
								// the input stream throws.
								try {
									is.close();
								} finally {
									if (fileOutputStream != null) {
										fileOutputStream.close();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute("");
		} else {
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	private void showADPhoto() {
		imgAD.setVisibility(View.VISIBLE);
		video.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);

		// For image ads getFile() is a file name inside AppAD/ under the file root, whereas for
		// video it is a URL.
		String path = FileUtils.getFileRootDir(ADActivity.this)
				+ "AppAD/" + mClsAppAD.getFile();
		Drawable dwimg = Drawable.createFromPath(path);
		if (dwimg != null) {
			// Scales height by the same ratio as width: screen 1080 wide, image 540x800 gives rate
			// 2.0 and imgH 1600.
			float iv_ScaleRate = (float) DisplayUtils.getScreenWidth(this)
					/ dwimg.getMinimumWidth();
			int imgH = (int) (dwimg.getMinimumHeight() * iv_ScaleRate);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, imgH);
			imgAD.setLayoutParams(lp);
			imgAD.setImageDrawable(dwimg);

			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// Delay is the setting in seconds times 1000, e.g. 5 gives 5000 ms.
					handler.removeCallbacks(this);
					switching();

				}
			}, AppADSetting.getAppAD_AutoClose_Seconds(this) * 1000); // auto
																		// close
		} else {
			// The image could not be decoded from the path, so the ad is skipped at once.
			switching();
		}
	}

	private void switching() {
		// The auto-close timer is still pending after the close button: go on only once.
		if (isFinishing()) {
			return;
		}
		// Stops a playing video before MainActivity takes over.
		if (video.isPlaying()) {
			video.stopPlayback();
		}
		Intent intent = new Intent(ADActivity.this, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in the task instead of
		// stacking a new copy on them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}
}
