// Stand-in for the Spotlight library (com.takusemba.spotlight), not served by any registry.
package com.takusemba.spotlight.shape;

import android.animation.TimeInterpolator;

/**
 * The shape of a highlighted area: a rounded rectangle of the given size.
 */
public class RoundedRectangle {
    private final float mRadius;
    private final long mDuration;
    private final float mWidth;
    private final float mHeight;
    private final TimeInterpolator mInterpolator;

    public RoundedRectangle(float radius, long duration, float width, float height, TimeInterpolator interpolator) {
        mRadius = radius;
        mDuration = duration;
        mWidth = width;
        mHeight = height;
        mInterpolator = interpolator;
    }

    public float getRadius() {
        return mRadius;
    }

    public long getDuration() {
        return mDuration;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public TimeInterpolator getInterpolator() {
        return mInterpolator;
    }
}
