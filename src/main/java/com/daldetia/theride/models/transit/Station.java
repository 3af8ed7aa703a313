/*
 * Parses one scheduled-time entry for a stop into display strings. Its absolute time becomes a
 * whole-minute gap from now, and entries are ordered by that gap.
 */
package com.daldetia.theride.models.transit;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Station implements Comparable<Station> {

	private String transitImage = "";
	private String routeTimeFrame = "";
	private String routeName = "";
	private String routeDescription = "";
	private String routeExtraLabel = "";
	private String timeUnitLabel = "";

	public Station() {

	}

	public Station(JSONObject jsonObject) {
		try {
			if (!jsonObject.isNull("name")) {
				this.routeName = jsonObject.getString("name");
			}
			if (!jsonObject.isNull("desc")) {
				this.routeDescription = jsonObject.getString("desc");
			}
			if (!jsonObject.isNull("extra")) {
				this.routeExtraLabel = jsonObject.getString("extra");
			}
			// An entry without a time shows 0 minutes.
			int minutes = 0;
			if (!jsonObject.isNull("time")) {
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				long currentTime = calendar.getTimeInMillis() / 1000;
				long routeTime = jsonObject.getLong("time");
				// time is in seconds since the epoch and is compared with the current UTC time in
				// seconds. The absolute difference is integer-divided by 60 before floor is
				// applied, so a time 150 s ahead or 150 s behind both give 2 minutes.
				minutes = (int) Math.floor(Math.abs(routeTime - currentTime) / 60);
			}
			this.routeTimeFrame = String.valueOf(minutes);
			this.timeUnitLabel = "minutes";

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTransitImage() {
		return transitImage;
	}

	public String getRouteName() {
		return routeName;
	}

	public String getRouteTimeFrame() {
		return routeTimeFrame;
	}

	public String getTimeUnitLabel() {
		return timeUnitLabel;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public String getRouteExtraLabel() {
		return routeExtraLabel;
	}

	@Override
	public int compareTo(Station another) {
		// Sorting puts the soonest entries first by comparing the minute counts as numbers, so "9"
		// ranks before "10", unlike a string comparison.
		int time1 = Integer.parseInt(this.getRouteTimeFrame());
		int time2 = Integer.parseInt(another.getRouteTimeFrame());
		return (time1 > time2 ? 1 : (time1 < time2 ? -1 : 0));

	}

}
