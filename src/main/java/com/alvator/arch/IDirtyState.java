/*
 * Tracks unsaved changes and notifies registered listeners whenever the dirty flag is set.
 */
package com.alvator.arch;

public interface IDirtyState
{
    boolean isDirty();

    void setDirty(boolean dirty);

    void addDirtyListener(Listener l);

    void removeDirtyListener(Listener l);

    interface Listener
    {
        void dirtyStateChanged(IDirtyState source);
    }
}
