// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

   private final List<LatLng> points = new ArrayList<LatLng>();
   float width = 10;
   int color = 0xff000000;
   boolean geodesic;

   public PolylineOptions add(LatLng... latLngs) {
      for (LatLng latLng : latLngs) {
         points.add(latLng);
      }
      return this;
   }

   public PolylineOptions addAll(Iterable<LatLng> latLngs) {
      for (LatLng latLng : latLngs) {
         points.add(latLng);
      }
      return this;
   }

   public PolylineOptions width(float lineWidth) {
      width = lineWidth;
      return this;
   }

   public PolylineOptions color(int lineColor) {
      color = lineColor;
      return this;
   }

   public PolylineOptions geodesic(boolean isGeodesic) {
      geodesic = isGeodesic;
      return this;
   }

   public List<LatLng> getPoints() {
      return points;
   }
}
