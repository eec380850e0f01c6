/*
 * Supplies ViewPager pages, one for each image URL in the array. Each page downloads its image
 * into the app cache directory through ImageHelper and then displays the cached file with Glide.
 * Tapping a page opens a photo viewer that gets the full URL array and the tapped index. The
 * context must be an Activity, because it is cast to one for startActivityForResult and for the
 * lifecycle checks.
 */
package com.fenrono.app.android.adt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.R;
import com.fenrono.app.android.shophelper.ShopPhotoViewerActivity;
import com.fenrono.app.android.utils.ImageHelper;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ProductDetailsBannerAdapter extends PagerAdapter {
    String[] imageUrlArray;
    LayoutInflater mLayoutInflater;
    Context mContext;
    private File cacheDir;
    private File cacheImage;

    public ProductDetailsBannerAdapter(Context context, String[] imageUrlArray) {
        this.mContext = context;
        this.imageUrlArray = imageUrlArray;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One page per URL; the array must be non-null.
        return imageUrlArray.length;
    }

    @Override
    /*returns true if the page view belongs to the given key object*/
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    /**
     * Removes the page view that instantiateItem added and returned as its key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.d("rb", "instantiateItem");
        // Inflated without attaching; the page is added to the container explicitly further down.
        final View itemView = mLayoutInflater.inflate(R.layout.product_details_view_pager_item, container, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, ShopPhotoViewerActivity.class);
                i.putExtra("imageUrl", imageUrlArray);
                // The viewer receives every URL and the start index, so it can page through all
                // the images. The result comes back with request code 1.
                i.putExtra("currentPhotoIndex", position);
                ((Activity) mContext).startActivityForResult(i, 1);
            }
        });
        ImageView prodImg = itemView.findViewById(R.id.prodImg);

        final String imageUrl = imageUrlArray[position];
        cacheDir = mContext.getCacheDir();

        // The cache file name is everything after the last '/'. For example "img/p1.jpg" gives
        // "p1.jpg", so two URLs that end in the same name map to the same cache file.
        final String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length());
        ImageHelper.cacheImage(cacheDir, fileName, imageUrl, new ImageHelper.Callback() {
            @Override
            public void onSuccess() {
                // The callback can arrive after the user has left the screen. Glide.with rejects a
                // destroyed Activity, so loading is skipped in that case.
                if (!((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()) {
                    Glide.with(mContext)
                            .load(ImageHelper.getFile(cacheDir, fileName))
                            .error(R.drawable.awc_blog_head)
                            .into(prodImg);
                }
            }
        });

        ((ViewPager) container).addView(itemView);
        // return the current view
        return itemView;
    }


    /*Async Task to download image from url and show on imageView*/
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        /**
         * The view to fill once the download finishes, and the URL being fetched, kept for the
         * background step.
         */
        ImageView mImageView;
        String tempUrl;

        public DownloadImage(ImageView mImageView) {
            this.mImageView = mImageView;
        }

        @Override
        protected Bitmap doInBackground(String... imageUrl) {
            // Stays null if opening or decoding the stream fails, and the exception is only
            // printed.
            Bitmap tempBitmap = null;
            tempUrl = imageUrl[0];
            try {
                InputStream in = new URL(tempUrl).openStream();
                tempBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return tempBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            FileOutputStream out = null;
            try {
                // Writes the decoded bitmap to cacheImage as a PNG. PNG is lossless, so the
                // quality value 100 has no effect. The stream is closed in the finally block even
                // when writing fails.
                out = new FileOutputStream(cacheImage);
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Runs on the main thread, so the image view can be updated directly.
            mImageView.setImageBitmap(result);

        }
    }
}
