// Stand-in for the Spotlight library (com.takusemba.spotlight), not served by any registry.
package com.takusemba.spotlight;

import android.app.Activity;
import android.view.View;

import com.takusemba.spotlight.shape.RoundedRectangle;

/**
 * A view to highlight, with the text shown beside it.
 */
public class SimpleTarget {
    private final View mPoint;
    private final RoundedRectangle mShape;
    private final float mRadius;
    private final CharSequence mDescription;

    private SimpleTarget(View point, RoundedRectangle shape, float radius, CharSequence description) {
        mPoint = point;
        mShape = shape;
        mRadius = radius;
        mDescription = description;
    }

    public View getPoint() {
        return mPoint;
    }

    public RoundedRectangle getShape() {
        return mShape;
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
        private RoundedRectangle mShape;
        private float mRadius;
        private CharSequence mDescription;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setPoint(View view) {
            mPoint = view;
            return this;
        }

        public Builder setShape(RoundedRectangle shape) {
            mShape = shape;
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
            return new SimpleTarget(mPoint, mShape, mRadius, mDescription);
        }
    }
}
