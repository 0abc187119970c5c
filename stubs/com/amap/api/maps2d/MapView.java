// Stand-in for the AMap (Gaode) 2D map SDK, which these machines cannot have: the map is a plain View: a flat background with the centre coordinates and the markers' icons at their places; dragging pans, a tap reports the point under it.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.Locale;

public class MapView extends View {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.rgb(0xE6, 0xEE, 0xDC));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing in this stub, so the map works even if they are never made;
     * the SDK's MapView needs onCreate before it shows a map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    /** Degrees per pixel at the map's zoom (256-pixel tiles, 2^zoom of them round the world). */
    private double degreesPerPixel() {
        // One flat scale serves both axes in this stub; the SDK's Mercator map stretches latitude
        // more the further it is from the equator.
        return 360d / (256d * Math.pow(2, map.zoom));
    }

    private LatLng pointAt(float x, float y) {
        double d = degreesPerPixel();
        return new LatLng(map.target.latitude - (y - getHeight() / 2f) * d,
                map.target.longitude + (x - getWidth() / 2f) * d);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touched(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = map.gesturesEnabled();
                }
                if (dragging) {
                    double d = degreesPerPixel();
                    map.dragged(new LatLng(map.target.latitude + (event.getY() - lastY) * d,
                            map.target.longitude - (event.getX() - lastX) * d));
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.cameraFinished();
                } else {
                    map.clicked(pointAt(event.getX(), event.getY()));
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) map.cameraFinished();
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double d = degreesPerPixel();
        for (Marker marker : map.markers) {
            MarkerOptions o = marker.getOptions();
            if (o.getPosition() == null) continue;
            float x = (float) (getWidth() / 2f + (o.getPosition().longitude - map.target.longitude) / d);
            float y = (float) (getHeight() / 2f - (o.getPosition().latitude - map.target.latitude) / d);
            Bitmap icon = o.getIcon() == null ? null : BitmapFactory.decodeResource(getResources(), o.getIcon().getResId());
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() * o.getAnchorU(), y - icon.getHeight() * o.getAnchorV(), paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f", map.target.latitude, map.target.longitude),
                8, getHeight() - 8 - paint.descent(), paint);
    }
}
