package com.norvilia.withme.ui.anim.mesh;

/**
 * Declares only the InhaleDir enum, with four directions. It adds no members beyond those of Mesh.
 */
public class InhaleMesh extends Mesh {

    public enum InhaleDir {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }
}
