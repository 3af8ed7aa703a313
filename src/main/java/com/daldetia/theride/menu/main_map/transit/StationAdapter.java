/*
 * Supplies list rows for a stop's stations, sorted by Station's natural order when the adapter is
 * built. Rows are inflated once and then recycled. Binding fills in the route name, description,
 * extra label and ETA, and tints the name for the current transit theme.
 */
package com.daldetia.theride.menu.main_map.transit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.models.transit.Station;

import java.util.ArrayList;
import java.util.Collections;

public class StationAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Station> routeList;
    private Context mContext;

    public StationAdapter(Context context, ArrayList<Station> list) {
        // Sorts the caller's list itself with Station's compareTo, so the caller also sees the new
        // order.
        Collections.sort(list);
        this.routeList = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }


    public int getCount() {
        return routeList.size();
    }

    public Station getItem(int position) {
        return routeList.get(position);
    }

    /**
     * The row position serves as its id.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView() {
        // Inflated with no parent, so the root's XML layout parameters are dropped and the
        // ListView supplies its own when it adds the row.
        return mInflater.inflate(R.layout.transit_stations_cell, null);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView triggers inflation; a recycled row keeps its old contents, so
        // every field below is reset on each bind.
        if (convertView == null) {
            convertView = getView();
        }

        ImageView routeImage = (ImageView) convertView.findViewById(R.id.transit_imageview);
        TextView routeName = (TextView) convertView.findViewById(R.id.route_name);
        TextView routeDesc = (TextView) convertView.findViewById(R.id.route_desc);
        TextView routeExtra = (TextView) convertView.findViewById(R.id.route_extra);
        TextView etaLabel = (TextView) convertView.findViewById(R.id.eta_label);
        TextView unitLabel = (TextView) convertView.findViewById(R.id.unit_label);

        Theme.boldFont(routeName, R.id.route_name);
        Theme.boldFont(etaLabel, R.id.eta_label);
        Theme.regularFont(routeDesc, R.id.route_desc);
        Theme.regularFont(routeExtra, R.id.route_extra);
        Theme.regularFont(unitLabel, R.id.unit_label);

        Station currentRoute = getItem(position);
        // A time frame of exactly "0" shows "N/A" and hides the minutes unit; any other string,
        // empty included, is shown as the ETA with the unit.
        if (currentRoute.getRouteTimeFrame().equals("0")) {
            etaLabel.setText("N/A");
            unitLabel.setVisibility(View.GONE);
        } else {
            etaLabel.setText(currentRoute.getRouteTimeFrame());
            unitLabel.setVisibility(View.VISIBLE);
        }

        String unit = this.mContext.getResources().getString(R.string.minutes);
        routeName.setText(currentRoute.getRouteName());
        routeDesc.setText(currentRoute.getRouteDescription());
        routeExtra.setText(currentRoute.getRouteExtraLabel());
        unitLabel.setText(unit);
        routeImage.setImageResource(R.drawable.transit_go_bus);

        // Under other themes the name keeps whatever colour the recycled row last had.
        if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransit)) {
            routeName.setTextColor(Theme.darkGreenColor());
        } else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransitPlus)) {
            routeName.setTextColor(Theme.darkBlueColor());
        }
        return convertView;
    }
}
