// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

   private GoogleMap map;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return new FrameLayout(inflater.getContext());
   }

   /** Hands this fragment's one map to the callback on the main looper, as the SDK does once the map is ready. */
   public void getMapAsync(final OnMapReadyCallback callback) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            callback.onMapReady(getMap());
         }
      });
   }

   /** The old synchronous accessor. */
   @Deprecated
   public final GoogleMap getMap() {
      if (map == null) {
         map = new GoogleMap();
      }
      return map;
   }
}
