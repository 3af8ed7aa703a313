/*
 * Holds one place-search result: a display name, an address, a coordinate and a place reference,
 * built from JSON in one of two shapes. The two-argument constructor reads name, address and
 * geometry. The one-argument constructor reads only a description and a reference and sets
 * isPlaceSearch, so isPlaceSearch() tells callers which fields are filled.
 */
package com.daldetia.theride.models;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleResult {
	private String name;
	private String address;
	private boolean isPlaceSearch;
	private String placeReference;
	private LatLng currentLocation;
	
	/**
	 * Every field gets a non-null default here. The JSON constructors leave any field they do not
	 * read as null.
	 */
	public GoogleResult() {
		this.name = "";
		this. address = "";
		this.isPlaceSearch = false;
		this.placeReference = "";
		this.currentLocation = new LatLng(0, 0);
	}
	
	public GoogleResult(JSONObject placesResult, boolean isCurrentLocationSearch) throws JSONException {
		// vicinity is used unless this is a current-location search. Otherwise formatted_address
		// is used, and if neither is present the address stays null.
		if ((!placesResult.isNull("vicinity")) && (!isCurrentLocationSearch)) {
			this.address = placesResult.getString("vicinity");
		} else if (!placesResult.isNull("formatted_address")) {
			this.address = placesResult.getString("formatted_address");
		}
		
		if (!placesResult.isNull("name")) {
        	this.name = placesResult.getString("name");
        }
		
		if (!placesResult.isNull("geometry")) {
        	JSONObject geometry = placesResult.getJSONObject("geometry");
        	if (!geometry.isNull("location")) {
        		JSONObject location = geometry.getJSONObject("location");
        		// The coordinates are read as strings and then parsed to doubles.
        		double lat = Double.parseDouble(location.getString("lat"));
        		double lng = Double.parseDouble(location.getString("lng"));
        		this.currentLocation = new LatLng(lat, lng);
        	}
        }
	}
	
	public GoogleResult(JSONObject placesResult) throws JSONException {
		if (!placesResult.isNull("description")) {
			this.address = placesResult.getString("description");
        }
		if (!placesResult.isNull("reference")) {
			this.placeReference = placesResult.getString("reference");
        }
		
		this.isPlaceSearch = true;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public boolean isPlaceSearch() {
		return isPlaceSearch;
	}

	public String getPlaceReference() {
		return placeReference;
	}

	public LatLng getCurrentLocation() {
		return currentLocation;
	}
}
