package com.daldetia.theride;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs the app from its launcher under Robolectric (its host here), with the stubs/
 * server up and a position set, and prints what each screen shows, with the map's markers. Optional steps, separated by
 * ';', act as a user: tap:WORD (a view's text or id name), touch:WORD (a finger on a field),
 * type:ID=TEXT, wait:SECONDS, back,
 * drawer (the header's menu button), openlink (the verify link in the SMS the server printed), away (leave the
 * app and come back), drag:LAT,LNG (the map's camera), marker:LAT,LNG (a tap on the marker printed there). Run: mvn -q test -Dtest=Start [-Dsteps="tap:Log In;..."]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = {DrawerTest.RealTabHost.class, DrawerTest.RealTabSpec.class})
public class Start {
   @Test
   public void run() {
      Ui ui = new Ui().launch();
      print(ui, "start");
      String steps = System.getProperty("steps", "");
      for (String step : steps.split(";")) {
         step = step.trim();
         if (step.isEmpty()) {
            continue;
         }
         int colon = step.indexOf(':');
         String verb = colon < 0 ? step : step.substring(0, colon);
         String arg = colon < 0 ? "" : step.substring(colon + 1);
         switch (verb) {
            case "tap":
               ui.tap(arg);
               break;
            case "type":
               ui.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
               break;
            case "wait":
               // The app's clock keeps pace with the server's, so its timers (the polls) run too.
               for (int half = 0; half < Double.parseDouble(arg) * 2; half++) {
                  ui.settle(500);
                  shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
               }
               break;
            case "back":
               ui.top().onBackPressed();
               break;
            case "touch":
               ui.touch(arg);
               break;
            case "openlink":
               System.out.println("(opened the printed link: " + Ui.openPrintedLink() + ")");
               break;
            case "away":
               ui.stack.peek().pause().stop().restart().start().resume();
               break;
            case "drawer":
               ui.tap("menuButton").animate();
               break;
            case "drag":
               String[] at = arg.split(",");
               map(ui).dragCameraTo(new LatLng(Double.parseDouble(at[0]), Double.parseDouble(at[1])));
               break;
            case "marker":
               GoogleMap map = map(ui);
               for (Marker marker : map.getMarkers()) {
                  if (position(marker).equals(arg)) {
                     map.clickMarker(marker);
                     break;
                  }
               }
               break;
            default:
               throw new IllegalArgumentException("unknown step " + step);
         }
         ui.settle(1500);
         print(ui, step);
      }
   }

   private static GoogleMap map(Ui ui) {
      return ui.top() instanceof FragmentActivity ? TransitTest.map(((FragmentActivity) ui.top()).getSupportFragmentManager()) : null;
   }

   /** The marker's position as printed, and as the marker step names it. */
   private static String position(Marker marker) {
      return String.format("%.4f,%.4f", marker.getPosition().latitude, marker.getPosition().longitude);
   }

   private static void print(Ui ui, String step) {
      System.out.println("=== " + step + " -> " + ui.top().getClass().getSimpleName());
      System.out.print(ui.texts());
      GoogleMap map = map(ui);
      if (map != null) {
         StringBuilder markers = new StringBuilder();
         for (Marker marker : map.getMarkers()) {
            markers.append(String.format(" [%s%s %s]", marker.getTitle() == null ? "" : marker.getTitle() + " ", position(marker),
                  marker.getIconBitmap() == null ? "app icon" : "loaded icon"));
         }
         System.out.println("(map markers:" + markers + ")");
      }
      while (!ui.outside.isEmpty()) {
         System.out.println("(intent to outside: " + ui.outside.remove(0) + ")");
      }
   }
}
