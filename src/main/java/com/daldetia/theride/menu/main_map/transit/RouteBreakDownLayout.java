/*
 * Builds a vertical list of RouteBreakDownCell rows that walk through a Route from start to end.
 * The constructors inflate the layout and call drawBreakdown once, so the route has to be assigned
 * before init runs. Rows go in a fixed order. First comes a starting-point cell with the route's
 * departure time. Then each Direction adds one cell (walking, or no transit details) or three
 * cells (departure stop, the ride, arrival stop). Last comes an ending-point cell with the route's
 * arrival time.
 */
package com.daldetia.theride.menu.main_map.transit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daldetia.theride.R;
import com.daldetia.theride.global.GlobalUtilities;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.models.transit.Direction;
import com.daldetia.theride.models.transit.Route;

import org.json.JSONException;

public class RouteBreakDownLayout extends LinearLayout {

    private Context mContext;
    private Route currentRoute;
    private View currentView;
    private LinearLayout linearLayout;


    /**
     * Only stores the route; cells are built from init, so rows already drawn stay as they are
     * until a new layout is created.
     */
    public void setCurrentRoute(Route currentRoute) {
        this.currentRoute = currentRoute;
    }

    /**
     * Inflating with this as root attaches routebreakdown_layout to this view; the inner breakdown
     * container is emptied so it holds only the cells drawn below.
     */
    private void init(final Context context) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentView = inflater.inflate(R.layout.routebreakdown_layout, this);
        linearLayout = (LinearLayout) currentView.findViewById(R.id.breakdown);
        linearLayout.removeAllViews();
        drawBreakdown();
    }

    public RouteBreakDownLayout(Context context, Route aCurrentRoute) {
        super(context);
        // Assigned before init because drawBreakdown reads the route immediately.
        this.currentRoute = aCurrentRoute;
        init(context);
    }

    public RouteBreakDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RouteBreakDownLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void drawBreakdown() {
        int i = 0;
        linearLayout.removeAllViews();
        linearLayout.invalidate();
        int color;
        // The transit theme tints departure-stop cells light green; every other theme uses light
        // blue.
        if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransit)) {
            color = Theme.lightGreenColor();
        } else {
            color = Theme.lightBlueColor();
        }
        RouteBreakDownCell routeBreakDownCell = new RouteBreakDownCell(this.mContext);
        routeBreakDownCell.setTimeIconAndDescriptions(currentRoute.getDepatureTime(), R.drawable.transit_current_location_pin, mContext.getResources().getString(R.string.starting_point), "");
        // The separator is hidden but keeps its space.
        routeBreakDownCell.getSeperateView().setVisibility(View.INVISIBLE);
        routeBreakDownCell.setBackgroundColor(Color.WHITE);
        linearLayout.addView(routeBreakDownCell);
        Color.parseColor("#BFDD9E");
        for (Direction aDirection : this.currentRoute.getDirections()) {
            // Grey is kept when the direction's route colour is empty; a non-empty colour goes
            // through Color.parseColor, which throws IllegalArgumentException on a string it does
            // not recognise.
            int backgroundColor = Color.parseColor("#C9C9C9");
            if (aDirection.getRouteColour().length() > 0) {
                backgroundColor = Color.parseColor(aDirection.getRouteColour());
            }
            // A walking step, or any step without transit details, becomes a single row with its
            // mode icon, HTML text and duration; continue skips the three-row transit layout.
            if (aDirection.getTravelMode().equals("WALKING") || aDirection.getTransitDetails() == null) {
                int drawableTravelImage = GlobalUtilities.getTravelModeImage(aDirection.getTravelMode());
                RouteBreakDownCell routeBreakDown = new RouteBreakDownCell(this.mContext);
                routeBreakDown.setTitleIconAndDescriptions(drawableTravelImage, aDirection.getHtmlStr(), aDirection.getDuration());
                linearLayout.addView(routeBreakDown);
                continue;
            } else {
                String stopName = null;
                // A missing departure_stop object or name key is caught and logged, leaving
                // stopName null for the cell.
                try {
                    stopName = aDirection.getTransitDetails().getJSONObject("departure_stop").getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RouteBreakDownCell firstRouteBreakDown = new RouteBreakDownCell(this.mContext);
                firstRouteBreakDown.setBackgroundColor(color);
                // The departure row carries the step's departure time and the themed tint; no
                // background is set on the arrival row built below.
                firstRouteBreakDown.setTimeIconAndDescriptions(aDirection.getDepartureTime(), R.drawable.transit_location_pin, stopName, "");
                linearLayout.addView(firstRouteBreakDown);
                i++;
                int driveDrawable = GlobalUtilities.getTravelModeImage(aDirection.getTravelMode());
                RouteBreakDownCell routeBreakDown = new RouteBreakDownCell(this.mContext);
                routeBreakDown.setTitleIconAndDescriptions(driveDrawable, aDirection.getHtmlStr(), aDirection.getDuration());
                linearLayout.addView(routeBreakDown);
                i++;
                String arrivalStopName = null;
                try {
                    arrivalStopName = aDirection.getTransitDetails().getJSONObject("arrival_stop").getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RouteBreakDownCell secondRouteBreakDown = new RouteBreakDownCell(this.mContext);
                secondRouteBreakDown.setTimeIconAndDescriptions(aDirection.getArrivalTime(), R.drawable.transit_location_pin, arrivalStopName, "");
                linearLayout.addView(secondRouteBreakDown);
                i++;
            }
            i++;
        }
        // Like the starting cell, the closing cell hides its separator; e.g., a route with one
        // walking step and one bus step yields 1 + 1 + 3 + 1 = 6 cells.
        RouteBreakDownCell endingRouteBreakDown = new RouteBreakDownCell(this.mContext);
        endingRouteBreakDown.setTimeIconAndDescriptions(currentRoute.getArrivalTime(), R.drawable.transit_end_location_pin, mContext.getResources().getString(R.string.ending_point), "");
        endingRouteBreakDown.getSeperateView().setVisibility(View.INVISIBLE);
        linearLayout.addView(endingRouteBreakDown);
    }
}
