// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
   void onMapReady(GoogleMap googleMap);
}
