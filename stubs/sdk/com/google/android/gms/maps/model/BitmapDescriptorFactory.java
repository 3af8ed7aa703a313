// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

   private BitmapDescriptorFactory() {
   }

   public static BitmapDescriptor fromResource(int resourceId) {
      return new BitmapDescriptor(resourceId, null);
   }

   public static BitmapDescriptor fromBitmap(Bitmap image) {
      if (image == null) {
         throw new IllegalArgumentException("image must not be null");
      }
      return new BitmapDescriptor(0, image);
   }
}
