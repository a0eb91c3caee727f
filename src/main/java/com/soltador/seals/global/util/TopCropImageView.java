/*
 * Scales its image to the screen width and pins it to the top-left corner, so overflow is cut off
 * at the bottom. setFrame sets the matrix on every layout, and getMinScaleFactor reports the last
 * factor.
 */
package com.soltador.seals.global.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {
	private final static String TAG = TopCropImageView.class.getSimpleName();
	private float mMinScaleFactor;
	
	public TopCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		Matrix matrix = getImageMatrix();
		
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		float imageWidth = getDrawable().getIntrinsicWidth();
		// Example: a 480 px wide image on a 720 px screen gives 1.5.
		mMinScaleFactor = screenWidth / imageWidth;
		
		Log.d(TAG, "TopCropScale:" + mMinScaleFactor);

		matrix.setScale(mMinScaleFactor, mMinScaleFactor, 0, 0);
		setImageMatrix(matrix);
		return super.setFrame(l, t, r, b);
	}

	public float getMinScaleFactor()
	{
	   return mMinScaleFactor;
	}
}
