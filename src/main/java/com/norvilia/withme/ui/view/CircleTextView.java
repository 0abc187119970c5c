/*
 * Draws the first letter of its text centred in a filled circle, optionally ringed by a border,
 * and forces the view square so the circle fits. When no background colour has been set, the fill
 * comes from a fixed five-colour palette indexed by the text's hash, so the same text gets the
 * same colour.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.norvilia.withme.common.WMTextView;

public class CircleTextView extends WMTextView {

	int[] palette = {
			Color.rgb(127, 198, 234),
			Color.rgb(249, 140, 140),
			Color.rgb(124, 207, 164),
			Color.rgb(172, 158, 227),
			Color.rgb(249, 181, 111)
	};

	private Paint fillPaint = new Paint();
	private Paint borderPaint = new Paint();

	private int borderColor = Color.rgb(35, 155, 235);
	private int borderWidth = 0;
	/**
	 * A value of -1 means no colour has been chosen, which lets setImageText pick one from the
	 * palette.
	 */
	private int bgColor = -1;

	private int diameter;

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		fillPaint.setColor(Color.rgb(127, 198, 234));
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The larger side wins, so a 40×60 measurement becomes 60×60.
		diameter = Math.max(getMeasuredWidth(), getMeasuredHeight());

		setMeasuredDimension(diameter, diameter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, fillPaint);

		// Text size grows with the circle: a 96 px diameter with no border gives 96 / 8 + 4 = 16.
		int ts = (diameter - borderWidth) / 8 + 4;
		if (getTextSize() != ts) {
			setTextSize(ts);
		}

		if (borderWidth > 0) {
			// The radius is inset by half the stroke so the border, drawn centred on the path,
			// stays inside the bounds: a diameter of 100 and a width of 4 give a radius of 48.
			canvas.drawCircle(diameter / 2, diameter / 2, (diameter - borderWidth) / 2f, borderPaint);
		}

		super.onDraw(canvas);
	}

	public void setBorderWidth(int width) {
		this.borderWidth = width;
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		borderPaint.setColor(borderColor);
		invalidate();
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
		fillPaint.setColor(bgColor);
		invalidate();
	}

	/**
	 * Only the first character is shown, so the text must be non-null and non-empty.
	 */
	public void setImageText(String text) {
		if (bgColor == -1) {
			fillPaint.setColor(palette[Math.abs(text.hashCode()) % palette.length]);
		}
		super.setText(String.valueOf(text.charAt(0)));
	}
}
