package com.daldetia.theride.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldetia.theride.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Holds the map fragment and, above it, the centre pin (child ImageView map_pin), both declared
 * in XML inside this view. The map is null until setMapView is called from onMapReady.
 */
public class MapPinView extends FrameLayout {

    private SupportMapFragment mapViewFragment;
    private GoogleMap mapView;
    private ImageView mapPin;

    public MapPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SupportMapFragment getMapViewFragment() {
        return mapViewFragment;
    }

    public void setMapViewFragment(SupportMapFragment mapViewFragment) {
        this.mapViewFragment = mapViewFragment;
    }

    public GoogleMap getMapView() {
        return mapView;
    }

    public void setMapView(GoogleMap mapView) {
        this.mapView = mapView;
    }

    public ImageView getMapPin() {
        if (mapPin == null) {
            mapPin = (ImageView) findViewById(R.id.map_pin);
        }
        return mapPin;
    }
}
