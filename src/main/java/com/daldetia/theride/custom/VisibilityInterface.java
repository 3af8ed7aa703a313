package com.daldetia.theride.custom;

/**
 * Called by a view whenever its visibility is set.
 */
public interface VisibilityInterface {
    void onVisible();
}
