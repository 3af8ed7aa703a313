/*
 * Callback that receives a CustomEditText and its text when the keyboard reports a back press.
 */
package com.daldetia.theride.custom;

public interface EditTextImeBackListener {

    public abstract void onImeBack(CustomEditText editText, String text);

}
