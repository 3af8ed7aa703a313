/*
 * Shows a selected Route as a panel that rests at the bottom with only its header showing and
 * slides up to reveal a step-by-step breakdown. The view starts invisible. Making it VISIBLE
 * through setVisibility rebuilds the header text, the mode-icon strip and a fresh
 * RouteBreakDownLayout from currentRoute, then slides the panel down. The arrow button chooses
 * slideUp or slideDown from the isAtTop flag, and the breakdown becomes visible only when the
 * upward slide ends. updateCurrentRoute just stores the route, which takes effect on the next
 * VISIBLE call.
 */
package com.daldetia.theride.menu.main_map.transit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.custom.VisibilityInterface;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.models.transit.Route;

public class SelectedRouteView extends RelativeLayout {
    private RelativeLayout selectedRouteLayout;
    private Context mContext;
    private View convertView;
    private TextView timeLabel;
    private TextView etaLabel;
    private TextView routeVia;
    private RelativeLayout containerRelativeLayout;
    private LinearLayout container;
    private LinearLayout routeBreakDown;
    private Route currentRoute;
    private ImageButton arrowButton;
    /**
     * Set when a slide is started, not when its animation ends, so the arrow reads the target
     * position even mid-animation.
     */
    private boolean isAtTop;
    private RouteBreakDownLayout routeBreakDownLayout;
    private VisibilityInterface visibilityInterface;

    public void setVisibilityInterface(VisibilityInterface visibilityInterface) {
        this.visibilityInterface = visibilityInterface;
    }

    private void init(final Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.selected_route_layout, this);
        // Goes through the overridden setVisibility, which skips updateUI for INVISIBLE;
        // visibilityInterface cannot be set yet, so no listener fires here.
        setVisibility(View.INVISIBLE);
        isAtTop = false;
        containerRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.containerRelativeLayout);
        selectedRouteLayout = (RelativeLayout) convertView.findViewById(R.id.selected_route_layout);
        container = (LinearLayout) convertView.findViewById(R.id.container);
        routeBreakDown = (LinearLayout) convertView.findViewById(R.id.route_breakdown);
        timeLabel = (TextView) convertView.findViewById(R.id.time_label);
        routeVia = (TextView) convertView.findViewById(R.id.via_label);
        etaLabel = (TextView) convertView.findViewById(R.id.eta_label);
        arrowButton = (ImageButton) convertView.findViewById(R.id.arrow_up);
        arrowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAtTop) {
                    slideDown(false);
                } else {
                    slideUp();
                }
            }
        });
        // Font helpers are skipped in the layout editor.
        if (!this.isInEditMode()) {
            Theme.lightFont(convertView, R.id.time_label);
            Theme.regularFont(convertView, R.id.eta_label);
            Theme.lightFont(convertView, R.id.route_extra);

        }
    }

    private void updateUI() {
        // E.g., departure "8:05" and arrival "8:40" give "8:05 - 8:40", with the duration shown in
        // parentheses on the ETA label.
        String timeLabelStr = currentRoute.getDepatureTime() + " - " + currentRoute.getArrivalTime();
        timeLabel.setText(timeLabelStr);
        etaLabel.setText("(" + currentRoute.getDuration() + ")");
        routeBreakDown.removeAllViews();
        drawRouteBreakdown(routeBreakDown, currentRoute.getRouteString(), routeVia);
        // The previous breakdown's cells are cleared. A new breakdown is built for currentRoute,
        // kept hidden until slideUp completes, and placed below the header.
        if(routeBreakDownLayout!=null)
            routeBreakDownLayout.removeAllViews();
        routeBreakDownLayout = new RouteBreakDownLayout(mContext, currentRoute);
        routeBreakDownLayout.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.selected_route_layout);
        routeBreakDownLayout.setLayoutParams(layoutParams);
        container.addView(routeBreakDownLayout);
        // Each VISIBLE call ends with the panel collapsed to its header, whatever position it was
        // in.
        slideDown(true);
        // Only the two transit themes recolour the ETA and the background; other themes keep the
        // previous colours.
        if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransit)) {
            etaLabel.setTextColor(Theme.darkGreenColor());
            containerRelativeLayout.setBackgroundColor(Theme.lightGreenColor());
        } else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransitPlus)) {
            etaLabel.setTextColor(Theme.darkBlueColor());
            containerRelativeLayout.setBackgroundColor(Theme.lightBlueColor());
        }
    }

    public void updateCurrentRoute(Route aRoute) {
        this.currentRoute = aRoute;
    }

    /**
     * Any visibility change, not only VISIBLE, notifies visibilityInterface after the view's own
     * state is updated.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            updateUI();
        }
        if(this.visibilityInterface != null) {
            this.visibilityInterface.onVisible();
        }
    }

    public SelectedRouteView(Context context, Route aRoute) {
        super(context);
        this.currentRoute = aRoute;
        init(context);
    }

    public SelectedRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectedRouteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void slideUp() {
        // Moving up by the header's own Y offset brings the header to the top of the view and
        // exposes the area beneath it.
        convertView.animate().translationY(-selectedRouteLayout.getY()).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                convertView.clearAnimation();
                arrowButton.setImageResource(R.drawable.transit_symbol_down_arrow);
                // The breakdown is shown only at the end of the slide, so it does not appear while
                // the panel is still moving up.
                routeBreakDownLayout.setVisibility(View.VISIBLE);
            }
        }).start();
        isAtTop = true;
    }

    public void slideDown(boolean isFirst) {
        // Shifts the whole view down by everything except the header; e.g., a 900 px view with a
        // 150 px header moves 750 px, leaving the header visible at the bottom. Before layout both
        // heights are 0, so the shift is 0.
        float yToMove = convertView.getHeight() - selectedRouteLayout.getHeight();
        convertView.animate().translationY(yToMove).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                convertView.clearAnimation();
                arrowButton.setImageResource(R.drawable.transit_symbol_up_arrow);
            }
        }).start();
        isAtTop = false;
    }

    private void drawRouteBreakdown(LinearLayout layout, String stringSteps, TextView viaLabel) {
        // Modes arrive as one string separated by "|", escaped because split takes a regular
        // expression; e.g., "WALKING|BUS|WALKING" draws walk, arrow, bus, arrow, walk.
        String[] steps = stringSteps.split("\\|");
        String prominentStepString = "Transit";
        layout.removeAllViews();
        layout.invalidate();
        for (int i = 0; i < steps.length; i++) {
            String mode = steps[i];
            // The last non-walking mode, lowercased, fills the via label; for the example above
            // that is "bus", and an all-walking route keeps "Transit".
            if (!mode.equals("WALKING")) {
                prominentStepString = mode.toLowerCase();
            }
            final ImageView modeIcon = new ImageView(this.mContext);
            modeIcon.setPadding(5, 5, 5, 5);
            if (mode.equals("WALKING")) {
                modeIcon.setImageResource(R.drawable.transit_symbol_walk);
            } else if (mode.equals("BUS")) {
                modeIcon.setImageResource(R.drawable.transit_symbol_bus);
            } else if (mode.equals("LIGHTRAIL")) {
                modeIcon.setImageResource(R.drawable.transit_symbol_streetcar);
            } else if (mode.equals("SUBWAY")) {
                modeIcon.setImageResource(R.drawable.transit_symbol_subway);
            } else if (mode.equals("DRIVING")) {
                modeIcon.setImageResource(R.drawable.transit_symbol_car);
            } else if (mode.equals("TRAIN")) {
                modeIcon.setImageResource(R.drawable.transit_symbol_train);
            }
            // A mode matching none of the branches still adds an ImageView, just without an image.
            layout.addView(modeIcon);
            // Arrows go only between icons, so n steps give n icons and n − 1 arrows.
            if (i != steps.length - 1) {
                ImageView arrowIcon = new ImageView(this.mContext);
                arrowIcon.setPadding(5, 5, 5, 5);
                arrowIcon.setImageResource(R.drawable.transit_symbol_right_arrow);
                layout.addView(arrowIcon);
            }
        }
        String viaString = String.format(mContext.getResources().getString(R.string.via), prominentStepString);
        viaLabel.setText(viaString);
    }

    public boolean isAtTop() {
        return isAtTop;
    }

    public void setIsAtTop(boolean isAtTop) {
        this.isAtTop = isAtTop;
    }

    public ImageButton getArrowButton() {
        return this.arrowButton;
    }
}
