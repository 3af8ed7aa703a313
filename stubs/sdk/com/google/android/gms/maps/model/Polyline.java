// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line on a GoogleMap; equal only to itself. */
public final class Polyline {

   private final Collection<Polyline> mapPolylines;
   private final List<LatLng> points;
   private final float width;
   private final int color;
   private final boolean geodesic;

   /** Made by GoogleMap.addPolyline; mapPolylines is the map's own collection, which remove() leaves. */
   public Polyline(PolylineOptions options, Collection<Polyline> mapPolylines) {
      this.mapPolylines = mapPolylines;
      points = new ArrayList<LatLng>(options.getPoints());
      width = options.width;
      color = options.color;
      geodesic = options.geodesic;
   }

   public List<LatLng> getPoints() {
      return new ArrayList<LatLng>(points);
   }

   public void remove() {
      mapPolylines.remove(this);
   }
}
