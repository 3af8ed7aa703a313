/*
 * Panel that lists alternative transit routes, with a dismiss button at the foot of the list. init
 * inflates the layout, attaches the dismiss button as the list footer and binds an
 * AvailableRoutesAdapter to an empty route list. Callers pass new results to updateRouteListView,
 * which swaps the adapter's list and refreshes it. Showing the panel logs an analytics event,
 * reapplies the transit theme colours and refreshes the rows, and an optional VisibilityInterface
 * hears of visibility changes.
 */
package com.daldetia.theride.menu.main_map.transit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldetia.theride.R;
import com.daldetia.theride.custom.VisibilityInterface;
import com.daldetia.theride.global.AnalyticsManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.models.transit.Route;

import java.util.ArrayList;

public class AvailableRoutesView extends RelativeLayout {
	private Button dismissButton;
	private ListView routesListView;
	private AvailableRoutesAdapter availableRoutesAdapter;
	private ArrayList<Route> currentRouteList;
	private VisibilityInterface visibilityInterface;

	public AvailableRoutesAdapter getAvailableRoutesAdapter() {
		return availableRoutesAdapter;
	}


	public void setVisibilityInterface(VisibilityInterface visibilityInterface) { 
		this.visibilityInterface = visibilityInterface;
	}


	private void init(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.available_routes_layout, this);
	    // The footer is inflated with no parent because the list, not this layout, holds it.
	    View footerView =  View.inflate(context, R.layout.dismiss_button, null);
	    this.dismissButton = (Button)footerView.findViewById(R.id.dismiss_button);
	    
	    this.routesListView = (ListView)view.findViewById(R.id.available_routes_listview);
	    // Added before setAdapter below, an order that older Android versions require for footers.
	    this.routesListView.addFooterView(footerView);
	    
	    this.currentRouteList = new ArrayList<Route>();
	    
	 	availableRoutesAdapter = new AvailableRoutesAdapter(context,currentRouteList);
	 	this.routesListView.setAdapter(availableRoutesAdapter);
		availableRoutesAdapter.notifyDataSetChanged();
	    
	    if (!view.isInEditMode()){
	    	/** Fonts */	
			Theme.regularFont(view, R.id.dismiss_button);
			updateUI();
		}
	}
	
	/**
	 * Only the two transit themes change the list and button colours. Any other theme leaves them
	 * as they were.
	 */
	public void updateUI(){
		if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransit)){
			this.routesListView.setBackgroundColor(Theme.lightGreenColor());
			this.dismissButton.setBackgroundColor(Theme.darkGreenColor());
		}
		else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransitPlus)){
			this.routesListView.setBackgroundColor(Theme.lightBlueColor());
			this.dismissButton.setBackgroundColor(Theme.darkBlueColor());
		}
	}
	
	public void updateRouteListView(ArrayList<Route> routeList){
		// The adapter keeps this same list object, so later changes the caller makes to it appear
		// after another notifyDataSetChanged.
		this.currentRouteList = routeList;
		availableRoutesAdapter.setRouteList(currentRouteList);
		availableRoutesAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void  setVisibility (int visibility) {
		super.setVisibility(visibility);
		if (visibility ==  View.VISIBLE){
			AnalyticsManager.getInstance();
			// Logged on every call with VISIBLE, even when the panel is already showing.
			AnalyticsManager.trackEvent("Route Set");
			updateUI();
			availableRoutesAdapter.notifyDataSetChanged();
		}
		
		// Runs after any visibility change, including hiding, whenever a listener has been set.
		if (visibilityInterface != null ){
			visibilityInterface.onVisible();
		}
	}
	
	public AvailableRoutesView(Context context, ArrayList<Route>routeArrayList) { 
		super(context);
		this.currentRouteList = routeArrayList;
		init(context);
	}

	public AvailableRoutesView(Context context, AttributeSet attrs) { 
		super(context, attrs);
		init(context);
	}

	public AvailableRoutesView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
		init(context);
	}

	public Button getDismissButton() {
		return dismissButton;
	}


	public ListView getRoutesListView() {
		return routesListView;
	}
}
