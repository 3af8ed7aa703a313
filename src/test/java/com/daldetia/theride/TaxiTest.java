/*
 * Drives the taxi side of the map screen end to end under Robolectric, against the stub server.
 * Each test logs a fresh account in through loggedIn and logIn, then sets addresses through
 * search, which pickup and destination wrap. It then checks the screens, the map's markers and the
 * server's own booking records, fetched over HTTP. Ride progress is steered through two system
 * properties the server reads: rideStep fixes each status at STEP seconds, and at() sets
 * clockOffset to land in the middle of a status. The app's timers are moved by idling the main
 * looper in pass, and the current booking and searching loader are read straight from the
 * DataManager and ViewStackManager singletons.
 */
package com.daldetia.theride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.daldetia.theride.custom.CircularLoader;
import com.daldetia.theride.custom.LocationView;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.menu.MainDrawerActivity;
import com.daldetia.theride.models.GoogleResult;
import com.daldetia.theride.models.taxi.Booking;
import com.daldetia.theride.registration.PayPerUseActivity;
import com.daldetia.theride.tutorial.TutorialActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The map screen's taxi side, run from MainActivity against the stubs/ server. A ride moves one
 * status a minute here (stubserver.rideStep), and the tests move the server's clock to the middle
 * of the status they want.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = {DrawerTest.RealTabHost.class, DrawerTest.RealTabSpec.class})
public class TaxiTest {
   // Seconds each ride status lasts on the server; loggedIn hands it over as rideStep and at()
   // uses it to place the server's clock, so the two must stay the same value.
   private static final long STEP = 60;

   // Runs after every test and clears both properties, so an offset set by at() cannot carry over
   // into a later test's ride.
   @After
   public void resetServerClock() {
      System.clearProperty("stubserver.clockOffset");
      System.clearProperty("stubserver.rideStep");
   }

   // Covers the geocoded pickup and its street-number prompt, address search for both rows under
   // another locale, and the swap button.
   @Test
   public void pickupIsGeocodedSearchedAndSetThenTheDestinationRowTakesAnAddressAndSwapExchangesThem() throws Exception {
      Ui ui = loggedIn("taxi-places@example.com", true, Ui.LAT, Ui.LNG);
      assertEquals("Union Square, Springfield", field(ui, R.id.pick_up_location));
      // The geocoded start address prompts for a street number when set; Clear hides the
      // invalid-address layout, and the destination row does not exist until destination() opens
      // it.
      ui.tap("Set Pickup Location");
      assertTrue(ui.texts(), ui.shows("We think we know where you are, but please enter your street number."));
      ui.tap("Clear");
      assertFalse(ui.find("pick_up_location").findViewById(R.id.invalid_address_layout).isShown());
      assertNull(ui.find("destination_location"));
      pickup(ui, "1200 Main");
      // Exact LatLng equality: the camera must sit on the server's coordinates for the chosen
      // result, unrounded.
      assertEquals(new LatLng(45.5, -73.57), map(ui).getCameraPosition().target);
      assertEquals("1200 Main Street, Springfield", field(ui, R.id.pick_up_location));
      // The default locale is saved here and restored in the finally block, so a failing search
      // cannot leave later tests formatting numbers the French way.
      Locale locale = Locale.getDefault();
      // Typed in a language that writes decimals with a comma.
      Locale.setDefault(Locale.FRANCE);
      try {
         destination(ui, "415 King");
      } finally {
         Locale.setDefault(locale);
      }
      assertEquals("415 King Street, Springfield", field(ui, R.id.destination_location));
      // After the swap each field holds the other's former address.
      ui.tap("swap_button");
      assertEquals("415 King Street, Springfield", field(ui, R.id.pick_up_location));
      assertEquals("1200 Main Street, Springfield", field(ui, R.id.destination_location));
   }

   // Checks that taxi markers match the server's cabs and get icons, that stands carry titles,
   // that the transit tab clears taxis, and that the booking sheet offers cab and payment types.
   @Test
   public void nearbyTaxisAndStandsAreDrawnAndTheirCabAndPaymentTypesOfferedInTheBookingSheet() throws Exception {
      Ui ui = loggedIn("taxi-nearby@example.com", true, Ui.LAT, Ui.LNG);
      // The expected taxis come from the same cabs endpoint at the same position, flattened from
      // fleets[].vehicles, an object keyed by number, into a list of coordinates.
      JSONArray fleets = new JSONObject(Ui.http("GET", "cabs?lat=" + Ui.LAT + "&lng=" + Ui.LNG + "&radius=1.0&stands=false", null, null)).getJSONArray("fleets");
      List<LatLng> taxis = new ArrayList<LatLng>();
      for (int i = 0; i < fleets.length(); i++) {
         JSONObject vehicles = fleets.getJSONObject(i).getJSONObject("vehicles");
         for (Iterator<String> numbers = vehicles.keys(); numbers.hasNext(); ) {
            JSONObject taxi = vehicles.getJSONObject(numbers.next());
            taxis.add(new LatLng(taxi.getDouble("lat"), taxi.getDouble("lng")));
         }
      }
      // More than two taxis, so the marker checks below are not passed by one or two coincidental
      // markers.
      assertTrue(taxis.size() > 2);
      assertTrue(ui.until(() -> positions(ui).containsAll(taxis)));
      // The user leaves the app and comes back before the icons have loaded.
      ui.stack.peek().pause().stop().restart().start().resume();
      // Picasso hands on its loads after a delay on the app's clock, which waitFor moves on.
      assertTrue(TransitTest.waitFor(ui, () -> map(ui).getMarkers().stream().allMatch(marker -> !taxis.contains(marker.getPosition()) || marker.getIconBitmap() != null)));
      assertTrue(titles(ui).containsAll(List.of("Union Square", "Station Road", "King Street", "Riverside Drive")));
      ui.tap("transit_tab");
      // The transit tab must remove every taxi marker; disjoint fails if even one remains.
      assertTrue(TransitTest.waitFor(ui, () -> Collections.disjoint(positions(ui), taxis)));
      ui.tap("taxi_tab");
      pickup(ui, "1200 Main");
      // The sheet lists cab types, then payment types, and its summary shows the picks made.
      ui.tap("Book Now").tap("taxi_type_layout");
      assertTrue(ui.texts(), ui.shows("Sedan\nMinivan\nWheelchair accessible\n"));
      ui.tap("Minivan").tap("payment_layout");
      assertTrue(ui.texts(), ui.shows("Cash\nCredit card in the cab\nFleet account\n"));
      ui.tap("Fleet account");
      assertTrue(ui.texts(), ui.shows("Taxi Type\nMinivan\nPayment\nFleet account\n"));
   }

   @Test
   public void estimateAndCompareShowTheCabAndTransitFiguresOfTheServer() throws Exception {
      Ui ui = loggedIn("taxi-estimate@example.com", true, Ui.LAT, Ui.LNG);
      pickup(ui, "1200 Main");
      destination(ui, "415 King");
      // Waits for the estimate panel to show the server's cab price, distance and time once both
      // addresses are set.
      assertTrue(ui.texts(), ui.until(() -> ui.shows("Estimate\n$6.08\nDistance\n1 km\nTime\n2 min\n")));
      ui.tap("Compare");
      // Compare shows the cab figure first and the transit figure second in each row.
      assertTrue(ui.texts(), ui.shows("Cost\n$6.08\n$3.25\nDistance\n1km\n1km\nTime\n2m\n13m\n"));
   }

   @Test
   public void bookNowAsksForThePaymentTermsThenTheRideRunsFromTheSearchingLoaderToTheRating() throws Exception {
      // agreed is false here, so Book Now must first lead to the payment terms screen.
      Ui ui = loggedIn("taxi-ride@example.com", false, Ui.LAT, Ui.LNG);
      pickup(ui, "980 Main");
      destination(ui, "415 King");
      ui.tap("Book Now").tap("taxi_type_layout").tap("Minivan").type("comment", "Blue door").tap("done_button");
      assertEquals(PayPerUseActivity.class, ui.top().getClass());
      // No booking exists on the server before the terms are agreed to.
      assertEquals(0, live(ui).length());
      ui.tap("agree");
      assertTrue(ui.until(() -> ui.top() instanceof MainDrawerActivity));
      ui.tap("done_button");
      assertTrue(ui.until(() -> "We're connecting you with a taxi...".equals(searching(R.id.taxi_blurb))));
      // One second on the app's clock turns the blurb into the taxi count, with a countdown
      // labelled in seconds.
      pass(ui, 1);
      assertTrue(searching(R.id.taxi_blurb), searching(R.id.taxi_blurb).startsWith("Looking for the nearest of 6 taxis around 980 Main"));
      assertEquals("seconds", searching(R.id.time_type_label_2));
      // The server's record keeps the cab type and pickup comment picked in the sheet.
      JSONObject ride = live(ui).getJSONObject(0);
      assertEquals("minivan", ride.getString("taxiType"));
      assertEquals("Blue door", ride.getString("pickUpComment"));

      // Status 1 (assigned) shows the driver and fleet, with a marker at the driver's reported
      // position inside a small latitude band around the pickup.
      at(ui, 1);
      assertTrue(ui.texts(), ui.shows("Lucie Gagnon\n#1047 Maple Cabs\n"));
      LatLng driver = DataManager.getInstance().getCurrentBooking().getDriverLocation();
      assertTrue(positions(ui).contains(driver));
      assertTrue(driver.latitude > 45.4975 && driver.latitude < 45.5066);
      at(ui, 2);
      assertTrue(ui.texts(), ui.shows("It's here!"));
      // By status 4 (enroute) a MainWebView is on top; Done closes it before the rating at status
      // 5.
      at(ui, 4);
      assertTrue(ui.until(() -> ui.top() instanceof MainWebView));
      ui.tap("Done");
      at(ui, 5);
      assertTrue(ui.texts(), ui.shows("Rate Your Ride\nCompany\nMaple Cabs\nDriver\nLucie Gagnon\n"));
      // The id comes from the record fetched while searching and is used to read the rating back
      // from the server.
      String id = ride.getString("id");
      ui.tap("star4").type("comment", "Smooth ride").tap("Submit");
      assertTrue(ui.until(() -> ui.shows("Set Pickup Location")));
      JSONObject rated = new JSONObject(Ui.http("GET", "bookings/" + id, null));
      assertEquals(4, rated.getInt("rating"));
      assertEquals("Smooth ride", rated.getString("ratingComment"));
      // The finished ride appears in My Rides' History.
      menu(ui, "My Rides").tap("History").animate();
      assertTrue(ui.texts(), ui.until(() -> ui.shows("980 Main Street, Springfield")));
      // The next ride's rating starts unset: submitted without a star, it sends no rating.
      pickup(ui.tap("Back"), "980 Main");
      ui.tap("Book Now").tap("done_button");
      assertTrue(ui.until(() -> "We're connecting you with a taxi...".equals(searching(R.id.taxi_blurb))));
      at(ui, 1);
      at(ui, 5);
      String next = DataManager.getInstance().getCurrentBooking().getBookingID();
      assertFalse(ui.texts(), ui.shows("GREAT"));
      ui.tap("Submit");
      // Submitting with no star leaves the server's rating at 0.
      assertEquals(0, new JSONObject(Ui.http("GET", "bookings/" + next, null)).getInt("rating"));
   }

   // Cancels once from the searching loader and once from the arrival panel, checking the server
   // holds no live ride after each.
   @Test
   public void cancelFromTheSearchingLoaderAndFromTheArrivalPanelCancelsTheRideOnTheServer() throws Exception {
      Ui ui = loggedIn("taxi-cancel@example.com", true, Ui.LAT, Ui.LNG);
      pickup(ui, "980 Main");
      ui.tap("Book Now").tap("done_button");
      assertTrue(ui.until(() -> "We're connecting you with a taxi...".equals(searching(R.id.taxi_blurb))));
      cancelSearch(ui);
      assertTrue(ui.until(() -> ui.shows("Set Pickup Location")));
      assertEquals(0, live(ui).length());

      pickup(ui, "980 Main");
      ui.tap("Book Now").tap("done_button");
      assertTrue(ui.until(() -> "We're connecting you with a taxi...".equals(searching(R.id.taxi_blurb))));
      at(ui, 1);
      // At status 1 the arrival panel replaces the loader and carries its own Cancel.
      assertTrue(ui.texts(), ui.find("taxi_arrival").isShown());
      ui.tap("Cancel").tap("Yes");
      assertTrue(ui.until(() -> ui.shows("Set Pickup Location")));
      assertEquals(0, live(ui).length());
      // Thirty seconds on the app's clock pass, and the cancelled ride's panel does not come back.
      pass(ui, 30);
      assertNull(ui.find("taxi_arrival"));
      pickup(ui, "980 Main");
      // Under ui.timingOut the booking request leaves no searching loader, and Book Now stays on
      // screen.
      ui.timingOut(() -> ui.tap("Book Now").tap("done_button"));
      assertNull(searching(R.id.taxi_blurb));
      assertTrue(ui.shows("Book Now"));
   }

   @Test
   public void withoutDigitalDispatchTheFleetsShowAndWithoutANearbyTaxiBookingOffersCallDispatch() throws Exception {
      // At this position the screen lists fleets and a dispatch number instead of booking
      // digitally.
      Ui ui = loggedIn("taxi-dispatch@example.com", true, 43.65, -79.38);
      assertTrue(ui.until(() -> ui.shows("There are 2 fleets with 5 taxis around you")));
      ui.tap("Call Dispatch");
      assertEquals("tel:4165550100", called(ui));
      // Without a position fix the tap sends nothing and leaves no loader over the screen.
      ui.noFix();
      ui.tap("Call Dispatch");
      assertFalse(ShadowDialog.getLatestDialog().isShowing());

      // Back at the main position, a pickup at 3300 Airport finds no taxi; the failed search
      // creates no ride, and the action button dials a different dispatch number.
      ui.setPosition(Ui.LAT, Ui.LNG);
      pickup(ui, "3300 Airport");
      ui.tap("Book Now").tap("done_button");
      assertTrue(ui.until(() -> ui.shows("We were unable to connect you with a nearby taxi. Tap Call Dispatch to call a local cab company.")));
      assertEquals(0, live(ui).length());
      ui.tap("action_button");
      assertEquals("tel:5145550100", called(ui));
   }

   // Books a ride for tomorrow, books one for now beside it, then logs out and in to see the
   // scheduled ride restored and cancelled.
   @Test
   public void bookLaterStoresAScheduledRideThatMyRidesShowsAndThePingBringsBackAndBookNowAfterItIsForNow() throws Exception {
      Ui ui = loggedIn("taxi-later@example.com", true, Ui.LAT, Ui.LNG);
      pickup(ui, "1200 Main");
      ui.tap("Book Later").tap("scheduled_pickup");
      Calendar tomorrow = Calendar.getInstance();
      tomorrow.add(Calendar.DATE, 1);
      // The first DatePicker in the sheet's view tree is set to tomorrow; the time of day stays as
      // now.
      find(ui.root(), DatePicker.class).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
      ui.tap("Done").tap("done_button");
      assertTrue(ui.until(() -> ui.shows("Success!")));
      JSONObject ride = live(ui).getJSONObject(0);
      assertEquals("scheduled", ride.getString("status"));
      // The server stores seconds, so the millisecond calendar is divided; a minute's slack covers
      // the time spent in the steps.
      assertTrue(Math.abs(tomorrow.getTimeInMillis() / 1000 - ride.getLong("scheduledTime")) <= 60);
      ui.tap("Okay");
      pickup(ui, "1200 Main");
      ui.tap("Book Now").tap("done_button");
      assertTrue(ui.until(() -> "We're connecting you with a taxi...".equals(searching(R.id.taxi_blurb))));
      // Index 1 is the immediate ride, because the scheduled one booked earlier is entry 0 of the
      // live list.
      assertEquals("waiting", live(ui).getJSONObject(1).getString("status"));
      cancelSearch(ui);
      menu(ui, "My Rides");
      assertTrue(ui.texts(), ui.until(() -> ui.shows("1200 Main Street, Springfield")));
      // After a logout and a fresh login the scheduled ride must come back from the server, not
      // from the app's memory.
      menu(ui.tap("Back"), "Logout");
      assertTrue(ui.until(() -> ui.top() instanceof MainActivity));
      logIn(ui, "taxi-later@example.com");
      assertTrue(ui.until(() -> !DataManager.getInstance().getScheduledBookings().isEmpty()));
      menu(ui, "My Rides");
      assertTrue(ui.texts(), ui.until(() -> ui.shows("1200 Main Street, Springfield")));
      int scheduled = DataManager.getInstance().getScheduledBookings().size();
      // Cancelling from My Rides removes exactly one scheduled booking and leaves no live ride.
      ui.tap("Cancel").tap("Yes");
      assertTrue(ui.until(() -> DataManager.getInstance().getScheduledBookings().size() == scheduled - 1));
      assertEquals(0, live(ui).length());
   }

   // Kills every activity while a ride is searching, then relaunches to check that the live ride
   // is restored from the server.
   @Test
   public void thePingBringsBackTheLiveRideWhenTheAppStartsAgain() throws Exception {
      Ui ui = loggedIn("taxi-ping@example.com", true, Ui.LAT, Ui.LNG);
      pickup(ui, "980 Main");
      destination(ui, "415 King");
      ui.tap("Book Now").tap("done_button");
      assertTrue(ui.until(() -> "We're connecting you with a taxi...".equals(searching(R.id.taxi_blurb))));
      // Each activity is destroyed, the loader is dismissed and the booking is replaced by an
      // empty Booking, so only the server can fill it back in.
      while (!ui.stack.isEmpty()) {
         ui.stack.pop().pause().stop().destroy();
      }
      ViewStackManager.dismissCircularLoader();
      DataManager.getInstance().setCurrentBooking(new Booking());
      ui.launch();
      // A created date on the current booking marks it as restored.
      assertTrue(ui.until(() -> ui.top() instanceof MainDrawerActivity && DataManager.getInstance().getCurrentBooking().getCreatedDate() != null));
      at(ui, 1);
      assertTrue(ui.texts(), ui.find("taxi_arrival").isShown());
      assertEquals(live(ui).getJSONObject(0).getString("id"), DataManager.getInstance().getCurrentBooking().getBookingID());
      // The ride goes on to enroute on a device that has lost its position fix.
      ui.noFix();
      at(ui, 4);
      assertTrue(ui.texts(), ui.find("taxi_arrival").isShown());
   }

   // A fresh install at the position: signs up (the link the server prints is opened), agrees to
   // the payment terms on the server when asked, and logs in through the screens. The app's
   // singletons outlive a test: Ui sets what a new process would start with.
   static Ui loggedIn(String email, boolean agreed, double lat, double lng) throws Exception {
      // Set before any request, so every ride this test books moves one status per STEP seconds.
      System.setProperty("stubserver.rideStep", String.valueOf(STEP));
      Ui ui = new Ui();
      ui.setPosition(lat, lng);
      Ui.verifiedAccount(email, "secret1");
      if (agreed) {
         // The token from a direct login is used only to accept the terms on the server, before
         // the app ever asks.
         String token = new JSONObject(Ui.http("POST", "users/login", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}", null)).getString("token");
         Ui.http("PUT", "users/me/terms", "{\"accepted\":true}", token);
      }
      return logIn(ui.launch(), email);
   }

   // Logs in from the intro screen and closes what opens before the map: the login notifications
   // and, the first time, the tutorial. Waits for the pickup's address.
   static Ui logIn(Ui ui, String email) {
      // Once the login screen is gone, up to three screens are closed: MainWebView with Done, the
      // others with close_button, stopping early when the map's activity is on top.
      ui.tap("Log In").type("emailAddress", email).type("password", "secret1").tap("login_button");
      ui.until(() -> !(ui.top() instanceof com.daldetia.theride.activities.LoginActivity));
      for (int i = 0; i < 3 && !(ui.top() instanceof MainDrawerActivity); i++) {
         ui.until(() -> ui.top() instanceof MainWebView || ui.top() instanceof TutorialActivity || ui.top() instanceof MainDrawerActivity);
         ui.tap(ui.top() instanceof MainWebView ? "Done" : "close_button");
      }
      // The login counts as finished only when the pickup field has been filled in.
      assertTrue(ui.until(() -> ui.top() instanceof MainDrawerActivity && field(ui, R.id.pick_up_location).length() > 0));
      return ui;
   }

   // A text of the searching loader while it shows, else null.
   static String searching(int id) {
      // Returns null while the loader is missing or hidden, so callers can compare the result with
      // a literal through equals.
      CircularLoader loader = ViewStackManager.getCircularLoader();
      return loader != null && loader.isShowing() ? ((TextView) loader.findViewById(id)).getText().toString() : null;
   }

   static void cancelSearch(Ui ui) {
      // The cancel button is clicked on the loader itself; after a short settle the confirmation's
      // Yes is tapped.
      ViewStackManager.getCircularLoader().findViewById(R.id.cancel_taxi_button).performClick();
      ui.settle(300).tap("Yes");
   }

   // Opens the side menu unless it is open, and taps the entry.
   static Ui menu(Ui ui, String entry) {
      // menu_title_label exists only while the side menu is open, so the menu button is tapped
      // only when it is absent.
      if (ui.animate().find("menu_title_label") == null) {
         ui.tap("menuButton").animate();
      }
      return ui.tap(entry).animate();
   }

   // Types into the address field and taps the first suggestion once it is for the text typed.
   static void search(Ui ui, int fieldId, String text) {
      ui.settle(1000);
      LocationView view = (LocationView) ui.top().findViewById(fieldId);
      EditText field = view.getLocationField();
      // A down event at 0,0 reaches the field before its text is set, as a finger on the field
      // would.
      field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
      field.setText(text);
      final ExpandableListView list = (ExpandableListView) view.findViewById(R.id.search_results);
      // The first suggestion must start with the typed text, so a stale suggestion from an earlier
      // query is never picked.
      assertTrue(ui.until(() -> list.getExpandableListAdapter().getChildrenCount(0) > 0
            && ((GoogleResult) list.getExpandableListAdapter().getChild(0, 0)).getAddress().startsWith(text)));
      // Flat position 1 is the first child below the group header at position 0.
      list.performItemClick(null, 1, 0);
      // Done once the field holds the full address: longer than the text typed and starting with
      // it.
      assertTrue(ui.until(() -> field.getText().toString().startsWith(text) && field.getText().length() > text.length()));
   }

   static void pickup(Ui ui, String address) {
      search(ui, R.id.pick_up_location, address);
      // Waits for the Set Pickup Location button to appear after the search, then taps it.
      assertTrue(ui.until(() -> ui.find("Set Pickup Location") != null));
      ui.tap("Set Pickup Location");
   }

   static void destination(Ui ui, String address) {
      // The A-B button opens the destination row that search then fills.
      ui.tap("general_a_b_button");
      assertTrue(ui.find("destination_location").isShown());
      search(ui, R.id.destination_location, address);
   }

   static String field(Ui ui, int fieldId) {
      return ((LocationView) ui.top().findViewById(fieldId)).getLocationField().getText().toString();
   }

   static GoogleMap map(Ui ui) {
      // Assumes the top activity holds the map fragment under R.id.mapview.
      return ((SupportMapFragment) ((FragmentActivity) ui.top()).getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
   }

   static List<String> titles(Ui ui) {
      List<String> titles = new ArrayList<String>();
      for (Marker marker : map(ui).getMarkers()) {
         titles.add(marker.getTitle());
      }
      return titles;
   }

   // Exact positions, compared with LatLng equality by the callers' contains checks.
   static List<LatLng> positions(Ui ui) {
      List<LatLng> positions = new ArrayList<LatLng>();
      for (Marker marker : map(ui).getMarkers()) {
         positions.add(marker.getPosition());
      }
      return positions;
   }

   // The app's timers run as if the seconds had passed.
   static void pass(Ui ui, long seconds) {
      // Idles the main looper for the given seconds so the app's timers fire, then settles.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
      ui.settle(300);
   }

   // Moves the server's clock to the middle of the current ride's status with that index
   // (waiting, assigned, arrived, pickedup, enroute, completed) and lets the app poll.
   static void at(Ui ui, int status) {
      // Offset = created + status*STEP + STEP/2 - now, in seconds. Booked 100 s ago at status 1:
      // -100 + 60 + 30 = -10, so the server sees 90 s since booking, the middle of the 60–120 s
      // assigned window.
      long bookedFor = DataManager.getInstance().getCurrentBooking().getCreatedDate().getTime() / 1000;
      System.setProperty("stubserver.clockOffset", String.valueOf(bookedFor + status * STEP + STEP / 2 - System.currentTimeMillis() / 1000));
      // Five seconds on the app's clock let its polls fetch the new status.
      pass(ui, 5);
      ui.settle(500);
   }

   static String called(Ui ui) {
      // Waits for an intent to leave the app, takes the latest, checks it is a call, and returns
      // its tel: URI.
      assertTrue(ui.until(() -> !ui.outside.isEmpty()));
      Intent intent = ui.outside.remove(ui.outside.size() - 1);
      assertEquals(Intent.ACTION_CALL, intent.getAction());
      return intent.getData().toString();
   }

   // The user's live and scheduled rides, as the server's ping lists them.
   static JSONArray live(Ui ui) throws Exception {
      // Always asks at Ui.LAT and Ui.LNG, whatever position the test set.
      return new JSONArray(Ui.http("GET", "bookings/live?lat=" + Ui.LAT + "&lng=" + Ui.LNG, null));
   }

   // Depth-first search that checks the view itself before its children and returns the first
   // match, or null.
   static <T extends View> T find(View view, Class<T> type) {
      if (type.isInstance(view)) {
         return type.cast(view);
      }
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
         T found = find(((ViewGroup) view).getChildAt(i), type);
         if (found != null) {
            return found;
         }
      }
      return null;
   }
}
