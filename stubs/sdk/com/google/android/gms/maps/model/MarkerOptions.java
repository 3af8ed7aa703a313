// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

   LatLng position;
   BitmapDescriptor icon;
   String title;
   boolean draggable;

   public MarkerOptions position(LatLng latLng) {
      position = latLng;
      return this;
   }

   public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
      icon = iconDescriptor;
      return this;
   }

   public MarkerOptions title(String markerTitle) {
      title = markerTitle;
      return this;
   }

   public MarkerOptions draggable(boolean isDraggable) {
      draggable = isDraggable;
      return this;
   }
}
