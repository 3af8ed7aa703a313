// Stand-in for the Google Maps SDK (not served by any registry here): keeps what the app gives the map, draws nothing.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An icon for a marker: a drawable resource id or a bitmap. */
public final class BitmapDescriptor {

   final int resourceId;
   final Bitmap bitmap;

   BitmapDescriptor(int resourceId, Bitmap bitmap) {
      this.resourceId = resourceId;
      this.bitmap = bitmap;
   }
}
