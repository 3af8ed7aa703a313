package com.daldetia.theride.custom;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The <code>CustomMap</code> is a custom map class.
 * It is a direct subclass of the {@link SupportMapFragment}.
 * 
 *
 */
public class CustomMap extends SupportMapFragment{

	private GoogleMap mapView;

	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getMapView returns null before this runs. getMap itself can return null if the map is
        // not ready.
        mapView = getMap();
    }

	/**
	 * @return the {@link GoogleMap} a google map from the Google Play Services API
	 */
	public GoogleMap getMapView() {
		return mapView;
	}

	/**
	 * @param mapView the {@link GoogleMap} to set
	 */
	public void setMapView(GoogleMap mapView) {
		// Replaces only the cached reference. The fragment keeps showing its own map.
		this.mapView = mapView;
	}
	
	
}
