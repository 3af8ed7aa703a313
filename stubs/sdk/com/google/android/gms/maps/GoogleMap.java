// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, polylines, camera, UI settings and listeners. Camera moves report to the
 * camera-change listener on the main looper, as the SDK does. Beyond the SDK's members it has
 * getMarkers/getPolylines and dragCameraTo/clickMarker, which act as a user's drag or tap would.
 */
public final class GoogleMap {

   public interface OnCameraChangeListener {
      void onCameraChange(CameraPosition cameraPosition);
   }

   public interface OnMarkerClickListener {
      boolean onMarkerClick(Marker marker);
   }

   public interface OnMyLocationChangeListener {
      void onMyLocationChange(Location location);
   }

   private final List<Marker> markers = new ArrayList<Marker>();
   private final List<Polyline> polylines = new ArrayList<Polyline>();
   private final UiSettings uiSettings = new UiSettings();
   private final Handler handler = new Handler(Looper.getMainLooper());
   private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
   private boolean myLocationEnabled;
   private OnCameraChangeListener onCameraChangeListener;
   private OnMarkerClickListener onMarkerClickListener;
   private OnMyLocationChangeListener onMyLocationChangeListener;

   GoogleMap() {
   }

   public CameraPosition getCameraPosition() {
      return cameraPosition;
   }

   public void moveCamera(CameraUpdate update) {
      cameraMoved(update.getCameraPosition());
   }

   public void animateCamera(CameraUpdate update) {
      cameraMoved(update.getCameraPosition());
   }

   private void cameraMoved(final CameraPosition position) {
      cameraPosition = position;
      handler.post(new Runnable() {
         @Override
         public void run() {
            if (onCameraChangeListener != null) {
               onCameraChangeListener.onCameraChange(position);
            }
         }
      });
   }

   public Marker addMarker(MarkerOptions options) {
      Marker marker = new Marker(options, markers);
      markers.add(marker);
      return marker;
   }

   public Polyline addPolyline(PolylineOptions options) {
      Polyline polyline = new Polyline(options, polylines);
      polylines.add(polyline);
      return polyline;
   }

   public void clear() {
      markers.clear();
      polylines.clear();
   }

   public UiSettings getUiSettings() {
      return uiSettings;
   }

   public void setMyLocationEnabled(boolean enabled) {
      myLocationEnabled = enabled;
   }

   public boolean isMyLocationEnabled() {
      return myLocationEnabled;
   }

   public void setOnCameraChangeListener(OnCameraChangeListener listener) {
      onCameraChangeListener = listener;
   }

   public void setOnMarkerClickListener(OnMarkerClickListener listener) {
      onMarkerClickListener = listener;
   }

   public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
      onMyLocationChangeListener = listener;
   }

   /** The markers now on the map, in the order they were added. */
   public List<Marker> getMarkers() {
      return new ArrayList<Marker>(markers);
   }

   /** The polylines now on the map, in the order they were added. */
   public List<Polyline> getPolylines() {
      return new ArrayList<Polyline>(polylines);
   }

   /**
    * A user's drag to the given target at the current zoom; the camera-change listener is told at
    * once. Returns false and changes nothing while scroll gestures are disabled.
    */
   public boolean dragCameraTo(LatLng target) {
      if (!uiSettings.isScrollGesturesEnabled()) {
         return false;
      }
      cameraPosition = CameraPosition.fromLatLngZoom(target, cameraPosition.zoom);
      if (onCameraChangeListener != null) {
         onCameraChangeListener.onCameraChange(cameraPosition);
      }
      return true;
   }

   /**
    * A user's tap on a marker of this map: the marker-click listener is told, and unless it
    * returns true the camera centres on the marker (the SDK's default). Returns false for a marker
    * that is no longer on the map.
    */
   public boolean clickMarker(Marker marker) {
      if (!markers.contains(marker)) {
         return false;
      }
      if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
         cameraMoved(CameraPosition.fromLatLngZoom(marker.getPosition(), cameraPosition.zoom));
      }
      return true;
   }
}
