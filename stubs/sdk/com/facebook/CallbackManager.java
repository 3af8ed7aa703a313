// Stand-in for the Facebook SDK (not served by any registry here): the share dialog stand-in starts no activity, so no result is ever its to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

   boolean onActivityResult(int requestCode, int resultCode, Intent data);

   class Factory {

      public static CallbackManager create() {
         return new CallbackManager() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
               return false;
            }
         };
      }
   }
}
