// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

   private CameraUpdateFactory() {
   }

   public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
      return new CameraUpdate(latLng, zoom);
   }

   public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
      return new CameraUpdate(bounds.getCenter(), CameraUpdate.zoomToFit(bounds, width - 2 * padding, height - 2 * padding));
   }
}
