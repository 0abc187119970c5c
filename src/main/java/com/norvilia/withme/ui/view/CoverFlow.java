/*
 * Renders a Gallery as a cover flow, where each child is turned about its vertical axis and moved
 * in depth according to how far its center is from the gallery's center. onSizeChanged records
 * that center. getChildStaticTransformation derives a clamped angle for each child, and
 * transformChild turns the angle into a Camera-built matrix. Every child must be an ImageView,
 * because each one is cast to that type.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class CoverFlow extends Gallery {

    /**
     * One camera is shared by every child transformation; transformChild wraps its use in save and
     * restore so no translation or rotation carries over to the next child.
     */
    private Camera camera = new Camera();

    private int    maxRotationAngle = 60;
    private int    maxZoom          = -120;

    /**
     * Horizontal center of the padded content area; it stays 0 until the first onSizeChanged.
     */
    private int    coverflowCenter;

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this flag the Gallery never asks getChildStaticTransformation to transform its
        // children.
        this.setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setStaticTransformationsEnabled(true);
    }

    /**
     * Get the horizontal center of a child view.
     */
    private static int getViewCenter(View v) {
        int left = v.getLeft();
        return left + (v.getWidth() / 2);
    }

    private void transformChild(ImageView child, Transformation t, int rotationAngle) {
        camera.save();
        final Matrix matrix = t.getMatrix();

        final int imageHeight = child.getLayoutParams().height;
        final int imageWidth = child.getLayoutParams().width;
        final int rotation = Math.abs(rotationAngle);
        camera.translate(0, 0, 100.0f);
        // As the angle of the view gets less, zoom in
        if (rotation < maxRotationAngle) {
            // Depth is the base 100 plus zoomAmount: at 0 degrees 100 - 120 gives -20, nearer the
            // camera and so larger; at 40 degrees 100 - 60 gives 40; from maxRotationAngle upward
            // the depth stays 100.
            float zoomAmount = (float) (maxZoom + (rotation * 1.5));
            camera.translate(0.0f, 0.0f, zoomAmount);
        }
        camera.rotateY(rotationAngle);
        camera.getMatrix(matrix);
        // Shifting to the image center before the camera matrix and back after it makes the turn
        // happen about the middle of the image rather than its corner.
        matrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
        matrix.postTranslate((imageWidth / 2), (imageHeight / 2));

        camera.restore();
    }

    private int getCenterOfCoverflow() {
        // Example: width 500 with padding 10 left and 20 right gives 470 / 2 + 10 = 245.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

        final int childCenter = getViewCenter(child);
        final int childWidth = child.getWidth();
        int rotationAngle = 0;

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        if (childCenter == coverflowCenter) {
            transformChild((ImageView) child, t, 0);

        } else {
            // The angle grows with the child's distance from center, measured in child widths:
            // center 240, child center 140 and width 100 give (100 / 100) * 60 = 60, and children
            // left of center get positive angles. Anything beyond maxRotationAngle is clamped to
            // it with its sign kept.
            rotationAngle = (int) (((float) (coverflowCenter - childCenter) / childWidth) * maxRotationAngle);
            if (Math.abs(rotationAngle) > maxRotationAngle) {
                rotationAngle = (rotationAngle < 0) ? -maxRotationAngle : maxRotationAngle;
            }
            transformChild((ImageView) child, t, rotationAngle);
        }

        // Returning true makes the Gallery apply t when drawing this child.
        return true;
    }

    public int getMaxRotationAngle() {
        return maxRotationAngle;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refreshed on every size change because it depends on the width and padding.
        coverflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setMaxRotationAngle(int maxRotationAngle) {
        this.maxRotationAngle = maxRotationAngle;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }
}
