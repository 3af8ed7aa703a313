// Stand-in for the Facebook SDK (not served by any registry here): it cannot reach Facebook, so show() logs the link and reports success to the registered
// callback on the main looper, as if the user had posted it.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

   private FacebookCallback<Sharer.Result> callback;

   public ShareDialog(Activity activity) {
   }

   public static boolean canShow(Class<?> contentType) {
      return ShareLinkContent.class.equals(contentType);
   }

   public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
      this.callback = callback;
   }

   public void show(ShareLinkContent content) {
      Log.i("ShareDialog", content.getContentUrl() + " " + content.getContentTitle());
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            if (callback != null) {
               callback.onSuccess(new Sharer.Result(null));
            }
         }
      });
   }
}
