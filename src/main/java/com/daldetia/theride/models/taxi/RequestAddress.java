/*
 * Holds one geocoded or typed address as plain strings and two doubles, which is what lets it
 * implement Serializable. The JSON constructor copies the formatted address, picks four component
 * types out of address_components and reads the coordinates from geometry.location. The empty
 * constructor and the two setters build a typed address, whose other parts stay empty and whose
 * coordinates stay 0.
 */
package com.daldetia.theride.models.taxi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An address as the Google Geocoding API returns it in one entry of "results", or as typed by the
 * user (formatted address and street number only).
 */
public class RequestAddress implements Serializable {

    private String formattedAddress = "";
    private String streetNumber = "";
    private String route = "";
    private String locality = "";
    private String postalCode = "";
    /**
     * The coordinates 0,0 mean that no geometry was given; a real position at 0,0 cannot be told
     * apart from that.
     */
    private double latitude = 0;
    private double longitude = 0;

    public RequestAddress() {
    }

    /**
     * Nothing is caught here. A component without types or long_name, or a geometry without
     * location, lat or lng, throws to the caller and no object is built.
     */
    public RequestAddress(JSONObject geocodeResult) throws JSONException {
        if (!geocodeResult.isNull("formatted_address")) {
            this.formattedAddress = geocodeResult.getString("formatted_address");
        }

        if (!geocodeResult.isNull("address_components")) {
            JSONArray components = geocodeResult.getJSONArray("address_components");
            // Components are read in order, so when two components carry the same type, the later
            // one overwrites the earlier.
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                JSONArray types = component.getJSONArray("types");
                String longName = component.getString("long_name");
                // A component can list several types, for example locality and political. Only the
                // four types checked here are used; any other type is ignored.
                for (int j = 0; j < types.length(); j++) {
                    String type = types.getString(j);
                    if (type.equals("street_number")) {
                        this.streetNumber = longName;
                    } else if (type.equals("route")) {
                        this.route = longName;
                    } else if (type.equals("locality")) {
                        this.locality = longName;
                    } else if (type.equals("postal_code")) {
                        this.postalCode = longName;
                    }
                }
            }
        }

        if (!geocodeResult.isNull("geometry")) {
            // A present geometry must contain location, lat and lng, or the constructor throws.
            JSONObject location = geocodeResult.getJSONObject("geometry").getJSONObject("location");
            this.latitude = location.getDouble("lat");
            this.longitude = location.getDouble("lng");
        }
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getRoute() {
        return route;
    }

    public String getLocality() {
        return locality;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
