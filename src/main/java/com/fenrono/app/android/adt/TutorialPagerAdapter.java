/*
 * Supplies a ViewPager with one ImageView per drawable in TUTORIAL_IMAGES. Each page is built in
 * instantiateItem and added to the container, and that same view is returned as the page's key,
 * which isViewFromObject compares by identity and destroyItem removes.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenrono.app.android.R;

/**
 * Pages of the tutorial: one full-screen image per page.
 */
public class TutorialPagerAdapter extends PagerAdapter {

    private static final int[] TUTORIAL_IMAGES = {
            R.drawable.tutorial_01,
            R.drawable.tutorial_02,
            R.drawable.tutorial_03
    };

    private Context mContext;

    public TutorialPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The page count follows the array, so positions run from 0 to length - 1 and the index
        // used in instantiateItem always stays in range; adding a drawable adds a page.
        return TUTORIAL_IMAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(TUTORIAL_IMAGES[position]);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
