/*
 * Builds the trip-setup panel by inflating set_location_layout into itself: a pick-up and a
 * destination LocationView, a hidden estimate view, a hidden fleet-count label and a swap button.
 * Each constructor runs initView, so the child fields are filled before any public method can run.
 * setMap hands the map to both location views. updateEstimateView reads the marked points of both
 * views and passes them to EstimateView.updateUI, which requests and shows the estimates. No
 * listener is set on the swap button here; callers reach it and the other children through the
 * getters.
 */
package com.daldetia.theride.menu.main_map;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.custom.LocationView;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.menu.main_map.taxi.EstimateView;
import com.google.android.gms.maps.GoogleMap;

public class LocationsView extends RelativeLayout {
	private LocationView pickUpView;
	private LocationView destinationView;
	private TextView fleetData;
	private ImageButton swapButton;
	private EstimateView estimateView;
	private FrameLayout infoBar;
	private GoogleMap map;
	
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children to this RelativeLayout,
		// so the lookups below find them.
		View view = inflater.inflate(R.layout.set_location_layout, this);
		estimateView = (EstimateView) view.findViewById(R.id.estimate_view);
		// The estimate row stays hidden until a caller makes it visible.
		estimateView.setVisibility(View.GONE);
		infoBar = (FrameLayout) view.findViewById(R.id.third_row);
		pickUpView = (LocationView) view.findViewById(R.id.pick_up_location);
		destinationView = (LocationView) view.findViewById(R.id.destination_location);
		
		fleetData = (TextView) view.findViewById(R.id.fleet_data);
		fleetData.setVisibility(GONE);
		
		swapButton = (ImageButton) view.findViewById(R.id.swap_button);
		
		pickUpView.setLocationViewTitle(getResources().getString(R.string.pickup_location));
        pickUpView.getLocationImage().setImageResource(R.drawable.nav_start_location);
        
        Theme.lightFont(view, R.id.fleet_data);
        
        destinationView.setLocationViewTitle(getResources().getString(R.string.DESTINATION));
        destinationView.getLocationImage().setImageResource(R.drawable.nav_end_location);
        // The destination field starts with placeholder text rather than an address.
        destinationView.getLocationField().setText(getResources().getString(R.string.set_destination));
        
	}
	
	public void changeTheme() {
		pickUpView.changeTheme();
		destinationView.changeTheme();
		estimateView.changeTheme();
	}
	
	public LocationsView(Context context) {
        super(context);
        initView(context);
    }

    public LocationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LocationsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public LocationView getPickUpView() {
    	return pickUpView;
    }
    
    public LocationView getDestinationView() {
    	return destinationView;
    }
    
    public ImageButton getSwapButton() {
    	return swapButton;
    }
    
    public void setMap(GoogleMap map) {
    	this.map = map;
    	
    	// A null map is stored in the field but not passed on, so both location views keep
    	// whatever map they had.
    	if (map != null) {
    		pickUpView.setGoogleMap(map);
    		destinationView.setGoogleMap(map);
    	}
    }
    
    public void updateEstimateView() {
    	// The marked addresses of the pick-up and destination views become the start and end
    	// points of the estimate request.
    	getEstimateView().updateUI(getPickUpView().getMarkedAddress(), getDestinationView().getMarkedAddress());
    }
    
    public EstimateView getEstimateView() {
    	return estimateView;
    }
    
    public TextView getFleetData() {
		return fleetData;
	}

	public void setFleetData(String fleets, String cabs) {
		// Each occurrence of the two tokens in the template is replaced textually, e.g. fleets "3"
		// and cabs "12" put those strings where REPLACE_WITH_FLEETS and REPLACE_WITH_CABS stood;
		// the result is parsed as HTML, so markup in the template is rendered. This does not make
		// the label visible.
		String fleetDataString = getResources().getString(R.string.there_are_i_fleets_with_i_taxis_around_you).
				replace("REPLACE_WITH_FLEETS", fleets).replace("REPLACE_WITH_CABS", cabs);
		this.fleetData.setText(Html.fromHtml(fleetDataString));
	}
}
