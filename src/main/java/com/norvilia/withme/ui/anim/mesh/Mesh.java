/*
 * Holds the vertex grid that mesh subclasses such as InhaleMesh fill by writing into the protected
 * array. Callers read the grid either as raw vertices or as Path lines for drawing.
 */
package com.norvilia.withme.ui.anim.mesh;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * A width x height grid of cells for Canvas.drawBitmapMesh: (width + 1) * (height + 1) vertices,
 * x and y interleaved, row by row.
 */
public abstract class Mesh {

    protected final int width;
    protected final int height;
    /**
     * Vertex (row i, column j) starts at index (i * (width + 1) + j) * 2. A 4 x 2 mesh has 30
     * floats, and row 1, column 2 sits at indices 14 (x) and 15 (y).
     */
    protected final float[] vertices;

    public Mesh(int width, int height) {
        this.width = width;
        this.height = height;
        vertices = new float[(width + 1) * (height + 1) * 2];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float[] getVertices() {
        // Returns the backing array itself, so later writes by the mesh show up in it.
        return vertices;
    }

    /**
     * The grid lines through the vertices, row lines then column lines.
     */
    public List<Path> getPaths() {
        // A 4 x 2 mesh yields 3 row paths followed by 5 column paths.
        List<Path> paths = new ArrayList<>();
        for (int i = 0; i <= height; i++) {
            Path path = new Path();
            for (int j = 0; j <= width; j++) {
                int k = (i * (width + 1) + j) * 2;
                if (j == 0) {
                    path.moveTo(vertices[k], vertices[k + 1]);
                } else {
                    path.lineTo(vertices[k], vertices[k + 1]);
                }
            }
            paths.add(path);
        }
        for (int j = 0; j <= width; j++) {
            Path path = new Path();
            for (int i = 0; i <= height; i++) {
                int k = (i * (width + 1) + j) * 2;
                if (i == 0) {
                    path.moveTo(vertices[k], vertices[k + 1]);
                } else {
                    path.lineTo(vertices[k], vertices[k + 1]);
                }
            }
            paths.add(path);
        }
        return paths;
    }
}
