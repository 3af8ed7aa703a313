/*
 * Lets a screen react when the keyboard is closed with Back. onKeyPreIme sees the key before the
 * input method consumes it and reports the field and its current text.
 */
package com.daldetia.theride.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports, through its EditTextImeBackListener, when the keyboard is dismissed
 * with the Back key.
 */
public class CustomEditText extends EditText {

    private EditTextImeBackListener imeBackListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one Back press gives one call. The event still goes
        // on to super, so the keyboard closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (imeBackListener != null) {
                imeBackListener.onImeBack(this, this.getText().toString());
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        imeBackListener = listener;
    }
}
