/*
 * Reads one cab stand (id, label, position) from JSON once and holds it alongside a map marker
 * that callers set later.
 */
package com.daldetia.theride.models.taxi;

import com.daldetia.theride.custom.CustomMarker;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class CabStand {

    private LatLng cabStandLocation;
    private String cabStandLabel, cabStandID;
    private CustomMarker currentMarker;

    public CustomMarker getCurrentMarker() {
        return currentMarker;
    }

    public void setCurrentMarker(CustomMarker currentMarker) {
        this.currentMarker = currentMarker;
    }

    /**
     * Fields start null, so any key that is missing or JSON null leaves its getter returning null,
     * the location included.
     */
    public CabStand(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("id")) {
                this.cabStandID = jsonObject.getString("id");
            }
            if (!jsonObject.isNull("label")) {
                this.cabStandLabel = jsonObject.getString("label");
            }
            // The location is built only when both lat and lng are present; getDouble accepts
            // numbers or numeric strings and otherwise throws JSONException, which is caught and
            // leaves the location null.
            if (!jsonObject.isNull("lat") && !jsonObject.isNull("lng")) {
                double tempLat = jsonObject.getDouble("lat");
                double tempLng = jsonObject.getDouble("lng");
                this.cabStandLocation = new LatLng(tempLat, tempLng);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LatLng getCabStandLocation() {
        return cabStandLocation;
    }

    public String getCabStandLabel() {
        return cabStandLabel;
    }

    public String getCabStandID() {
        return cabStandID;
    }
}
