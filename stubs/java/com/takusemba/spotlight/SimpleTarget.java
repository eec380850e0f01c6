// Stand-in for the Spotlight library (com.takusemba.spotlight), not served by any registry.
package com.takusemba.spotlight;

import android.app.Activity;
import android.view.View;

import com.takusemba.spotlight.sharp.RoundedRectangle;

/**
 * A view to highlight, with the text shown beside it.
 */
public class SimpleTarget {
    private final View mPoint;
    private final RoundedRectangle mSharp;
    private final float mRadius;
    private final CharSequence mDescription;

    private SimpleTarget(View point, RoundedRectangle sharp, float radius, CharSequence description) {
        mPoint = point;
        mSharp = sharp;
        mRadius = radius;
        mDescription = description;
    }

    public View getPoint() {
        return mPoint;
    }

    public RoundedRectangle getSharp() {
        return mSharp;
    }

    public float getRadius() {
        return mRadius;
    }

    public CharSequence getDescription() {
        return mDescription;
    }

    public static class Builder {
        private final Activity mActivity;
        private View mPoint;
        private RoundedRectangle mSharp;
        private float mRadius;
        private CharSequence mDescription;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setPoint(View view) {
            mPoint = view;
            return this;
        }

        public Builder setSharp(RoundedRectangle sharp) {
            mSharp = sharp;
            return this;
        }

        public Builder setRadius(float radius) {
            mRadius = radius;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            mDescription = description;
            return this;
        }

        public SimpleTarget build() {
            return new SimpleTarget(mPoint, mSharp, mRadius, mDescription);
        }
    }
}
