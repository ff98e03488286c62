/*
 * Draws a bitmap snapshot as an overlay graphic. It is placed by a matrix if one is set, otherwise
 * scaled into a rect, otherwise drawn at the origin. init supplies the placement, and
 * updateSnapshot swaps the bitmap and requests a redraw. destroy and draw share one lock, so
 * recycling never overlaps a draw.
 */
package com.quanetia.android.gui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

class SnapshotGraphic extends GraphicOverlay.Graphic {

	/**
	 * Written without the lock by updateSnapshot and read under the lock by draw.
	 */
	private volatile Bitmap mSnapshot;
	private Rect mRect;
	private Matrix mMatrix;
	private final Object mLock = new Object();

	/**
	 * Callers hold mLock.
	 */
	private void recycleBitmap() {
		if (mSnapshot != null) {
			mSnapshot.recycle();
			mSnapshot = null;
		}
	}

	SnapshotGraphic(GraphicOverlay overlay) {
		super(overlay);
	}

	void init(Rect rect, Matrix matrix) {
		mRect = rect;
		mMatrix = matrix;
	}

	void destroy() {
		synchronized (mLock) {
			recycleBitmap();
			mRect = null;
			mMatrix = null;
		}
	}

	// Stores the bitmap (null clears it) and requests a redraw.
	void updateSnapshot(Bitmap bitmap) {
		mSnapshot = bitmap;
		postInvalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		synchronized (mLock) {
			// A local copy, so the bitmap checked below is the one drawn even if the field is
			// replaced.
			final Bitmap snapshot = mSnapshot;
			if (snapshot == null || snapshot.isRecycled()) {
				return;
			}

			canvas.drawColor(Color.TRANSPARENT);

			try {
				canvas.save();
				// The matrix takes precedence over the rect.
				if (mMatrix != null) {
					canvas.drawBitmap(snapshot, mMatrix, null);
				} else {
					if (mRect != null) {
						canvas.drawBitmap(snapshot, null, mRect, null);
					} else {
						canvas.drawBitmap(snapshot, 0f, 0f, null);
					}
				}
			} finally {
				canvas.restore();
			}
		}
	}
}
