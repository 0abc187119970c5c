package com.norvilia.withme.ui.anim.mesh;

/**
 * Abstract base type with no members. InhaleMesh extends it.
 */
public abstract class Mesh {

}
