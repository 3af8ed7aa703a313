// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps;

/**
 * Only four of the SDK's flags; the SDK also has rotate, tilt and compass ones.
 */
public final class UiSettings {

   private boolean scrollGesturesEnabled = true;
   private boolean zoomGesturesEnabled = true;
   private boolean zoomControlsEnabled = true;
   private boolean myLocationButtonEnabled = true;

   UiSettings() {
   }

   public void setScrollGesturesEnabled(boolean enabled) {
      scrollGesturesEnabled = enabled;
   }

   public void setZoomGesturesEnabled(boolean enabled) {
      zoomGesturesEnabled = enabled;
   }

   public void setZoomControlsEnabled(boolean enabled) {
      zoomControlsEnabled = enabled;
   }

   public void setMyLocationButtonEnabled(boolean enabled) {
      myLocationButtonEnabled = enabled;
   }

   public boolean isScrollGesturesEnabled() {
      return scrollGesturesEnabled;
   }

   public boolean isZoomGesturesEnabled() {
      return zoomGesturesEnabled;
   }

   public boolean isZoomControlsEnabled() {
      return zoomControlsEnabled;
   }

   public boolean isMyLocationButtonEnabled() {
      return myLocationButtonEnabled;
   }
}
