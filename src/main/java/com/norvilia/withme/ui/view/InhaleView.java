/*
 * Shows a bitmap warped by a 40-by-40 InhaleMesh toward an inhale point, and also offers a plain
 * scale-and-fade animation. initMesh loads the bitmap and creates the mesh at construction.
 * onSizeChanged and setInhaleDir place the bitmap with forwardMatrix, hand the mesh an inhale
 * point in bitmap coordinates, and call buildMeshes with the bitmap size. onDraw applies the same
 * matrix and draws the bitmap through the mesh vertices. Because bitmap, mesh and matrix are
 * shared state, a new bitmap needs a later setInhaleDir or size change before buildMeshes runs for
 * it.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.norvilia.withme.R;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.ui.anim.mesh.InhaleMesh;

public class InhaleView extends WMImageView {

    /**
     * Places the bitmap within the view; onDraw concatenates it, so mesh vertices are bitmap
     * coordinates shifted by this translation.
     */
    private final Matrix       forwardMatrix = new Matrix();
    private final Matrix       inverseMatrix = new Matrix();

    private boolean            debug         = false;
    private boolean            reverse       = false;

    private Paint              paint         = new Paint();

    private InhaleMesh         mesh          = null;
    private Bitmap             bitmap;
    /**
     * Latest inhale point in bitmap coordinates, kept alongside the copy handed to the mesh.
     */
    private float[]            touchPoint;

    private boolean            active        = false;

    private int                bitmapResId   = R.drawable.active_cover;

    public InhaleView(Context context) {
        this(context, null);
    }

    public InhaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InhaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMesh();
        touchPoint = new float[] {
                0, 0
        };
    }

    private void moveMesh(float evX, float evY) {
        // Both callers pass the bitmap width and height here.
        mesh.buildMeshes(evX, evY);
    }

    private void setTouchPoint(float evX, float evY) {
        touchPoint[0] = evX;
        touchPoint[1] = evY;
        mesh.setInhalePoint(evX, evY);
    }

    private void initMesh() {
        this.setFocusable(true);
        bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
        // The mesh is sized from the decoded bitmap, so the decode must have produced a bitmap
        // before this point.
        mesh = new InhaleMesh(40, 40);
        mesh.setBitmapSize(bitmap.getWidth(), bitmap.getHeight());
        mesh.setInhaleDir(InhaleMesh.InhaleDir.UP);
    }


    public boolean animateInhale(boolean reverse, Animation.AnimationListener animationListener) {
        // A call made while an earlier animation is still running is refused with false, so the
        // two directions never overlap.
        if ( getAnimation() != null && ! getAnimation().hasEnded()) {
            return false;
        }
        this.reverse = reverse;
        if ( !reverse) {
            AnimationSet animationSet = new AnimationSet(true);
            // Shrinks to half size about the view's center and fades to half opacity over 300 ms;
            // the reverse branch plays the exact opposite.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(300);
            animationSet.setAnimationListener(animationListener);
            this.startAnimation(animationSet);
        } else {
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(300);
            animationSet.setAnimationListener(animationListener);
            this.startAnimation(animationSet);
        }
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        canvas.concat(forwardMatrix);
        // The mesh width and height are grid cell counts, so drawBitmapMesh reads (width + 1) *
        // (height + 1) vertex pairs, starting at offset 0, with no per-vertex colors.
        canvas.drawBitmapMesh(bitmap, mesh.getWidth(), mesh.getHeight(), mesh.getVertices(), 0, null, 0, paint);

        if (debug) {
            // Draw the vertices
            canvas.drawPoints(mesh.getVertices(), paint);

            // Draw the grid
            paint.setColor(0xff0000ff);
            // The points above use whatever color paint already has, so the first debug frame
            // draws them in the default color and later frames in blue, since color and stroke
            // style persist on paint.
            paint.setStyle(Paint.Style.STROKE);
            for (Path p : mesh.getPaths()) {
                canvas.drawPath(p, paint);
            }
        }

    }

    // When the view size is set, position the bitmap and rebuild the mesh
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float sx = bitmap.getWidth();
        float sy = bitmap.getHeight();

        // The bitmap starts 10 px in from the top-left. The inhale point (w - 100, h - 100) is
        // taken as bitmap coordinates, so on screen it lands at (w - 90, h - 90).
        forwardMatrix.setTranslate(10, 10);
        forwardMatrix.invert(inverseMatrix);
        setTouchPoint(w - 100, h - 100);
        moveMesh(sx, sy);
    }

    public void setBitmapResource(int resId) {
        bitmapResId = resId;
        // The old bitmap is recycled only if it hasn't been already; either way the field is
        // replaced by the new decode.
        if ( !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
        // The fresh mesh restarts with direction UP and gets no inhale point or buildMeshes call
        // here; setInhaleDir or the next size change supplies both.
        mesh = new InhaleMesh(40, 40);
        mesh.setBitmapSize(bitmap.getWidth(), bitmap.getHeight());
        mesh.setInhaleDir(InhaleMesh.InhaleDir.UP);
    }

    public void setInhaleDir(InhaleMesh.InhaleDir dir) {
        mesh.setInhaleDir(dir);
        float sx = bitmap.getWidth();
        float sy = bitmap.getHeight();

        // getWidth and getHeight are 0 before layout, so the placement below is only meaningful on
        // a measured view.
        float tx = 10;
        float ty = 10;
        float evX = 0;
        float evY = 0;
        forwardMatrix.reset();

        // Each case puts the bitmap against the edge opposite the direction, 20 px in, and the
        // inhale point 10 px inside the named edge, in bitmap coordinates. Example UP: a view 800
        // high and a bitmap 300 high give ty = 480, and evY = 10 - 480 = -470, which is screen y
        // 10.
        switch (dir) {
            case LEFT:
                tx = getWidth() - sx - 20;
                evX = 10 - tx;
                evY = sy / 2;
                break;

            case RIGHT:
                tx = 10;
                evX = getWidth() - 20;
                evY = sy / 2;
                break;

            case DOWN:
                ty = 10;
                evX = sx / 2;
                evY = getHeight() - 20;
                break;

            case UP:
                ty = getHeight() - sy - 20;
                evX = sx / 2;
                evY = 10 - ty;
                break;
        }
        forwardMatrix.setTranslate(tx, ty);
        forwardMatrix.invert(inverseMatrix);
        setTouchPoint(evX, evY);
        moveMesh(sx, sy);
        invalidate();
    }

    public void setIsDebug(boolean debug) {
        this.debug = debug;
    }
}
