/*
 * Describes one cab shown on the map: its id, name, phone and vehicle number come from the caller,
 * and only the position is read from a JSON object with lat and lng. The marker and the hasUpdated
 * and isDrawn flags start empty and false and change only through setters, so callers decide what
 * they mean.
 */
package com.daldetia.theride.models.taxi;

import com.daldetia.theride.custom.CustomMarker;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class Cab {

    private String cabID, cabName, cabImage, cabPhoneNumber, vehicleNumber;
    private LatLng cabLocation;
    private CustomMarker currentMarker;
    /**
     * Both flags start false in each constructor and nothing in this class sets them to true.
     */
    private boolean hasUpdated, isDrawn;

    public boolean isDrawn() {
        return isDrawn;
    }

    public void setDrawn(boolean drawn) {
        isDrawn = drawn;
    }

    public Cab() {
        this.cabID = "";
        this.cabName = "";
        this.cabImage = "";
        this.cabPhoneNumber = "";
        this.cabLocation = new LatLng(0.0, 0.0);
        this.currentMarker = null;
        this.vehicleNumber = "";
        this.hasUpdated = false;
        this.isDrawn = false;
    }

    /**
     * Takes the identity fields from the parameters as given, including null, and only the
     * location from JSON.
     */
    public Cab(JSONObject jsonObject, String pCabID, String pCabPhoneNumber, String pCabName, String pVehicleNumber) {
        this.cabLocation = new LatLng(0.0, 0.0);
        this.currentMarker = null;
        this.hasUpdated = false;
        this.isDrawn = false;
        this.cabID = pCabID;
        this.cabPhoneNumber = pCabPhoneNumber;
        this.cabName = pCabName;
        this.vehicleNumber = pVehicleNumber;
        try {
            // The location is replaced only when both lat and lng are present and not JSON null;
            // otherwise it stays (0, 0). Non-numeric text throws NumberFormatException out of the
            // constructor, as only JSONException is caught.
            if (!jsonObject.isNull("lat") && !jsonObject.isNull("lng")) {
                this.cabLocation = new LatLng(Double.parseDouble(jsonObject.getString("lat")), Double.parseDouble(jsonObject.getString("lng")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCabID() {
        return this.cabID;
    }

    public void setCabID(String pCabID) {
        this.cabID = pCabID;
    }

    public String getCabName() {
        return this.cabName;
    }

    public void setCabName(String pCabName) {
        this.cabName = pCabName;
    }

    public String getCabImage() {
        return this.cabImage;
    }

    public void setCabImage(String pCabImage) {
        this.cabImage = pCabImage;
    }

    public CustomMarker getCurrentMarker() {
        return this.currentMarker;
    }

    public String getCabPhoneNumber() {
        return this.cabPhoneNumber;
    }

    public void setCabPhoneNumber(String pCabPhoneNumber) {
        this.cabPhoneNumber = pCabPhoneNumber;
    }

    public LatLng getCabLocation() {
        return this.cabLocation;
    }

    public void setCabLocation(LatLng pCabLocation) {
        this.cabLocation = pCabLocation;
    }

    public void setCurrentMarker(CustomMarker pCurrentMarker) {
        this.currentMarker = pCurrentMarker;
    }

    public String getVehicleNumber() {
        return this.vehicleNumber;
    }

    public void setVehicleNumber(String pVehicleNumber) {
        this.vehicleNumber = pVehicleNumber;
    }

    public boolean isHasUpdated() {
        return this.hasUpdated;
    }

    public void setHasUpdated(boolean pHasUpdated) {
        this.hasUpdated = pHasUpdated;
    }
}
