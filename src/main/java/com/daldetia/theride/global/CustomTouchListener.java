/*
 * Single-method callback interface for reporting a custom touch with no arguments.
 */
package com.daldetia.theride.global;

public interface CustomTouchListener {
    void onCustomTouch();
}
