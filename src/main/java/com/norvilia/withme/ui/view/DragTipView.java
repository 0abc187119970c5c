/*
 * Draws a filled band joining two equal circles at a start point and an end point, with its sides
 * bent through a shared control point, and hides it once the points are too far apart. onDraw
 * rebuilds the path from the coordinate fields on every pass, so callers change those fields and
 * then invalidate. Anything is drawn only while dragging is set and target is non-null. A bubble
 * image is added as an initially invisible child.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvilia.withme.R;

public class DragTipView extends FrameLayout {

    float   startX  = 0;
    float   startY  = 0;

    float   controlX = 0;
    float   controlY = 0;

    float   endX    = 500;
    float   endY    = 100;

    float   offsetX = 0;
    float   offsetY = 0;

    float   radius  = 20;

    View    target;

    ImageView tipImage;
    boolean dragging;
    boolean collapsed;

    private Path    path;
    private Paint   paint;

    public DragTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DragTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // A background drawable, even a transparent one, clears the FrameLayout's will-not-draw
        // state so that onDraw runs.
        setBackgroundColor(0);

        path = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0xffed5050);

        // -2 is wrap content in both directions.
        LayoutParams params = new LayoutParams(-2, -2);
        tipImage = new ImageView(getContext());
        tipImage.setLayoutParams(params);
        tipImage.setImageResource(R.drawable.tips_bubble);
        tipImage.setVisibility(INVISIBLE);
        addView(tipImage);
    }

    private void buildPath() {

        // The radius shrinks as the drag distance grows
        radius = 20 - (float) Math.sqrt(Math.pow((startY - endY), 2) + Math.pow((startX - endX), 2)) / 15;
        // Example: a drag of 150 px gives 20 - 10 = 10. Past 195 px the radius falls below 7, the
        // band is flagged collapsed, and onDraw skips it.
        if (radius < 7) {
            collapsed = true;
        } else {
            collapsed = false;
        }

        // a1 and a2 form a vector of length radius perpendicular to the start-end line, so adding
        // or subtracting (-a1, a2) reaches the two sides of each circle.
        float a1 = (float) (radius * Math.sin(Math.atan((startY - endY) / (startX - endX))));
        float a2 = (float) (radius * Math.cos(Math.atan((startY - endY) / (startX - endX))));

        float c1x = endX - a1;
        float c1y = endY + a2;

        float p1x = startX - a1;
        float p1y = startY + a2;

        float p2x = startX + a1;
        float p2y = startY - a2;

        float c2x = endX + a1;
        float c2y = endY - a2;


        // The outline starts on one side of the end circle and curves through the control point to
        // the same side of the start circle. It then crosses to that circle's other side, curves
        // back through the same control point and closes.
        path.reset();
        path.moveTo(c1x, c1y);
        path.quadTo(controlX, controlY, p1x, p1y);
        path.lineTo(p2x, p2y);
        path.quadTo(controlX, controlY, c2x, c2y);
        path.lineTo(c1x, c1y);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        buildPath();
        // If any of these conditions holds, the canvas is only cleared, with no band or circles.
        if (collapsed || !dragging || target==null) {
            canvas.drawColor(0, PorterDuff.Mode.OVERLAY);
        } else {
            canvas.drawColor(0, PorterDuff.Mode.OVERLAY);
            canvas.drawPath(path, paint);
            // Both circles use the shrunken radius, so they narrow together with the band.
            canvas.drawCircle(endX, endY, radius, paint);
            canvas.drawCircle(startX, startY, radius, paint);
        }
        super.onDraw(canvas);
    }


    public void setColor(int color) {
        paint.setColor(color);
    }
}
