/*
 * Turns a JSON price estimate into display strings: cost with two decimals, duration and distance
 * rounded to whole numbers, and the two addresses as given.
 */
package com.daldetia.theride.models.taxi;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Estimate {

    private String cost;
    private String duration;
    private String distance;
    private String startAddress;
    private String endAddress;

    public Estimate(JSONObject jsonObject) {
        try {
            // Cost is reparsed and reformatted, e.g. "12.5" becomes "12.50" and "7" becomes
            // "7.00"; DecimalFormat follows the default locale, so the separator may be a comma.
            if (!jsonObject.isNull("cost")) {
                this.cost = jsonObject.getString("cost");
                // A non-numeric cost throws NumberFormatException, which the JSONException catch
                // does not stop.
                Double tempCost = Double.parseDouble(this.cost);
                NumberFormat formatter = new DecimalFormat("#0.00");
                this.cost = (formatter.format(tempCost));
            }
            if (!jsonObject.isNull("duration")) {
                // Math.round rounds halves up: 4.5 gives "5" and 4.4 gives "4"; a missing key
                // leaves the field null.
                long duration = Math.round(jsonObject.getDouble("duration"));
                this.duration = (String.valueOf(duration));
            }
            if (!jsonObject.isNull("distance")) {
                long distance = Math.round(jsonObject.getDouble("distance"));
                this.distance = (String.valueOf(distance));
            }
            if (!jsonObject.isNull("startAddress")) {
                this.startAddress = jsonObject.getString("startAddress");
            }
            if (!jsonObject.isNull("endAddress")) {
                this.endAddress = jsonObject.getString("endAddress");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCost() {
        return this.cost;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getDistance() {
        return this.distance;
    }

    public String getStartAddress() {
        return this.startAddress;
    }

    public String getEndAddress() {
        return this.endAddress;
    }
}
