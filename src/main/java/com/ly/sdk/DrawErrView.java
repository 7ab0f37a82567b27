/*
 * Draws a left-pointing chevron as two strokes scaled to the view's current size, so the mark fits
 * whatever bounds the layout gives it.
 */
package com.ly.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ly.sdk.utils.DimensionUtil;

/** The web pay page's back mark: a plain "<". */
public class DrawErrView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawErrView(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		// Stroke width is 2dp turned into pixels, so the line keeps its thickness on any screen
		// density.
		paint.setStrokeWidth(DimensionUtil.dip2px(context, 2));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// The two arms meet at 30% across and mid-height; a 100×100 view draws
		// (70,10)→(30,50)→(70,90).
		canvas.drawLine(w * 0.7f, h * 0.1f, w * 0.3f, h * 0.5f, paint);
		canvas.drawLine(w * 0.3f, h * 0.5f, w * 0.7f, h * 0.9f, paint);
	}
}
