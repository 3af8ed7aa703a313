package com.daldetia.theride.global;

import android.app.Activity;
import android.location.Location;

import com.daldetia.theride.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GlobalUtilities {

    /**
     * The two-letter ISO 639 code of the device language, e.g. "en" or "fr".
     */
    public static String deviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The file name suffix of the remote images for the screen density: "@2x" on screens of
     * density 2 (xhdpi) and above, "" otherwise.
     */
    public static String getAssetType(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        return density >= 2 ? "@2x" : "";
    }

    /**
     * The distance between the two points in metres.
     */
    public static float distance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /**
     * Decodes a polyline in Google's encoded polyline format.
     */
    public static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0;
        int length = encoded.length();
        int latitude = 0;
        int longitude = 0;

        while (index < length) {
            int shift = 0;
            int result = 0;
            int chunk;
            do {
                chunk = encoded.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 0x20 && index < length);
            latitude += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 0;
            do {
                chunk = encoded.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 0x20 && index < length);
            longitude += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            poly.add(new LatLng(latitude / 1E5, longitude / 1E5));
        }
        return poly;
    }

    /**
     * The icon of a travel mode, with the bus icon for modes that have none of their own.
     */
    public static int getTravelModeImage(String travelMode) {
        if ("WALKING".equals(travelMode)) {
            return R.drawable.transit_symbol_walk;
        } else if ("LIGHTRAIL".equals(travelMode)) {
            return R.drawable.transit_symbol_streetcar;
        } else if ("SUBWAY".equals(travelMode)) {
            return R.drawable.transit_symbol_subway;
        } else if ("DRIVING".equals(travelMode)) {
            return R.drawable.transit_symbol_car;
        } else if ("TRAIN".equals(travelMode)) {
            return R.drawable.transit_symbol_train;
        }
        return R.drawable.transit_symbol_bus;
    }
}
