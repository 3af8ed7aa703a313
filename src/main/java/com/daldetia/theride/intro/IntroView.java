/*
 * Inflates the introview layout into this LinearLayout when created from XML and keeps a reference
 * to its logo image; it exposes no other behavior.
 */
package com.daldetia.theride.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldetia.theride.R;

public class IntroView extends LinearLayout {
    private ImageView logo;

    public IntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View theView = inflater.inflate(R.layout.introview, this);
        logo = (ImageView)theView.findViewById(R.id.logo);
    }
}
