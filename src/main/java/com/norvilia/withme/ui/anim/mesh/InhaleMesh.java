package com.norvilia.withme.ui.anim.mesh;

/**
 * Mesh that narrows a bitmap toward an inhale point: along the inhale direction each row (or
 * column) is squeezed toward the point in proportion to its distance from it, so the bitmap
 * becomes a funnel ending at the point.
 */
public class InhaleMesh extends Mesh {

    public enum InhaleDir {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    private float bitmapWidth;
    private float bitmapHeight;
    private float inhaleX;
    private float inhaleY;
    private InhaleDir inhaleDir = InhaleDir.UP;

    public InhaleMesh(int width, int height) {
        super(width, height);
    }

    public void setBitmapSize(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
    }

    public void setInhaleDir(InhaleDir inhaleDir) {
        this.inhaleDir = inhaleDir;
    }

    public void setInhalePoint(float x, float y) {
        inhaleX = x;
        inhaleY = y;
    }

    /**
     * Lays the vertices over a w x h bitmap, squeezed toward the inhale point.
     */
    public void buildMeshes(float w, float h) {
        bitmapWidth = w;
        bitmapHeight = h;
        boolean vertical = inhaleDir == InhaleDir.UP || inhaleDir == InhaleDir.DOWN;
        // The edge of the bitmap farthest from the point keeps its full size
        float far = vertical
                ? Math.max(Math.abs(inhaleY), Math.abs(bitmapHeight - inhaleY))
                : Math.max(Math.abs(inhaleX), Math.abs(bitmapWidth - inhaleX));
        for (int i = 0; i <= height; i++) {
            float y = bitmapHeight * i / height;
            for (int j = 0; j <= width; j++) {
                float x = bitmapWidth * j / width;
                int k = (i * (width + 1) + j) * 2;
                if (far <= 0) {
                    vertices[k] = x;
                    vertices[k + 1] = y;
                } else if (vertical) {
                    float f = Math.abs(y - inhaleY) / far;
                    vertices[k] = inhaleX + (x - inhaleX) * f;
                    vertices[k + 1] = y;
                } else {
                    float f = Math.abs(x - inhaleX) / far;
                    vertices[k] = x;
                    vertices[k + 1] = inhaleY + (y - inhaleY) * f;
                }
            }
        }
    }
}
