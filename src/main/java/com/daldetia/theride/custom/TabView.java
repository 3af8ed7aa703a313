/*
 * A TextView whose text and colours follow from three flags: taxi, active and transitPlus. Every
 * mutator changes a flag and then calls updateTab to repaint. Callers choose the kind once with
 * createTaxiTab or createTransitTab, then change state with setActive and enableTransitPlus.
 */
package com.daldetia.theride.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;

/**
 * One of the two tabs above the map, taxi or transit. The active tab is filled with its colour;
 * the inactive one shows a light background with grey text. The transit tab is green, or blue
 * with the label Transit+ once transit plus is enabled.
 */
public class TabView extends TextView {

    private boolean taxi;
    private boolean active;
    private boolean transitPlus;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizing in scaled pixels makes the label follow the user's font size setting.
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    public void createTaxiTab(boolean active) {
        taxi = true;
        // Creating either tab resets transit plus, so enableTransitPlus must be called again after
        // a re-create.
        transitPlus = false;
        this.active = active;
        updateTab();
    }

    public void createTransitTab(boolean active) {
        taxi = false;
        transitPlus = false;
        this.active = active;
        updateTab();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        updateTab();
    }

    public boolean isTransitPlus() {
        return transitPlus;
    }

    /**
     * This changes nothing visible on a taxi tab, because updateTab checks taxi first; the flag is
     * still stored and returned by isTransitPlus.
     */
    public void enableTransitPlus(boolean transitPlus) {
        this.transitPlus = transitPlus;
        updateTab();
    }

    /**
     * taxi wins over transitPlus. Active green and blue tabs get white text, active taxi tabs get
     * textColor, and every inactive tab uses lightTextColor.
     */
    private void updateTab() {
        if (taxi) {
            setText(R.string.taxi);
            if (active) {
                setBackgroundColor(Theme.darkYellow());
                setTextColor(Theme.textColor());
            } else {
                setBackgroundColor(Theme.ultraLightYellow());
                setTextColor(Theme.lightTextColor());
            }
        } else if (transitPlus) {
            setText(R.string.transit_plus);
            if (active) {
                setBackgroundColor(Theme.darkBlueColor());
                setTextColor(Color.WHITE);
            } else {
                setBackgroundColor(Theme.lightBlueColor());
                setTextColor(Theme.lightTextColor());
            }
        } else {
            setText(R.string.Transit);
            if (active) {
                setBackgroundColor(Theme.darkGreenColor());
                setTextColor(Color.WHITE);
            } else {
                setBackgroundColor(Theme.lightGreenColor());
                setTextColor(Theme.lightTextColor());
            }
        }
    }
}
