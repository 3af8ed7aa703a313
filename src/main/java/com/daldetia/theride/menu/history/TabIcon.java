/*
 * Builds a tab view from either left_tab_layout or right_tab_layout and exposes its name label.
 */
package com.daldetia.theride.menu.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;

public class TabIcon extends RelativeLayout {
    //icon name label
    private TextView tabName;
    //inflated tab view
    private View tabIcon;

    /**
     * Inflates nothing and leaves tabName null, so setTabName throws a NullPointerException on an
     * instance built this way.
     */
    public TabIcon(final Context context) {
        super(context);
    }

    /**
     * The boolean picks the layout: true uses left_tab_layout and false uses right_tab_layout.
     */
    public TabIcon(final Context context, final AttributeSet attrs, final boolean leftTab) {
        super(context, attrs);
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (leftTab) {
            // Inflating with this as root attaches the layout's contents and returns this, so
            // tabIcon refers to this view itself.
            this.tabIcon = layoutInflater.inflate(R.layout.left_tab_layout, this);
        } else {
            this.tabIcon = layoutInflater.inflate(R.layout.right_tab_layout, this);
        }
        this.tabName = (TextView) tabIcon.findViewById(R.id.icon_name);
        Theme.lightFont(tabName, R.id.icon_name);
    }

    public TabIcon(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextView getTabName() {
        return tabName;
    }

    public void setTabName(final String tabName) {
        this.tabName.setText(tabName);
    }

    public View getTabIcon() {
        return tabIcon;
    }

    /**
     * Only replaces the stored reference; the views already attached to this layout stay as they
     * are.
     */
    public void setTabIcon(final View tabIcon) {
        this.tabIcon = tabIcon;
    }
}
