package com.daldetia.theride.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;

/**
 * The transit bar under the map: Map Route and Estimate side by side. The map route button is
 * green; MapViewFragment turns it blue for transit plus.
 */
public class TransitButtonLayout extends LinearLayout {

    private Button mapRouteButton;
    private Button estimateButton;

    public TransitButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mapRouteButton = addButton(context, R.string.map_route, Theme.darkGreenColor());
        estimateButton = addButton(context, R.string.estimate, Theme.menuButtonColor());
    }

    private Button addButton(Context context, int textRes, int backgroundColor) {
        Button button = new Button(context);
        button.setText(textRes);
        button.setBackgroundColor(backgroundColor);
        button.setTextColor(Color.WHITE);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        addView(button, params);
        return button;
    }

    public Button getMapRouteButton() {
        return mapRouteButton;
    }

    public Button getEstimateButton() {
        return estimateButton;
    }
}
