/*
 * Displays a stop's available routes as an overlay. setCurrentStop stores the stop, shows a loader
 * and requests its stop times. When the reply is HTTP 200 with a non-empty array, the times are
 * merged into the stop and the view is made VISIBLE. The overridden setVisibility then logs an
 * analytics event and fills the station name, the heading and a StationAdapter list from the
 * stop's routes. A touch on the surrounding layout calls customTouchListener and hides the view.
 */
package com.daldetia.theride.menu.main_map.transit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.custom.VisibilityInterface;
import com.daldetia.theride.global.AnalyticsManager;
import com.daldetia.theride.global.CustomTouchListener;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.models.transit.Stop;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;

public class StationView extends FrameLayout {

    private View currentView;
    private Context context;
    private ListView routeListView;
    private StationAdapter stationAdapter;
    private TextView stationName;
    private TextView availableRoutes;
    private Stop currentStop;
    private LinearLayout layout;
    private VisibilityInterface visibilityInterface;
    private CustomTouchListener customTouchListener;

    public void setCustomTouchListener(CustomTouchListener customTouchListener) {
        this.customTouchListener = customTouchListener;
    }

    public void setVisibilityInterface(VisibilityInterface visibilityInterface) {
        this.visibilityInterface = visibilityInterface;
    }

    public void setCurrentStop(final Stop currentStop) {
        // Stored before the request so setVisibility can read it when the response arrives; a
        // reply that is not 200 or is empty leaves the view unchanged.
        this.currentStop = currentStop;
        ViewStackManager.showBasicLoader(this.context);
        APIManager.getInstance().getStopTimeRequest(currentStop.getTransitAgency(), currentStop.getRouteID(), new TheRideJsonResponseHandler(this.context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The loader is dismissed on each success callback before the status and length
                // are checked.
                ViewStackManager.dismissBasicLoader();
                if (statusCode == HttpURLConnection.HTTP_OK && response.length() > 0) {
                    currentStop.updateStopWithTimes(response);
                    setVisibility(VISIBLE);
                    invalidate();
                }
            }
        });
    }

    private void init(final Context tempContext) {
        context = tempContext;
        LayoutInflater inflater = (LayoutInflater) tempContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentView = inflater.inflate(R.layout.transit_stations_layout, this);
        layout = (LinearLayout) currentView.findViewById(R.id.layout);
        (currentView.findViewById(R.id.full_station_layout)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // v is the full-station layout the listener is attached to. When it is not the
                // inner layout, the touch notifies customTouchListener and hides the view, so
                // customTouchListener must be set before the first touch. Returning false lets
                // other handlers see the event.
                if (!v.equals(layout)) {
                    customTouchListener.onCustomTouch();
                    setVisibility(GONE);
                }
                return false;
            }
        });
        stationName = (TextView) currentView.findViewById(R.id.station_name);
        availableRoutes = (TextView) currentView.findViewById(R.id.available_route);
        routeListView = (ListView) currentView.findViewById(R.id.listView);
        // Font helpers are skipped in the layout editor.
        if (!this.isInEditMode()) {
            Theme.regularFont(currentView, R.id.available_route);
            Theme.regularFont(currentView, R.id.dismiss_button);
            Theme.lightFont(currentView, R.id.station_name);
        }
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // A stop must already be set, since every read below goes through currentStop.
        if (visibility == View.VISIBLE) {
            HashMap<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("Route_Name", this.currentStop.getRouteName());
            eventParams.put("Number_of_Routes", String.valueOf(this.currentStop.getRoutes().size()));
            // One event per VISIBLE call carries the stop's name and its route count as a string,
            // e.g., "3" for three routes.
            AnalyticsManager.getInstance().trackEvent("Transit_Stop_Selected", eventParams);
            stationName.setText(this.currentStop.getRouteName());
            String infoAvailableRoutes = null;
            // With no routes, a message replaces the list and the list is made invisible until a
            // stop with routes is shown.
            if (this.currentStop.getRoutes().size() > 0) {
                infoAvailableRoutes = context.getResources().getString(R.string.available_routes);
                availableRoutes.setText(infoAvailableRoutes);
                // A new adapter is built on each display, and its constructor sorts the stop's own
                // route list in place.
                stationAdapter = new StationAdapter(context, this.currentStop.getRoutes());
                routeListView.setAdapter(stationAdapter);
                routeListView.setVisibility(VISIBLE);
                stationAdapter.notifyDataSetChanged();
            } else {
                infoAvailableRoutes = context.getResources().getString(R.string.no_routes_available_at_this_time);
                availableRoutes.setText(infoAvailableRoutes);
                routeListView.setVisibility(INVISIBLE);
            }
            // Only the two transit themes set the heading colour and the paper background; other
            // themes keep what the layout already had.
            if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransit)) {
                availableRoutes.setTextColor(Theme.darkGreenColor());
                layout.setBackgroundResource(R.drawable.transit_paper_background);
            } else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransitPlus)) {
                availableRoutes.setTextColor(Theme.darkBlueColor());
                layout.setBackgroundResource(R.drawable.transit_plus_paper_background);
            }
        }
        // onVisible fires on every visibility change, including GONE after a touch on the
        // surrounding layout.
        if (this.visibilityInterface != null) {
            this.visibilityInterface.onVisible();
        }
    }

    public StationView(Context context) {
        super(context);
        init(context);
    }

    public StationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
}
