/*
 * Builds one leg of a trip from a step object in a routing JSON reply. Each optional key is read
 * only when it is present and non-null; otherwise the field keeps its empty-string or (0,0)
 * default. Transit legs also take nested stop coordinates, stop times and extra encoded lines from
 * the transit_details object. There are no setters, so values are only read back through the
 * getters.
 */
package com.daldetia.theride.models.transit;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Direction {

	private int directionID = 0;
	private String travelMode = "";
	private String distance = "";
	private String duration = "";
	private String htmlStr = "";
	private String routeColour = "";
	/**
	 * A (0,0) location means the reply had no coordinates for that stop.
	 */
	private LatLng pickUpLocation = new LatLng(0.0, 0.0);
	private LatLng dropOffLocation = new LatLng(0.0, 0.0);

	private String arrivalTime = "";
	private String departureTime = "";
	private String polygon = "";
	/**
	 * Both stay null unless the step has transit_details, and the list also needs a steps entry
	 * inside it, so callers of their getters must handle null.
	 */
	private ArrayList<String> additionalSteps;
	private JSONObject transitDetails;

	public Direction() {
		this.distance = "";
	}

	public Direction(JSONObject jsonObject) {
		this.distance = "";
		// A JSONException, such as a present key holding the wrong type, stops parsing at that
		// point: fields read before it keep their parsed values and the rest keep their defaults.
		try {

			if (!jsonObject.isNull("html_instr")) {
				this.htmlStr = jsonObject.getString("html_instr");
			}
			if (!jsonObject.isNull("duration")) {
				// duration and distance are objects; only their human-readable text member is
				// kept, not any numeric value they may carry.
				this.duration = jsonObject.getJSONObject("duration").getString("text");
			}
			if (!jsonObject.isNull("distance")) {
				this.distance = jsonObject.getJSONObject("distance").getString("text");
			}
			if (!jsonObject.isNull("travel_mode")) {
				this.travelMode = jsonObject.getString("travel_mode");
			}
			if (!jsonObject.isNull("polyline")) {
				// points holds the encoded polyline string, which is stored unchanged.
				this.polygon = jsonObject.getJSONObject("polyline").getString("points");
			}
			if (!jsonObject.isNull("colour")) {
				this.routeColour = jsonObject.getString("colour");
			}
			if (!jsonObject.isNull("transit_details")) {
				this.transitDetails = jsonObject.getJSONObject("transit_details");

				if (!this.transitDetails.isNull("arrival_stop")) {
					JSONObject arrivalStop = this.transitDetails.getJSONObject("arrival_stop");
					if (!arrivalStop.isNull("location")) {
						// Coordinates of arrival_stop go to pickUpLocation here, and those of
						// departure_stop go to dropOffLocation below.
						double pickupLat = arrivalStop.getJSONObject("location").getDouble("lat");
						double pickupLon = arrivalStop.getJSONObject("location").getDouble("lng");
						this.pickUpLocation = new LatLng(pickupLat, pickupLon);
					}
				}

				if (!this.transitDetails.isNull("departure_stop")) {
					JSONObject departureStop = this.transitDetails.getJSONObject("departure_stop");
					if (!departureStop.isNull("location")) {
						double dropOffLat = departureStop.getJSONObject("location").getDouble("lat");
						double dropOffLon = departureStop.getJSONObject("location").getDouble("lng");
						this.dropOffLocation = new LatLng(dropOffLat, dropOffLon);
					}
				}

				if (!this.transitDetails.isNull("arrival_time")) {
					this.arrivalTime = this.transitDetails.getJSONObject("arrival_time").getString("text");
				}
				if (!this.transitDetails.isNull("departure_time")) {
					this.departureTime = this.transitDetails.getJSONObject("departure_time").getString("text");
				}
				if (!this.transitDetails.isNull("steps")) {
					JSONObject stepsObj = this.transitDetails.getJSONObject("steps");
					this.additionalSteps = new ArrayList<String>();
					// Here steps is an object, not an array: each member value must itself be an
					// object, and its points string is appended, so the list gets one encoded line
					// per member.
					for (Iterator iter = stepsObj.keys(); iter.hasNext();) {
						String key = (String) iter.next();
						JSONObject value = (JSONObject) stepsObj.get(key);
						additionalSteps.add(value.getString("points"));
					}

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getDirectionID() {
		return directionID;
	}

	public String getTravelMode() {
		return travelMode;
	}

	public String getDistance() {
		return distance;
	}

	public String getDuration() {
		return duration;
	}

	public String getHtmlStr() {
		return htmlStr;
	}

	public String getRouteColour() {
		return routeColour;
	}

	public LatLng getPickUpLocation() {
		return pickUpLocation;
	}

	public LatLng getDropOffLocation() {
		return dropOffLocation;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public String getPolygon() {
		return polygon;
	}

	public ArrayList<String> getAdditionalSteps() {
		return additionalSteps;
	}

	public JSONObject getTransitDetails() {
		return transitDetails;
	}

}
