// Stand-in for the Twitter Kit tweet composer (not served by any registry here): builds a plain
// text share intent carrying the tweet; it cannot post anything itself.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

public class TweetComposer {

   public static class Builder {

      private String text;

      public Builder(Context context) {
         if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
         }
      }

      public Builder text(String tweetText) {
         text = tweetText;
         return this;
      }

      public Intent createIntent() {
         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setType("text/plain");
         intent.putExtra(Intent.EXTRA_TEXT, text);
         return intent;
      }
   }
}
