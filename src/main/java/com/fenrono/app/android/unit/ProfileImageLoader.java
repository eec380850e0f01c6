package com.fenrono.app.android.unit;

import android.graphics.BitmapFactory;

import com.fenrono.app.android.utils.ImageHelper;

/**
 * Sizing helper for profile and post pictures.
 */
public class ProfileImageLoader {

    /**
     * Same as ImageHelper.calculateInSampleSize.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return ImageHelper.calculateInSampleSize(options, reqWidth, reqHeight);
    }
}
