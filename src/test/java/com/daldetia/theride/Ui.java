package com.daldetia.theride;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Drives the app under Robolectric as a user would: starts the stubs/ server, sets a position,
 * launches activities that the app starts, finishes the ones it finishes, taps views by their
 * text or id name, types into fields and prints what the screen shows.
 */
public class Ui {
   public static final double LAT = 45.5017, LNG = -73.5673;

   public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
   public final List<Intent> outside = new ArrayList<>();
   public final Application app = RuntimeEnvironment.getApplication();

   /** All the server has printed in this JVM (the SMS gateway's messages, the reset e-mails). */
   public static final StringBuffer printed = new StringBuffer();

   public Ui() {
      if (!(System.out instanceof Tee)) {
         System.setOut(new Tee(System.out));
      }
      try {
         stubserver.Server.start();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
      // The app's singletons outlive a test in Robolectric's sandbox: each run starts as a fresh install.
      com.daldetia.theride.global.DataManager.getInstance().clearData();
      com.daldetia.theride.global.DataManager.getInstance().setQuotes(new java.util.TreeMap<Integer, String>());
      com.daldetia.theride.global.Theme.getInstance().setCurrentTheme(com.daldetia.theride.global.Theme.ThemeType.ThemeTypeTaxi);
      com.daldetia.theride.global.ViewStackManager.dismissCircularLoader();
      try {
         // Picasso's memory cache too, which otherwise hands out an earlier test's icons at once.
         java.lang.reflect.Field cache = com.squareup.picasso.Picasso.class.getDeclaredField("cache");
         cache.setAccessible(true);
         ((com.squareup.picasso.Cache) cache.get(com.squareup.picasso.Picasso.with(app))).clear();
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException(e);
      }
      setPosition(LAT, LNG);
   }

   public void setPosition(double lat, double lng) {
      LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
      for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
         Location location = new Location(provider);
         location.setLatitude(lat);
         location.setLongitude(lng);
         location.setTime(System.currentTimeMillis());
         shadowOf(lm).setProviderEnabled(provider, true);
         shadowOf(lm).simulateLocation(location);
         // The app's tracker lives as long as the sandbox, and may listen to an earlier test's manager.
         com.daldetia.theride.global.TheRideLocationManager.getInstance().getGpsTracker().onLocationChanged(location);
      }
   }

   /**
    * Runs the action while the stub server holds its replies (its respond method is synchronized
    * on the Server class) past the app's 10-second HTTP timeout: the requests fail without a body.
    */
   public Ui timingOut(Runnable action) {
      synchronized (stubserver.Server.class) {
         action.run();
         return settle(10500);
      }
   }

   /** The device loses its position fix: the app's tracker, which keeps the last one, has none. */
   public void noFix() throws ReflectiveOperationException {
      java.lang.reflect.Field location = com.daldetia.theride.models.taxi.GPSTracker.class.getDeclaredField("location");
      location.setAccessible(true);
      location.set(com.daldetia.theride.global.TheRideLocationManager.getInstance().getGpsTracker(), null);
   }

   /** Starts the launcher activity as the home screen does. */
   public Ui launch() {
      Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      start(intent);
      settle(1000);
      return this;
   }

   @SuppressWarnings("unchecked")
   private void start(Intent intent) {
      try {
         Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
         if (!stack.isEmpty()) {
            stack.peek().pause().stop();
         }
         stack.push(Robolectric.buildActivity(cls, intent).setup());
      } catch (ClassNotFoundException e) {
         throw new RuntimeException(e);
      }
   }

   public Activity top() {
      return stack.peek().get();
   }

   /** Runs the main looper for ms milliseconds, following started and finished activities. */
   public Ui settle(long ms) {
      long end = System.currentTimeMillis() + ms;
      do {
         shadowOf(Looper.getMainLooper()).idle();
         Intent next;
         while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
               if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                  while (!stack.isEmpty()) {
                     stack.pop().pause().stop().destroy();
                  }
               }
               start(next);
            } else {
               outside.add(next);
            }
         }
         while (stack.size() > 0 && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
               stack.peek().restart().start().resume();
            }
         }
         try {
            Thread.sleep(20);
         } catch (InterruptedException e) {
            break;
         }
      } while (System.currentTimeMillis() < end);
      return this;
   }

   /**
    * Runs 640 ms of the top screen's view animations (a drawer sliding open or shut): Robolectric
    * draws nothing and its clock stands still, so they move only here.
    */
   public Ui animate() {
      for (int i = 0; i < 40; i++) {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
         computeScroll(top().getWindow().getDecorView());
      }
      return settle(100);
   }

   private void computeScroll(View view) {
      view.computeScroll();
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            computeScroll(((ViewGroup) view).getChildAt(i));
         }
      }
   }

   /** Waits until the condition holds, up to ten seconds. */
   public boolean until(java.util.function.BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 10000;
      while (System.currentTimeMillis() < end) {
         settle(50);
         if (condition.getAsBoolean()) {
            return true;
         }
      }
      return false;
   }

   public View root() {
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
         return dialog.getWindow().getDecorView();
      }
      return top().getWindow().getDecorView();
   }

   /** A shown view whose id name or text is the given word. */
   public View find(String word) {
      View found = find(root(), word);
      if (found == null && root() != top().getWindow().getDecorView()) {
         found = find(top().getWindow().getDecorView(), word);
      }
      return found;
   }

   private View find(View view, String word) {
      if (view.getVisibility() != View.VISIBLE) {
         return null;
      }
      if (view.getId() > 0) {
         try {
            if (view.getResources().getResourceEntryName(view.getId()).equals(word)) {
               return view;
            }
         } catch (RuntimeException ignored) {
            // no name for a generated id
         }
      }
      if (view instanceof TextView && !(view instanceof EditText)
            && ((TextView) view).getText().toString().trim().equalsIgnoreCase(word)) {
         return view;
      }
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) view;
         for (int i = 0; i < group.getChildCount(); i++) {
            View child = find(group.getChildAt(i), word);
            if (child != null) {
               return child;
            }
         }
      }
      return null;
   }

   public Ui tap(String word) {
      View view = find(word);
      if (view == null) {
         throw new AssertionError("nothing to tap named " + word + " on " + texts());
      }
      if (!view.performClick() && !view.isClickable()) {
         tapParent(view);
      }
      return settle(300);
   }

   /** A view that takes no click itself: the touch goes to the list row or clickable view holding it. */
   private void tapParent(View view) {
      for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
         View parent = (View) child.getParent();
         if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(child);
            list.performItemClick(child, position, list.getItemIdAtPosition(position));
            return;
         } else if (parent.hasOnClickListeners()) {
            parent.performClick();
            return;
         }
      }
   }

   /** A finger down and up on the view, for views that answer touches rather than clicks. */
   public Ui touch(String word) {
      View view = find(word);
      view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
      view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
      return settle(300);
   }

   public Ui type(String idName, String text) {
      View view = find(idName);
      if (!(view instanceof EditText)) {
         throw new AssertionError("no field " + idName + " on " + texts());
      }
      ((EditText) view).setText(text);
      return settle(100);
   }

   public boolean shows(String text) {
      return texts().contains(text);
   }

   /** The visible texts of the top screen (and the dialog over it), one line each. */
   public String texts() {
      StringBuilder out = new StringBuilder();
      collect(top().getWindow().getDecorView(), out);
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
         out.append("-- dialog --\n");
         collect(dialog.getWindow().getDecorView(), out);
      }
      return out.toString();
   }

   private void collect(View view, StringBuilder out) {
      if (view.getVisibility() != View.VISIBLE) {
         return;
      }
      if (view instanceof TextView) {
         CharSequence text = ((TextView) view).getText();
         if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
            text = "[" + ((EditText) view).getHint() + "]";
         }
         if (text.length() > 0) {
            out.append(text.toString().replace('\n', ' ')).append('\n');
         }
      }
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) view;
         for (int i = 0; i < group.getChildCount(); i++) {
            collect(group.getChildAt(i), out);
         }
      }
   }

   /** Opens the last verify link the server printed, as the user does from the SMS; answers the status. */
   public static int openPrintedLink() {
      java.util.regex.Matcher link = java.util.regex.Pattern.compile("https://\\S+/verify\\?code=\\d+").matcher(printed);
      String last = null;
      while (link.find()) {
         last = link.group();
      }
      try {
         return ((java.net.HttpURLConnection) new java.net.URL(last).openConnection()).getResponseCode();
      } catch (java.io.IOException | NullPointerException e) {
         throw new AssertionError("no verify link opened: " + e);
      }
   }

   public static final String API = "https://api.rides-service.example/v1/";

   /** An account made on the server and verified through the link of the SMS it printed, as the user does from the phone. */
   public static void verifiedAccount(String email, String password) throws java.io.IOException {
      http("POST", "users", "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"number\":\"5145550100\",\"email\":\"" + email
            + "\",\"password\":\"" + password + "\"}");
      if (openPrintedLink() != 200) {
         throw new AssertionError("the verify link was refused");
      }
   }

   /** A backend call made outside the app, as the signed-in user when there is one; the reply's body. */
   public static String http(String method, String path, String body) throws java.io.IOException {
      String token = com.daldetia.theride.global.DataManager.getInstance().getCurrentUser().getToken();
      return http(method, path, body, token.length() > 0 ? token : null);
   }

   /** A backend call made outside the app with that token (none when null); the reply's body, an error's too. */
   public static String http(String method, String path, String body, String token) throws java.io.IOException {
      java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(API + path).openConnection();
      connection.setRequestMethod(method);
      if (token != null) {
         connection.setRequestProperty("Token", token);
      }
      if (body != null) {
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", "application/json");
         connection.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
      }
      try (java.io.InputStream in = connection.getResponseCode() < 300 ? connection.getInputStream() : connection.getErrorStream()) {
         return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
      }
   }

   private static class Tee extends java.io.PrintStream {
      Tee(java.io.PrintStream out) {
         super(out, true);
      }

      @Override
      public void write(byte[] buffer, int offset, int length) {
         super.write(buffer, offset, length);
         printed.append(new String(buffer, offset, length, java.nio.charset.StandardCharsets.UTF_8));
      }
   }
}
