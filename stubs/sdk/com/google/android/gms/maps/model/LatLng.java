// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps.model;

/** A point in degrees; latitude is clamped to [-90, 90] and longitude wrapped to [-180, 180), as in the SDK. */
public final class LatLng {

   public final double latitude;
   public final double longitude;

   public LatLng(double latitude, double longitude) {
      this.latitude = Math.max(-90, Math.min(90, latitude));
      this.longitude = (-180 <= longitude && longitude < 180) ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof LatLng)) {
         return false;
      }
      LatLng other = (LatLng) o;
      return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
            && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
   }

   @Override
   public int hashCode() {
      long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
      return (int) (bits ^ (bits >>> 32));
   }

   @Override
   public String toString() {
      return "lat/lng: (" + latitude + "," + longitude + ")";
   }
}
