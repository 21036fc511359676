/*
 * Clips the canvas to a centered circle around the normal image drawing.
 */
package com.drametro.parent.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An avatar view: draws its picture clipped to a circle.
 */
public class HeadIconImageView extends ImageView {
	/**
	 * Reused and reset on each draw to avoid allocating in onDraw.
	 */
	private final Path clipPath = new Path();

	public HeadIconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clipPath.reset();
		// The radius is half the shorter side, so a non-square view shows a centered circle.
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
