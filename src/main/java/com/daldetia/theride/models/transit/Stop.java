/*
 * Models a map stop, which is either a transit stop or a shared-car or bike-share location. It is
 * built from a stop JSON object plus the agency, image path and URL that the caller supplies. Its
 * upcoming times are kept as a list of Station entries, which updateStopWithTimes can later
 * replace with freshly fetched times. It also holds the map marker currently drawn for it and a
 * deletion flag, and both change only through setters.
 */
package com.daldetia.theride.models.transit;

import com.daldetia.theride.custom.CustomMarker;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stop {
	private String assetPath = "";
	private String stopURL = "";
	private String routeNumber = "";
	private String routeID = "";
	private String routeName = "";
	private LatLng location = new LatLng(0.0, 0.0);
	/**
	 * These three flags are derived once from the agency name in the JSON constructor, and at most
	 * one of them can be true.
	 */
	private boolean isCar2Go = false;
	private boolean isZipcar = false;
	private boolean isBikeShare = false;
	private String stopType;
	private int availableBikes;
	private int availableSpots;

	private boolean isTransitStop;
	private ArrayList<Station> routes;
	private String transitAgency;
	private String image;
	private CustomMarker currentMarker;
	/**
	 * Starts true in both constructors and changes only through setMarkForDeletion.
	 */
	private boolean markForDeletion;



	public Stop() {
		// The no-argument form marks the stop as transit, while the JSON form below starts as
		// non-transit; setIsTransitStop can change either one.
		this.isTransitStop = true;
		this.routes = new ArrayList<Station>();
		this.transitAgency = "";
		this.image = "";
		this.currentMarker = null;
		this.markForDeletion = true;
		this.stopType = "";
		this.availableBikes = 0;
		this.availableSpots = 0;
	}

	public Stop(JSONObject jsonObject, String anAgency, String anImagePath, String aStopURL) {
		this.isTransitStop = false;
		this.routes = new ArrayList<Station>();
		this.transitAgency = "";
		this.image = "";
		this.currentMarker = null;
		this.markForDeletion = true;
		this.stopType = "";
		this.availableBikes = 0;
		this.availableSpots = 0;
		try {
			// anAgency must not be null, because equals is called on it below and a
			// NullPointerException is not caught.
			this.transitAgency = anAgency;
			if (!jsonObject.isNull("name")) {
				this.routeName = jsonObject.getString("name");
			}
			if (!jsonObject.isNull("availableBikes")) {
				this.availableBikes = jsonObject.getInt("availableBikes");
			}
			if (!jsonObject.isNull("availableSpots")) {
				this.availableSpots = jsonObject.getInt("availableSpots");
			}

			if (!jsonObject.isNull("id")) {
				this.routeID = jsonObject.getString("id");
				// routeNumber simply mirrors the id string.
				this.routeNumber = this.routeID;
			}

			this.stopURL = aStopURL;

			if (!jsonObject.isNull("asset")) {
				// Every occurrence of the text ".png" is removed, so "bus.png" becomes "bus",
				// while other extensions are kept.
				this.image = jsonObject.getString("asset").replace(".png", "");
			}
			this.assetPath = anImagePath;

			// Agency names are matched exactly and case-sensitively, so "Car2Go" sets no flag.
			if (this.transitAgency.equals("car2go")) {
				this.isCar2Go = true;
			} else {
				this.isCar2Go = false;
			}

			if (this.transitAgency.equals("zipcar")) {
				this.isZipcar = true;
			} else {
				this.isZipcar = false;
			}

			if (this.transitAgency.equals("bikeShare")) {
				this.isBikeShare = true;
			} else {
				this.isBikeShare = false;
			}

			if (!jsonObject.isNull("type")) {
				this.stopType = jsonObject.getString("type");
			}

			if (!jsonObject.isNull("point")) {

				JSONArray coord = jsonObject.getJSONArray("point");
				// point is a two-element array with latitude at index 0 and longitude at index 1;
				// each element is read as a string and then parsed to a double.
				double lng = Double.parseDouble(coord.getString(1));
				double lat = Double.parseDouble(coord.getString(0));

				this.location = new LatLng(lat, lng);

				// Times are read only when point exists, so a stop without coordinates also gets
				// no times, and an empty times array leaves the list empty.
				this.routes = new ArrayList<Station>();
				if (!jsonObject.isNull("times")) {
					if (jsonObject.getJSONArray("times").length() > 0) {
						JSONArray times = jsonObject.getJSONArray("times");

						for (int i = 0; i < times.length(); i++) {
							this.routes.add(new Station(times.getJSONObject(i)));
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces routes with the fetched times. A JSONException silently ends the loop, and the
	 * entries added so far are kept.
	 */
	public void updateStopWithTimes(JSONArray times) {
		// The list is cleared before parsing, so even an empty array removes the previous times.
		this.routes.clear();
		try {
			if (times.length() > 0) {
				for (int i = 0; i < times.length(); i++) {
					this.routes.add(new Station(times.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
		}

	}

	public boolean isMarkForDeletion() {
		return markForDeletion;
	}

	public String getAssetPath() {
		return assetPath;
	}

	public String getStopURL() {
		return stopURL;
	}

	public String getRouteNumber() {
		return routeNumber;
	}

	public String getRouteID() {
		return routeID;
	}

	public String getRouteName() {
		return routeName;
	}

	public LatLng getLocation() {
		return location;
	}

	public boolean isCar2Go() {
		return isCar2Go;
	}

	public boolean isZipcar() {
		return isZipcar;
	}

	public boolean isTransitStop() {
		return isTransitStop;
	}

	public ArrayList<Station> getRoutes() {
		return routes;
	}

	public String getTransitAgency() {
		return transitAgency;
	}

	public String getImage() {
		return image;
	}

	public CustomMarker getCurrentMarker() {
		return currentMarker;
	}

	public void setCurrentMarker(CustomMarker currentMarker) {
		this.currentMarker = currentMarker;
	}

	public void setIsTransitStop(boolean isTransitStop) {
		this.isTransitStop = isTransitStop;
	}

	public void setMarkForDeletion(boolean markForDeletion) {
		this.markForDeletion = markForDeletion;
	}

	public boolean isBikeShare() {
		return isBikeShare;
	}

	public String getStopType() {
		return stopType;
	}

	public int getAvailableBikes() {
		return availableBikes;
	}

	public int getAvailableSpots() {
		return availableSpots;
	}

}
