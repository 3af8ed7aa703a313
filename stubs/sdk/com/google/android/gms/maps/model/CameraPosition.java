// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps.model;

public final class CameraPosition {

   public final LatLng target;
   public final float zoom;

   private CameraPosition(LatLng target, float zoom) {
      this.target = target;
      this.zoom = zoom;
   }

   public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
      return new CameraPosition(target, zoom);
   }
}
