// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: the target and zoom it leads to. */
public final class CameraUpdate {

   private static final float MAXIMUM_ZOOM = 21;

   private final LatLng target;
   private final float zoom;

   CameraUpdate(LatLng target, float zoom) {
      this.target = target;
      this.zoom = zoom;
   }

   CameraPosition getCameraPosition() {
      return CameraPosition.fromLatLngZoom(target, zoom);
   }

   /** The largest Web Mercator zoom (256 px tiles) at which the bounds fit in width x height pixels. */
   static float zoomToFit(LatLngBounds bounds, int width, int height) {
      double latitudeFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / Math.PI;
      double longitudeFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
      double latitudeZoom = Math.log(Math.max(1, height) / 256.0 / latitudeFraction) / Math.log(2);
      double longitudeZoom = Math.log(Math.max(1, width) / 256.0 / longitudeFraction) / Math.log(2);
      return (float) Math.max(0, Math.min(MAXIMUM_ZOOM, Math.min(latitudeZoom, longitudeZoom)));
   }

   private static double mercatorY(double latitude) {
      double sine = Math.sin(Math.toRadians(latitude));
      return Math.max(-Math.PI, Math.min(Math.PI, Math.log((1 + sine) / (1 - sine)) / 2)) / 2;
   }
}
