// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.Collection;

/** A marker on a GoogleMap; equal only to itself, like the SDK's markers (one object per marker). */
public final class Marker {

   private final Collection<Marker> mapMarkers;
   private LatLng position;
   private BitmapDescriptor icon;
   private float anchorU = 0.5f;
   private float anchorV = 1.0f;
   private final String title;
   private final boolean draggable;

   /** Made by GoogleMap.addMarker; mapMarkers is the map's own collection, which remove() leaves. */
   public Marker(MarkerOptions options, Collection<Marker> mapMarkers) {
      this.mapMarkers = mapMarkers;
      position = options.position;
      icon = options.icon;
      title = options.title;
      draggable = options.draggable;
   }

   public void setIcon(BitmapDescriptor iconDescriptor) {
      icon = iconDescriptor;
   }

   /** Beyond the SDK's members: the bitmap it shows, or null while it shows a drawable resource. */
   public Bitmap getIconBitmap() {
      return icon == null ? null : icon.bitmap;
   }

   public void setAnchor(float anchorU, float anchorV) {
      this.anchorU = anchorU;
      this.anchorV = anchorV;
   }

   public void setPosition(LatLng latLng) {
      position = latLng;
   }

   public LatLng getPosition() {
      return position;
   }

   public String getTitle() {
      return title;
   }

   public void remove() {
      mapMarkers.remove(this);
   }
}
