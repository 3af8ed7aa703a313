/*
 * List adapter that turns transit Route objects into rows showing the departure and arrival times,
 * the duration in brackets, a row of mode icons joined by arrows, and a via line. getView builds
 * each row from a new inflation of the cell layout and sets its fonts and theme colours. It then
 * hands the row's breakdown container to drawRouteBreakdown, which parses the route's
 * pipe-separated mode string. The list is held by reference and can be swapped through
 * setRouteList, after which the caller must notify the adapter.
 */
package com.daldetia.theride.menu.main_map.transit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.models.transit.Route;

import java.util.ArrayList;

public class AvailableRoutesAdapter extends BaseAdapter {

	private ArrayList<Route> routeList;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public void setRouteList(ArrayList<Route> routeList) {
		this.routeList = routeList;
	}

	public AvailableRoutesAdapter(Context context, ArrayList<Route> objects) {
		this.routeList = objects;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
    
    @Override
    public int getCount() {
    	// The count comes straight from the held list, so it follows any change the owner makes to
    	// that list.
    	return routeList.size();
    }

    @Override
    public Route getItem(int position) {
    	return routeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the ID, so IDs do not stay with a route when the list is swapped or
        // reordered.
        return position;
    }
    
    public View getView(){ 
    	// Inflates with no parent, so the cell's root layout attributes are not resolved against
    	// the list.
    	return mInflater.inflate(R.layout.available_routes_cell, null);
    }
    
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
    	// A fresh row each time, so a recycled row never keeps an earlier route's icons and text
    	convertView = getView();
    		
    	// GET UI ELEMENTS
    	LinearLayout routeBreakDown = (LinearLayout)convertView.findViewById(R.id.route_breakdown);
    	TextView timeLabel =  (TextView)convertView.findViewById(R.id.time_label);
    	TextView routeVia =  (TextView)convertView.findViewById(R.id.via_label);
    	TextView etaLabel =  (TextView)convertView.findViewById(R.id.eta_label);
    		
    	// SET FONTS
    	Theme.lightFont(convertView, R.id.time_label);
    	Theme.lightFont(convertView, R.id.eta_label);
    	Theme.lightFont(convertView, R.id.route_extra);
    		
    	Route currentRoute = getItem(position);
    	String timeString = currentRoute.getDepatureTime() + " - " + currentRoute.getArrivalTime();
    	timeLabel.setText(timeString);
    		
    	etaLabel.setText("(" + currentRoute.getDuration() + ")");
    		
    	// Only the two transit themes recolour the row. Under any other theme the layout's own
    	// colours stay.
    	if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransit)){
    		convertView.setBackgroundColor(Theme.lightGreenColor());
    		etaLabel.setTextColor(Theme.darkGreenColor());
    	}
    	else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransitPlus)){
    		convertView.setBackgroundColor(Theme.lightBlueColor());
    		etaLabel.setTextColor(Theme.darkBlueColor());
    	}
    		
    	drawRouteBreakdown(routeBreakDown, currentRoute.getRouteString(), routeVia);
    	return convertView;
    }
    
    private void drawRouteBreakdown(LinearLayout layout, String stringSteps, TextView viaLabel){
    	// Splits on a literal pipe, escaped because split takes a regex. For example,
    	// "WALKING|BUS|WALKING" gives three steps.
    	String[] steps = stringSteps.split("\\|");
    	String prominentStepString = "Transit";
    	for(int i = 0; i < steps.length; i++){ 
    		String mode =  steps[i];
    		// The via word is the last non-walking mode in lower case, so the example gives "bus".
    		// A walking-only route keeps "Transit".
    		if (!mode.equals("WALKING")){
    			prominentStepString = mode.toLowerCase();
    		}
    		
        	// Every step gets an icon view. A mode not matched below is still added, with padding
        	// but no image.
        	ImageView imageView = new ImageView(mContext);
        	imageView.setPadding(5, 5, 5, 5);
        	
        	if (mode.equals("WALKING")){
        		imageView.setImageResource(R.drawable.transit_symbol_walk);
        	}
        	
        	else if (mode.equals("BUS")){
        		imageView.setImageResource(R.drawable.transit_symbol_bus);
        	}
        	
        	else if (mode.equals("LIGHTRAIL")){
        		imageView.setImageResource(R.drawable.transit_symbol_streetcar);
        	}
        	
        	else if (mode.equals("SUBWAY")){
        		imageView.setImageResource(R.drawable.transit_symbol_subway);
        	}
        	
        	else if (mode.equals("DRIVING")){
        		imageView.setImageResource(R.drawable.transit_symbol_car);
        	}
        	
        	else if (mode.equals("TRAIN")){
        		imageView.setImageResource(R.drawable.transit_symbol_train);
        	}
        	
        	layout.addView(imageView);
        	
        	// An arrow follows every step but the last, so the example draws walk, arrow, bus,
        	// arrow, walk.
        	if (i != steps.length - 1){
        		ImageView arrowIcon = new ImageView(mContext);
            	arrowIcon.setPadding(5, 5, 5, 5);
            	arrowIcon.setImageResource(R.drawable.transit_symbol_right_arrow);
            	layout.addView(arrowIcon);
        	}
    	}
    	// The via string resource is a format pattern that receives the chosen mode word.
    	String viaString = String.format(mContext.getResources().getString(R.string.via), prominentStepString);
    	viaLabel.setText(viaString);
    }
}
