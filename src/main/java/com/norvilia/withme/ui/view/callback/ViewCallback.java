/*
 * Base callback whose four hooks each answer false until a subclass overrides the ones it needs.
 */
package com.norvilia.withme.ui.view.callback;

public abstract class ViewCallback
{
    public boolean isEnabled()
    {
        return false;
    }

    public boolean isLocked()
    {
        return false;
    }

    public boolean canScrollTo(int pos)
    {
        return false;
    }

    public boolean isAnimating()
    {
        return false;
    }
}
