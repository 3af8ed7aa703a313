package com.daldetia.theride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.daldetia.theride.global.Theme;
import com.daldetia.theride.menu.MainDrawerActivity;
import com.daldetia.theride.tutorial.TutorialActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The map's transit tab, run from MainActivity against the stubs/ server and its network in
 * data/transit.json (bus 24 runs round the clock past the start, Union Square; the subway, which
 * alone serves College, from 5:30 to 1:00).
 */
@RunWith(RobolectricTestRunner.class)
public class TransitTest {
   private static final LatLng UNION_SQUARE = new LatLng(45.502, -73.568);
   private static final LatLng STATION_ROAD = new LatLng(45.5126, -73.566);
   private static int accounts;

   @Before
   @After
   public void freshInstall() {
      System.clearProperty("stubserver.clockOffset");
   }

   @Test
   public void transitTabDrawsStopsAndVehiclesAndAStopListsItsNextDepartures() throws Exception {
      Ui ui = transitTab();
      GoogleMap map = map(ui);
      // Leaving the app takes the stops off the map, even those whose icon has not loaded yet.
      assertTrue(ui.until(() -> marker(map, UNION_SQUARE) != null && marker(map, UNION_SQUARE).getIconBitmap() == null));
      ui.stack.peek().pause();
      assertNull(marker(map, UNION_SQUARE));
      ui.stack.peek().stop().restart().start().resume();
      assertTrue(waitFor(ui, () -> vehicles(map, "24 ") > 0 && marker(map, UNION_SQUARE) != null));
      map.clickMarker(marker(map, UNION_SQUARE));
      assertTrue(ui.until(() -> ui.shows("Available Routes")));
      assertTrue(ui.texts(), ui.shows("\nUnion Square\n") && (ui.shows("Main Street") || ui.shows("Green Line")));
      int listed = routesListed(ui);
      // Opened a second time, the stop lists each route once.
      ui.touch("full_station_layout");
      assertFalse(ui.shows("Available Routes"));
      map.clickMarker(marker(map, UNION_SQUARE));
      assertTrue(ui.until(() -> ui.shows("Available Routes")));
      assertEquals(ui.texts(), listed, routesListed(ui));
   }

   @Test
   public void aStopWithNoDeparturesWithinTheHourOpensNothing() throws Exception {
      ZonedDateTime night = ZonedDateTime.now(ZoneId.of("America/Toronto")).withHour(3).withMinute(0);
      System.setProperty("stubserver.clockOffset", String.valueOf(night.toEpochSecond() - System.currentTimeMillis() / 1000));
      Ui ui = transitTab();
      GoogleMap map = map(ui);
      LatLng college = new LatLng(45.5068, -73.5773);
      assertTrue(waitFor(ui, () -> marker(map, college) != null));
      map.clickMarker(marker(map, college));
      ui.settle(2000);
      assertFalse(ui.texts(), ui.shows("Available Routes"));
      assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
   }

   @Test
   public void sharedVehiclesSwitchedOnTurnTheTabTransitPlusAndOpenTheirSites() throws Exception {
      Ui ui = loggedIn();
      Ui.http("PUT", "users/me/settings", "{\"enableCar2Go\":true,\"enableBikes\":true}");
      ui.tap("transit_tab");
      GoogleMap map = map(ui);
      LatLng car = new LatLng(45.5028, -73.5697);
      LatLng bikes = new LatLng(45.5024, -73.5688);
      assertTrue(waitFor(ui, () -> marker(map, car) != null && marker(map, bikes) != null));
      assertEquals(Theme.ThemeType.ThemeTypeTransitPlus, Theme.getInstance().getCurrentThemeType());
      assertTrue(ui.shows("Transit+"));
      map.clickMarker(marker(map, car));
      ui.settle(500).tap("Continue");
      assertEquals("https://car2go.example/springfield", last(ui.outside).getDataString());
      map.clickMarker(marker(map, bikes));
      ui.settle(500);
      assertTrue(ui.texts(), ui.shows("7 bikes and 8 docks available."));
      ui.tap("Continue");
      assertEquals("https://bikeshare.example/springfield", last(ui.outside).getDataString());
   }

   @Test
   public void aChosenRouteIsDrawnFromTheServersPolylineAndBrokenDownStepByStep() throws Exception {
      Ui ui = toDestination(STATION_ROAD);
      String before = busArrival(STATION_ROAD);
      ui.tap("Map Route");
      assertTrue(ui.until(() -> ui.shows("via bus")));
      String after = busArrival(STATION_ROAD);
      ui.tap("via bus");
      List<LatLng> line = map(ui).getPolylines().get(0).getPoints();
      assertEquals(new LatLng(Ui.LAT, Ui.LNG), line.get(0));
      assertTrue(line.toString(), line.contains(UNION_SQUARE) && line.contains(new LatLng(45.5124, -73.5662)));
      assertEquals(STATION_ROAD, line.get(line.size() - 1));
      assertTrue(ui.texts(), ui.shows("via bus") && ui.texts().matches("(?s).*\\(\\d+ mins?\\).*"));
      ui.tap("arrow_up").settle(1000);
      for (String shown : new String[] {"Starting Point", "Walk to Union Square", "Bus 24 Main Street towards Station Road", "Station Road",
            "Walk to your destination", "Ending Point"}) {
         assertTrue(shown + " in " + ui.texts(), ui.shows(shown));
      }
      // The stop where the ride leaves the bus shows the bus leg's arrival time; the app asked
      // between the two replies, and a new bus may have become the first in between.
      assertTrue(ui.texts(), ui.shows(before + "\nStation Road\n") || ui.shows(after + "\nStation Road\n"));
   }

   @Test
   public void noRoutesBetweenThePointsShowsTheErrorAndResetsTheScreen() throws Exception {
      Ui ui = toDestination(new LatLng(45.47, -73.62));
      ui.tap("Map Route");
      assertTrue(ui.until(() -> ui.shows("No routes available at this time.")));
      ui.tap("Okay");
      assertFalse(ui.texts(), ui.shows("via bus") || ui.shows("Map Route"));
      assertTrue(ui.shows("Set Location"));
   }

   @Test
   public void settingTheDestinationShowsTheTransitEstimate() throws Exception {
      Ui ui = toDestination(STATION_ROAD);
      JSONObject transit = new JSONObject(Ui.http("GET", "estimate?startLat=" + Ui.LAT + "&startLng=" + Ui.LNG + "&endLat=" + STATION_ROAD.latitude
            + "&endLng=" + STATION_ROAD.longitude, null)).getJSONObject("transit");
      String cost = String.format("$%.2f", transit.getDouble("cost"));
      assertTrue(ui.until(() -> ui.shows(cost)));
      assertTrue(ui.texts(), ui.shows(Math.round(transit.getDouble("distance")) + " km") && ui.shows(Math.round(transit.getDouble("duration")) + " min"));
   }

   /** Logged in on the transit tab, with the pickup set where the user is and the destination set by moving the map there. */
   private static Ui toDestination(LatLng destination) throws Exception {
      Ui ui = transitTab();
      ui.tap("Set Location");
      assertTrue(map(ui).dragCameraTo(destination));
      ui.settle(1000).tap("Set Destination");
      assertTrue(ui.until(() -> ui.shows("Map Route")));
      return ui;
   }

   private static Ui transitTab() throws Exception {
      Ui ui = loggedIn();
      ui.tap("transit_tab");
      return ui;
   }

   /** Signs up on the server, opens the verify link it prints, logs in from MainActivity and closes the notifications and the tutorial. */
   private static Ui loggedIn() throws Exception {
      Ui ui = new Ui();
      String email = "transit" + ++accounts + "@example.com";
      Ui.verifiedAccount(email, "secret1");
      ui.launch().tap("Log In").type("emailAddress", email).type("password", "secret1").tap("login_button");
      assertTrue(ui.until(() -> ui.top() instanceof MainWebView));
      ui.tap("Done");
      assertTrue(ui.until(() -> ui.top() instanceof TutorialActivity));
      ui.tap("close_button");
      assertTrue(ui.until(() -> ui.top() instanceof MainDrawerActivity && ui.shows("Transit")));
      return ui;
   }

   /**
    * Waits for the condition while the app's clock runs too (Ui.settle leaves it still), so that
    * the map's five-second poll asks again for what the tab shows.
    */
   static boolean waitFor(Ui ui, BooleanSupplier condition) {
      return ui.until(() -> {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
         return condition.getAsBoolean();
      });
   }


   private static GoogleMap map(Ui ui) {
      GoogleMap map = map(((FragmentActivity) ui.top()).getSupportFragmentManager());
      assertNotNull(map);
      return map;
   }

   static GoogleMap map(FragmentManager manager) {
      for (Fragment fragment : manager.getFragments()) {
         GoogleMap map = fragment instanceof SupportMapFragment ? ((SupportMapFragment) fragment).getMap() : map(fragment.getChildFragmentManager());
         if (map != null) {
            return map;
         }
      }
      return null;
   }

   private static Marker marker(GoogleMap map, LatLng position) {
      for (Marker marker : map.getMarkers()) {
         if (marker.getPosition().equals(position)) {
            return marker;
         }
      }
      return null;
   }

   /** The moving vehicles on the map whose title starts with the line's name. */
   private static int vehicles(GoogleMap map, String line) {
      int count = 0;
      for (Marker marker : map.getMarkers()) {
         count += marker.getTitle() != null && marker.getTitle().startsWith(line) ? 1 : 0;
      }
      return count;
   }

   /** The rows of the open stop's route list. */
   private static int routesListed(Ui ui) {
      return ((ListView) ui.top().findViewById(R.id.listView)).getAdapter().getCount();
   }

   /**
    * The arrival time, as a breakdown cell shows it, of the last leg by bus of the server's first
    * route that ends by bus from where the user is.
    */
   private static String busArrival(LatLng to) throws Exception {
      JSONArray routes = new JSONObject(Ui.http("GET", "transit/routes?fromLat=" + Ui.LAT + "&fromLng=" + Ui.LNG + "&toLat=" + to.latitude
            + "&toLng=" + to.longitude, null)).getJSONArray("routes");
      int i = 0;
      while (!routes.getJSONObject(i).getString("route_str").endsWith("BUS|WALKING")) {
         i++;
      }
      JSONArray steps = routes.getJSONObject(i).getJSONArray("steps");
      return steps.getJSONObject(steps.length() - 2).getJSONObject("transit_details").getJSONObject("arrival_time").getString("text").toUpperCase();
   }

   private static Intent last(List<Intent> intents) {
      return intents.get(intents.size() - 1);
   }
}
