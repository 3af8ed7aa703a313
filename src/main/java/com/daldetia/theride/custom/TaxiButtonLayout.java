/*
 * Builds its three buttons in code in the constructor, so the XML element needs no children of its
 * own. addButton gives each button the same weight and light yellow fill. Callers fetch the
 * buttons through the getters to attach their actions.
 */
package com.daldetia.theride.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;

/**
 * The taxi bar under the map: Book Now, Book Later and Estimate side by side.
 */
public class TaxiButtonLayout extends LinearLayout {

    private Button bookNowButton;
    private Button bookLaterButton;
    private Button estimateButton;

    public TaxiButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Shows through the gaps between the buttons.
        setBackgroundColor(Theme.darkYellow());
        bookNowButton = addButton(context, R.string.book_now);
        bookLaterButton = addButton(context, R.string.book_later);
        estimateButton = addButton(context, R.string.estimate);
    }

    private Button addButton(Context context, int textRes) {
        Button button = new Button(context);
        button.setText(textRes);
        button.setBackgroundColor(Theme.lightYellow());
        button.setTextColor(Theme.textColor());
        // Width 0 with weight 1 gives each of the three buttons an equal share of the row, less
        // the gaps.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // A two pixel gap between the buttons.
        if (getChildCount() > 0) {
            // The first button gets no margin, so only the two inner gaps show the dark yellow
            // background. The margin is in raw pixels, so the gap does not scale with screen
            // density.
            params.leftMargin = 2;
        }
        addView(button, params);
        return button;
    }

    public Button getBookNowButton() {
        return bookNowButton;
    }

    public Button getBookLaterButton() {
        return bookLaterButton;
    }

    public Button getEstimateButton() {
        return estimateButton;
    }
}
