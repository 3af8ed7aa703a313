// Stand-in for Fabric Answers (not served by any registry here): a named custom event.
package com.crashlytics.android.answers;

public class CustomEvent {

   final String eventName;

   public CustomEvent(String eventName) {
      this.eventName = eventName;
   }
}
