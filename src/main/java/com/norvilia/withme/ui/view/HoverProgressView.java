/*
 * Darkens the lower part of the view with a translucent black fill whose height follows a progress
 * fraction set through setProgress, redrawing on each change.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HoverProgressView extends View {

	int height;
	int width;
	Paint paint;

	/**
	 * Read as a fraction of the height, where 0 draws nothing and 1 covers the whole view.
	 */
	float progress = 0;

	public HoverProgressView(Context context) {
		super(context);
		initPaint();
	}

	public HoverProgressView(Context context,
	               AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public HoverProgressView(Context context,
	               AttributeSet attrs,
	               int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
		// Alpha 51 of 255 gives about 20 percent black.
		paint.setColor(Color.argb(51, 0, 0, 0));
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		height = h;
		width = w;
	}

	public void setProgress(float p) {
		progress = p;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(height > 0 && paint != null) {
			// The fill covers the lower share given by progress: a height of 200 with progress
			// 0.25 starts the rect at y 150. Values outside 0 to 1 are not clamped.
			canvas.drawRect(0, (int) (height * (1 - progress)), width, height, paint);
		}
	}
}
