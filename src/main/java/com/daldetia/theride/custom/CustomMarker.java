/*
 * Wraps a map marker as a Picasso load target so that a downloaded bitmap becomes the marker's
 * icon. Equality and hashing delegate to the wrapped marker, so two wrappers around the same
 * marker are equal. The doneLoad flag lets only the first successful load change the icon; calling
 * setDoneLoad(false) lets a later load apply again.
 */
package com.daldetia.theride.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Custom markers for TheRide
 */

public class CustomMarker implements Target {

    Marker mMarker;
    private boolean doneLoad;

    public CustomMarker(Marker marker) {
        mMarker = marker;
        doneLoad = false;
    }

    @Override
    public int hashCode() {
        // Matches equals, which also compares only the wrapped markers.
        return mMarker.hashCode();
    }

    @Override
    public boolean equals(Object o) {

        boolean sameMarker = false;

        // Null or any other type fails instanceof, so the result stays false.
        if (o instanceof CustomMarker) {
            Marker otherMarker = ((CustomMarker) o).mMarker;
            sameMarker = mMarker.equals(otherMarker);
        }

        return sameMarker;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) throws IllegalArgumentException {
        if (!doneLoad) {
            try {
                mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                // Anchor (0.5, 1.0) puts the bottom-centre of the image on the marker's position.
                mMarker.setAnchor(0.5f, 1.0f);
                // Set only after both calls succeed; if setIcon throws, the flag stays false and
                // the next load tries again.
                doneLoad = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed load leaves the marker's current icon and doneLoad unchanged.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    public Marker getmMarker() {
        return mMarker;
    }

    public boolean isDoneLoad() {
        return doneLoad;
    }

    public void setDoneLoad(boolean doneLoad) {
        this.doneLoad = doneLoad;
    }

}
