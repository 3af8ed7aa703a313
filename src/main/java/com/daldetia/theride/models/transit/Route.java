/*
 * Turns one route object from a routing JSON reply into summary strings plus an ordered list of
 * Direction legs, one for each element of its steps array. Each optional top-level key is read
 * only when present and non-null, and missing ones keep empty strings. Alongside the legs it fills
 * a parallel list of per-step colours for drawing.
 */
package com.daldetia.theride.models.transit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Route {
	private ArrayList<Direction> directions;
	private ArrayList<String> routeColours;
	private String routeString = "";
	private String polygonString = "";
	private String depatureTime = "";
	private String arrivalTime = "";
	private String distance = "";
	private String duration = "";
	private String via = "";
	private int totalLocations;

	public Route() {
		this.directions = new ArrayList<Direction>();
		this.routeColours = new ArrayList<String>();
		this.totalLocations = 0;
	}

	public Route(JSONObject jsonObject) {
		this.directions = new ArrayList<Direction>();
		this.routeColours = new ArrayList<String>();
		this.totalLocations = 0;
		// As in Direction, a JSONException ends parsing early: steps parsed before the failure
		// stay in both lists, and later ones are dropped.
		try {

			if (!jsonObject.isNull("route_str")) {
				this.routeString = jsonObject.getString("route_str");
			}

			if (!jsonObject.isNull("overview_polyline")) {
				this.polygonString = jsonObject.getJSONObject("overview_polyline").getString("points");
			}

			if (!jsonObject.isNull("arrival_time")) {
				this.arrivalTime = jsonObject.getJSONObject("arrival_time").getString("text");
			}
			if (!jsonObject.isNull("departure_time")) {
				this.depatureTime = jsonObject.getJSONObject("departure_time").getString("text");
			}
			if (!jsonObject.isNull("duration")) {
				this.duration = jsonObject.getJSONObject("duration").getString("text");
			}
			if (!jsonObject.isNull("distance")) {
				this.distance = jsonObject.getJSONObject("distance").getString("text");
			}

			if (!jsonObject.isNull("via")) {
				this.via = jsonObject.getString("via");
			}

			if (!jsonObject.isNull("steps")) {
				JSONArray steps = jsonObject.getJSONArray("steps");
				for (int i = 0; i < steps.length(); i++) {
					// Each step adds its colour and then its Direction in the same iteration, and
					// the Direction constructor catches its own JSONException, so
					// routeColours.get(i) always belongs to directions.get(i).
					JSONObject step = (JSONObject) steps.get(i);
					String colour;
					if (!step.isNull("colour")) {
						colour = step.getString("colour");
					} else {
						// A step without a colour key falls back to black in this list, while the
						// Direction built from the same step keeps an empty routeColour.
						colour = "#000000";
					}
					this.routeColours.add(colour);
					this.directions.add(new Direction(step));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public ArrayList<Direction> getDirections() {
		return directions;
	}

	public String getRouteString() {
		return routeString;
	}

	public int getTotalLocations() {
		return totalLocations;
	}

	public String getPolygonString() {
		return polygonString;
	}

	public String getDepatureTime() {
		return depatureTime;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public String getDistance() {
		return distance;
	}

	public String getDuration() {
		return duration;
	}

	public String getVia() {
		return via;
	}

	public ArrayList<String> getRouteColours() {
		return routeColours;
	}

}
