/*
 * Displays a comment with the author's nickname and name, the text, the date and a profile picture
 * cached as a file in the app cache directory. setData picks the cache file name from the picture
 * URL, then calls reloadView, which shows the cached file when it exists and is not empty, and
 * otherwise starts DownloadImage. The task keeps the file chosen when it was created and only
 * touches the image view if the row still points at that same File object. A recycled row
 * therefore does not show an older download.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsComment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NewsCommentItemView extends LinearLayout {
	private Context mContext;

	private clsComment mclsComment;
	
	private ImageView imgUserPic;
	private TextView txtUserName;
	private TextView txtContent;
	private TextView txtDate;

	/**
	 * Set once in createViews; every cache file is created inside it.
	 */
	private File cacheDir;
	/**
	 * Replaced by a new File on each setData; DownloadImage compares object identity with it, so
	 * even the same path on a recycled row counts as a different file.
	 */
	private File cacheImage;
	public NewsCommentItemView(Context context) {
		super(context);
		mContext = context;
		createViews();
	}

	private void createViews() {
		mContext = getContext();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.item_news_comment, this);

		imgUserPic = (ImageView) findViewById( R.id.imgUserPic );
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		txtContent = (TextView) findViewById( R.id.txtContent );
		txtDate = (TextView) findViewById( R.id.txtDate );
		
		cacheDir = mContext.getCacheDir();
	}

	public void setData(clsComment data) {
		mclsComment = data;

		// cache file is named after the "u" query parameter of the picture URL
		String filename = "profiletemp.jpg";
		try {
			URL picUrl = new URL(mclsComment.getUser_pic());
			Log.d("TEST", picUrl.getQuery());
			// A URL without a query makes getQuery return null; the exception that follows is
			// absorbed by the empty catch, and the default name stays.
			String[] queryParts = picUrl.getQuery().split("&");
			for(int i = 0;i<queryParts.length;i++) {
				String[] array = queryParts[i].split("=");
				// "...?id=9&u=abc" gives "profile_abc.jpg"; if "u" occurs twice the last one wins,
				// and "u" with no "=" throws and is caught, leaving whatever name was set so far.
				if(array[0].equals("u"))
					filename = "profile_"+array[1]+".jpg";
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}catch(Exception ex) {
		}
		
		cacheImage = new File(cacheDir, filename);
		// The name comes from the URL, so a value containing "../" could resolve outside the cache
		// directory; any such name is replaced by the shared default file.
		if (!isInCacheDir(cacheImage)) {
			cacheImage = new File(cacheDir, "profiletemp.jpg");
		}
		
		
		reloadView();
	}

	private boolean isInCacheDir(File file) {
		try {
			// Falls back to the working directory when cacheDir is null.
			File base = cacheDir != null ? cacheDir : new File("").getAbsoluteFile();
			// The trailing separator stops a sibling such as "cache2" from matching the prefix
			// "cache"; an IOException while resolving counts as outside.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public void reloadView() {
		// Nickname "Amy" and author "amy01" show as "Amy(amy01)".
		txtUserName.setText(String.format("%1$s(%2$s)", mclsComment.getNickName(), mclsComment.getAuthor()));
		txtContent.setText(mclsComment.getContent());
		txtDate.setText(mclsComment.getDate());
		
		// A zero-length file counts as missing, so an empty write causes another download on the
		// next reload.
		if (!cacheImage.exists() || cacheImage.length()==0) {				
			Log.d("TEST", "new download, url is " + mclsComment.getUser_pic());
			new DownloadImage(imgUserPic).execute(mclsComment.getUser_pic());
		} else {				
			imgUserPic.setImageBitmap(BitmapFactory.decodeFile(cacheImage.getAbsolutePath()));
			Log.d("TEST", "cached: " + cacheImage.getAbsolutePath());
		}
	}
	
	/**
	 * Downloads the picture, writes it to the cacheImage taken at start as a quality-100 PNG and
	 * shows it only if the row still uses that file.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
	    ImageView mImageView;
	    String tempUrl;
	    File mCacheFile;

	    public DownloadImage(ImageView iv) {
	        mImageView = iv;
	        // Taken now, not when the download ends, so the bitmap goes to the file chosen for the
	        // row at start.
	        mCacheFile = cacheImage;
	    }

	    @Override
	    protected Bitmap doInBackground(String... args) {
            tempUrl = args[0];

	        Bitmap iconBitmap = null;

	        InputStream in = null;
	        try {
	            in = new java.net.URL(args[0]).openStream();
	            // Any failure while opening or decoding leaves the result null; the stream is
	            // closed in finally either way.
	            iconBitmap = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (in != null) {
	                try {
	                    in.close();
	                } catch (IOException ex) {
	                    ex.printStackTrace();
	                }
	            }
	        }
	        
	        return iconBitmap;
	    }
	    
	    @Override
	    protected void onPostExecute(Bitmap result) {
		    FileOutputStream out = null;
		    try {
		    	if(result.getByteCount() != 0) {
		    		if (result != null) {
				        out = new FileOutputStream(mCacheFile);
				        result.compress(Bitmap.CompressFormat.PNG, 100, out);
				    }
		    	} else {
		    		result.recycle();
		    		result = null;
		    	}
		    } catch (Exception e) {
		        
		    } finally {
		        try{
		            if (out != null) {
		                out.close();
		            }
		        } catch(IOException ex) {
		        	ex.printStackTrace();
		        }
		    }
		    // With no bitmap the cache file is deleted so the next reload tries again, and the
		    // watermark is shown only if the row still uses that file.
		    if (result == null) {
		    	mCacheFile.delete();
		    	if (mCacheFile == cacheImage)
	                mImageView.setImageResource(R.drawable.awc_watermark);
	        } else if (mCacheFile == cacheImage) {
	            mImageView.setImageBitmap(result);
	        }
	    }
	}


	public clsComment getData() {
		return mclsComment;
	}

	public void destroyView() {

	}

}
