/*
 * Shows a picture through two matrices: baseMatrix fits and centres it in the view, and zoomMatrix
 * holds the user's zoom and pan on top. applyMatrix combines the two, corrects the pan and hands
 * the product to ImageView. Pinches and double taps change zoomMatrix through zoomBy, drags
 * translate it directly, and every change ends in applyMatrix. A new image resets the zoom; a size
 * change refits only the base.
 */
package com.fenrono.app.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen photo view: the picture is fitted to the view, a pinch zooms between 1x and 4x, a
 * double tap toggles 1x / 2x around the tap, and a drag moves a zoomed picture within its edges.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// MATRIX makes ImageView draw with the matrix given to setImageMatrix, which applyMatrix
		// supplies.
		setScaleType(ScaleType.MATRIX);
		setBackgroundColor(0xff000000);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any scale above 1.01 counts as zoomed and is reset to fitted; at or below it, a
				// double tap zooms 2x around the tap point.
				if (getScale() > 1.01f) {
					zoomMatrix.reset();
					applyMatrix();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// At fitted size the drag is left unhandled, so the parent can take it.
				if (getScale() <= 1.01f) {
					return false;
				}
				zoomMatrix.postTranslate(-dx, -dy);
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (zoomMatrix == null) return; // called from ImageView's constructor
		zoomMatrix.reset();
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (zoomMatrix == null) return; // called from ImageView's constructor
		zoomMatrix.reset();
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** The zoom factor over the fitted picture (1 = fitted). */
	public float getScale() {
		// zoomMatrix only ever receives uniform scales and translations, so MSCALE_X is the zoom
		// factor.
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Clamps the product into 1 to MAX_SCALE and scales by the factor that reaches it.
		// Example: scale 3 and a pinch factor of 2 give 6, clamped to 4, so postScale uses 4/3.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		zoomMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** Centres the picture inside the view at the largest size that fits. */
	private void fitImage() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		baseMatrix.reset();
		// A drawable without an intrinsic size, or a view not yet laid out, leaves baseMatrix as
		// the identity.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Keeps a zoomed picture covering the view where it can, then draws base x zoom. */
	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float dx = 0, dy = 0;
			int vw = getWidth(), vh = getHeight();
			// Per axis, a picture no larger than the view is centred, and a larger one is pushed
			// back so no gap shows at either edge. Example: view 1000 wide, picture mapped to 2000
			// wide with left 100; dx = -100 aligns the left edge.
			if (rect.width() <= vw) dx = (vw - rect.width()) / 2 - rect.left;
			else if (rect.left > 0) dx = -rect.left;
			else if (rect.right < vw) dx = vw - rect.right;
			if (rect.height() <= vh) dy = (vh - rect.height()) / 2 - rect.top;
			else if (rect.top > 0) dy = -rect.top;
			else if (rect.bottom < vh) dy = vh - rect.bottom;
			// The correction also goes into zoomMatrix, so it lasts and the next gesture starts
			// from the corrected position.
			zoomMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = scaleDetector.onTouchEvent(event);
		// The gesture detector is called before the || test, so it sees every event even when the
		// scale detector handled it.
		handled = gestureDetector.onTouchEvent(event) || handled;
		// While zoomed, keep the pager from taking the drag.
		if (getScale() > 1.01f && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// ImageView's own handling runs only when neither detector reports the event as handled.
		return handled || super.onTouchEvent(event);
	}
}
