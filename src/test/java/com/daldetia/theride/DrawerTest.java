/*
 * Tests the drawer and the screens it opens, on an account created for each test. signUp() walks
 * the sign-up screens and opens the printed verify link; opened() brings the app back to the map
 * past the tutorial; menu() opens the drawer and taps an entry. Some tests build JSON bodies for
 * log-ins and bookings and pass them to Ui.http. Several shift the server's clock through the
 * stubserver.clockOffset system property and clear it in a finally block. The Config gives a tall
 * screen and empty TabHost and TabSpec shadows.
 */
package com.daldetia.theride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TabHost;

import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.SharedPreferencesSingleton;
import com.daldetia.theride.menu.MainDrawerActivity;
import com.daldetia.theride.menu.message_centre.MessageCentreActivity;
import com.daldetia.theride.menu.message_centre.MessageDetailActivity;
import com.daldetia.theride.menu.history.DisputeActivity;
import com.daldetia.theride.menu.history.RideHistoryV2Activity;
import com.daldetia.theride.menu.profile.ProfileActivity;
import com.daldetia.theride.menu.promo_codes.PromoCodeActivity;
import com.daldetia.theride.menu.settings.SettingsActivity;
import com.daldetia.theride.menu.social_rewards.SocialRewardsActivity;
import com.daldetia.theride.menu.support.LegalMenuActivity;
import com.daldetia.theride.menu.tips_and_tricks.TipsAndTricksActivity;
import com.daldetia.theride.registration.ConfirmationActivity;
import com.daldetia.theride.registration.PayPerUseActivity;
import com.daldetia.theride.tutorial.TutorialActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** The drawer and the screens it opens, from a new account signed up through the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = {DrawerTest.RealTabHost.class, DrawerTest.RealTabSpec.class})
public class DrawerTest {
   /** Lets TabHost run its own code: Robolectric's stand-in for it adds no tab views and shows no tab content. */
   @Implements(TabHost.class)
   public static class RealTabHost extends ShadowViewGroup {
   }

   // Empty like RealTabHost, so TabSpec's own methods run alongside the real TabHost code.
   @Implements(TabHost.TabSpec.class)
   public static class RealTabSpec {
   }

   // Pickup texts of booked rides; rows are found by this text, so the two must differ from each
   // other and from other text on the history screen.
   static final String FIRST = "1350 Main Street, Springfield";
   static final String SECOND = "220 King Street, Springfield";

   // The header shows the trial, then the ended trial once the clock passes it, then redeemed
   // credits with their expiry, and the badge counts unread messages.
   @Test
   public void headerShowsTheTrialTheEndedTrialAndCreditsWithExpiryAndTheBadgeCountsUnreadMessages() {
      Ui ui = opened(signUp("header@x.io"));
      // Two unread messages are expected right after sign-up.
      assertTrue(ui.until(() -> badge(ui).equals("2")));
      menu(ui, null);
      assertTrue(ui.texts(), ui.shows("Hi Ann, you currently have\n∞\nFree Trial\nExpiring in 30 days\n"));
      // 31 * 24 * 3600 = 2678400 seconds, one day past the 30-day trial shown above; the finally
      // clears it even when an assertion fails.
      System.setProperty("stubserver.clockOffset", String.valueOf(31 * 24 * 3600));
      try {
         // The drawer is reopened after the clock moves so the header is built again from the
         // server's answer.
         ui.tap("menuButton").animate();
         menu(ui, null);
         assertTrue(ui.texts(), ui.until(() -> ui.shows("you currently have\n0\nFree Credit\nMy Rides")));
      } finally {
         System.clearProperty("stubserver.clockOffset");
      }
      // By now the clock offset is cleared, so the redeemed credits are expected with a 30-day
      // expiry.
      menu(ui, "Promos");
      ui.type("promo_code_field", "WELCOME5").tap("redeem_button");
      assertTrue(ui.until(() -> ui.shows("5 credits were added to your account.")));
      ui.tap("Okay").tap("Back");
      menu(ui, null);
      assertTrue(ui.texts(), ui.until(() -> ui.shows("you currently have\n5\nFree Credits\nExpiring in 30 days\n")));
   }

   @Test
   public void eachEntryOpensItsScreenAboutAndTipsExpandAndContactAndFeedbackStartAnEmail() {
      Ui ui = opened(signUp("menu@x.io"));
      // A null class marks an entry that only expands. Its sub-entries come right after it, About
      // before the two legal ones and Tips and Tutorial before its two, so this order matters.
      Object[][] entries = {{"My Rides", RideHistoryV2Activity.class}, {"Message Centre", MessageCentreActivity.class},
         {"Promos", PromoCodeActivity.class}, {"Social Rewards", SocialRewardsActivity.class}, {"Edit Profile", ProfileActivity.class},
         {"Settings", SettingsActivity.class}, {"About", null}, {"Terms and Conditions", LegalMenuActivity.class},
         {"Payment Terms", LegalMenuActivity.class}, {"Tips and Tutorial", null}, {"Tutorial", TutorialActivity.class},
         {"Tips and Tricks", TipsAndTricksActivity.class}};
      for (Object[] entry : entries) {
         menu(ui, (String) entry[0]);
         if (entry[1] != null) {
            assertEquals(entry[1], ui.top().getClass());
            if (entry[1] == LegalMenuActivity.class) {
               // Both legal entries open LegalMenuActivity; the terms extra tells them apart and
               // is true only for Terms and Conditions.
               assertEquals(entry[0].equals("Terms and Conditions"), ui.top().getIntent().getBooleanExtra("terms", false));
            }
            // Finishing and settling puts the drawer screen back on top before the next menu()
            // call.
            ui.top().finish();
            ui.settle(300);
         }
      }
      menu(ui, "Contact Us");
      menu(ui, "Send Feedback");
      List<String> subjects = new ArrayList<String>();
      // Only ACTION_SEND intents count; Contact Us must use the subject Support and Send Feedback
      // its own name, in that order.
      for (Intent intent : ui.outside) {
         if (Intent.ACTION_SEND.equals(intent.getAction())) {
            subjects.add(intent.getStringExtra(Intent.EXTRA_SUBJECT));
         }
      }
      assertEquals(Arrays.asList("Support", "Send Feedback"), subjects);
   }

   @Test
   public void logoutEndsTheSessionClearsTheDataAndReturnsToMainActivity() throws Exception {
      Ui ui = opened(signUp("logout@x.io"));
      String token = DataManager.getInstance().getCurrentUser().getToken();
      menu(ui, "Logout");
      // Logout must leave MainActivity alone on the stack.
      assertTrue(ui.until(() -> ui.top() instanceof MainActivity));
      assertEquals(1, ui.stack.size());
      // The current user remains with an empty token, and the stored copy under currentUser is
      // gone.
      assertEquals("", DataManager.getInstance().getCurrentUser().getToken());
      assertFalse(SharedPreferencesSingleton.getInstance().getSettings().contains("currentUser"));
      // The token from before logout must now be refused by the server.
      assertEquals("{\"errors\":[\"invalid_token\"]}", Ui.http("GET", "users/me", null, token));
   }

   // History starts empty; then two past rides show oldest first, and a dispute sent from a row
   // carries that row's booking id and brings a confirmation naming the account's address.
   @Test
   public void historyShowsNoRidesThenThePastRidesOldestFirstAndADisputeIsSentForItsRide() throws Exception {
      Ui ui = opened(signUp("history@x.io"));
      menu(ui, "My Rides");
      ui.tap("History");
      assertTrue(ui.until(() -> ui.shows("You have no rides.")));
      ui.tap("Back");
      try {
         // pastRides() leaves the server clock two hours ahead; the finally clears it.
         String[] rides = pastRides();
         menu(ui, "My Rides");
         ui.tap("History");
         assertTrue(ui.texts(), ui.until(() -> ui.shows(FIRST) && ui.shows(SECOND)));
         // Positions in the collected screen text: the earlier ride's pickup must come first.
         assertTrue(ui.texts().indexOf(FIRST) < ui.texts().indexOf(SECOND));
         dispute(ui, FIRST);
         // The dispute screen gets the booking id of the row tapped, here the first ride's.
         assertEquals(rides[0], ui.top().getIntent().getStringExtra("bookingID"));
         ui.type("dispute_comment", "The driver took a long detour.").tap("send_button");
         assertTrue(ui.until(() -> ui.shows("We will review your dispute and send you an email at history@x.io.")));
         ui.tap("Okay");
         assertEquals(RideHistoryV2Activity.class, ui.top().getClass());
      } finally {
         System.clearProperty("stubserver.clockOffset");
      }
   }

   @Test
   public void anEmptyDisputeIsRefused() throws Exception {
      Ui ui = opened(signUp("dispute@x.io"));
      try {
         pastRides();
         menu(ui, "My Rides");
         ui.tap("History");
         assertTrue(ui.until(() -> ui.shows(FIRST)));
         dispute(ui, FIRST);
         // Sending with no comment brings the prompt and stays on DisputeActivity.
         ui.tap("send_button");
         assertTrue(ui.until(() -> ui.shows("Please describe the problem before sending.")));
         assertEquals(DisputeActivity.class, ui.top().getClass());
      } finally {
         System.clearProperty("stubserver.clockOffset");
      }
   }

   @Test
   public void scheduledRidesCountInTheBadgeWithoutUnreadMessagesAndCancelRemovesOneHereAndOnTheServer() throws Exception {
      // The app is left on the confirmation screen while the calls below happen, so the map first
      // opens after the ride exists.
      Ui ui = signUp("scheduled@x.io");
      // Elsewhere (the server's own calls, as from another device): the messages read, a ride booked for later.
      String token = new JSONObject(Ui.http("POST", "users/login", "{\"email\":\"scheduled@x.io\",\"password\":\"secret12\"}", null)).getString("token");
      JSONArray messages = new JSONObject(Ui.http("GET", "messages", null, token)).getJSONArray("messages");
      for (int i = 0; i < messages.length(); i++) {
         Ui.http("GET", "messages/" + messages.getJSONObject(i).getString("id"), null, token);
      }
      // 7200 seconds from now, so pickupDate is set two hours ahead rather than sent as null.
      String id = book(token, FIRST, 45.5018, -73.5722, System.currentTimeMillis() / 1000 + 7200);
      opened(ui);
      // Half a minute on the map: its next ping brings the ride booked elsewhere.
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
      // Exactly one scheduled booking must reach DataManager, and with every message read the
      // badge then shows 1.
      assertTrue(ui.until(() -> DataManager.getInstance().getScheduledBookings().size() == 1));
      menu(ui, null);
      assertTrue(ui.until(() -> badge(ui).equals("1")));
      // The drawer is already open, so My Rides is tapped directly.
      ui.tap("My Rides");
      assertTrue(ui.until(() -> ui.shows(FIRST)));
      ui.tap("Cancel").tap("Yes");
      assertTrue(ui.until(() -> !ui.shows(FIRST)));
      // Cancelling in the app must also change the ride's status on the server.
      assertEquals("cancelled", new JSONObject(Ui.http("GET", "bookings/" + id, null, token)).getString("status"));
   }

   // A visible read marker on a row means unread: opening a message hides it, the trash and Yes
   // delete a message, and with one read and one deleted the badge is hidden.
   @Test
   public void messagesShowUnreadMarksOpenAsReadAndDelete() {
      Ui ui = opened(signUp("messages@x.io"));
      menu(ui, "Message Centre");
      assertTrue(ui.until(() -> ui.shows("Welcome aboard") && ui.shows("Earn free credits")));
      assertEquals(View.VISIBLE, row(ui, "Welcome aboard").findViewById(R.id.read).getVisibility());
      assertEquals(View.VISIBLE, row(ui, "Earn free credits").findViewById(R.id.read).getVisibility());
      ui.tap("Welcome aboard");
      assertTrue(ui.until(() -> ui.top() instanceof MessageDetailActivity && ui.shows("Your free trial has started")));
      ui.tap("Back");
      assertTrue(ui.until(() -> ui.top() instanceof MessageCentreActivity && row(ui, "Welcome aboard").findViewById(R.id.read).getVisibility() == View.INVISIBLE));
      assertEquals(View.VISIBLE, row(ui, "Earn free credits").findViewById(R.id.read).getVisibility());
      ui.tap("Earn free credits");
      assertTrue(ui.until(() -> ui.shows("Share the app with your friends")));
      ui.tap("trash_can").tap("Yes");
      assertTrue(ui.until(() -> ui.top() instanceof MessageCentreActivity && !ui.shows("Earn free credits")));
      assertTrue(ui.shows("Welcome aboard"));
      ui.tap("Back");
      menu(ui, null);
      // An empty string means the badge view is not VISIBLE.
      assertTrue(ui.until(() -> badge(ui).equals("")));
   }

   @Test
   public void profileShowsTheUserAndSavesEditsToTheServerAndLocally() throws Exception {
      Ui ui = opened(signUp("profile@x.io"));
      menu(ui, "Edit Profile");
      assertEquals("Ann", field(ui, "first_name"));
      assertEquals("Lee", field(ui, "last_name"));
      assertEquals("profile@x.io", field(ui, "email_address"));
      // The number signUp() typed.
      assertEquals("5145550101", field(ui, "mobile_number"));
      ui.type("first_name", "Anna").type("mobile_number", "5145550199");
      save(ui);
      // The edit must reach the locally stored user as well as the server's copy.
      assertTrue(ui.until(() -> SharedPreferencesSingleton.getInstance().getSettings().getString("currentUser", "").contains("5145550199")));
      JSONObject user = new JSONObject(Ui.http("GET", "users/me", null));
      assertEquals("Anna", user.getString("firstName"));
      assertEquals("5145550199", user.getString("number"));
   }

   // Emptying the last name and saving must animate only its floating label, and after half a
   // second neither the server nor DataManager has changed.
   @Test
   public void profileShakesAnEmptyFieldAndSendsNothing() throws Exception {
      Ui ui = opened(signUp("shake@x.io"));
      menu(ui, "Edit Profile");
      ui.type("last_name", "");
      save(ui);
      assertFalse(Shadows.shadowOf(ui.find("floatedLabelLastName")).getAnimations().isEmpty());
      assertTrue(Shadows.shadowOf(ui.find("floatedLabelFirstName")).getAnimations().isEmpty());
      ui.settle(500);
      assertEquals("Lee", new JSONObject(Ui.http("GET", "users/me", null)).getString("lastName"));
      assertEquals("Lee", DataManager.getInstance().getCurrentUser().getLastName());
   }

   /** Walks the profile form to its end, where its save button shows, and taps it. */
   private static void save(Ui ui) {
      // One tap per field of the six-field form; the save button shows only at the end.
      for (int i = 0; i < 6; i++) {
         ui.tap("next_button");
      }
      ui.tap("save_button");
   }

   /**
    * Two rides booked now through the server's own booking calls, the second an hour after the
    * first, both completed by moving the server's clock on (the caller clears it); their ids.
    */
   private static String[] pastRides() throws Exception {
      String token = DataManager.getInstance().getCurrentUser().getToken();
      // A time of 0 sends a null pickupDate, booking the ride for now.
      String first = book(token, FIRST, 45.5018, -73.5722, 0);
      // The clock moves one hour before the second booking, so it is an hour after the first; 7200
      // then puts the server two hours on, past both.
      System.setProperty("stubserver.clockOffset", "3600");
      String second = book(token, SECOND, 45.5032, -73.5651, 0);
      System.setProperty("stubserver.clockOffset", "7200");
      return new String[] {first, second};
   }

   /** A taxi booked from the address to 1200 Main Street, now or at the time given (epoch seconds); its id. */
   private static String book(String token, String address, double lat, double lng, long time) throws Exception {
      // pickupDate is the epoch-seconds value when time is above 0, otherwise JSON null; the
      // drop-off, cab type and payment are fixed.
      JSONObject booking = new JSONObject().put("pickup", new JSONObject().put("address", address).put("lat", lat).put("lng", lng))
            .put("dropoff", new JSONObject().put("address", "1200 Main Street, Springfield").put("lat", 45.5).put("lng", -73.57))
            .put("cabType", "sedan").put("paymentMethod", "cash").put("comment", "").put("pickupDate", time > 0 ? time : JSONObject.NULL);
      // The id field of the server's reply.
      return new JSONObject(Ui.http("POST", "bookings", booking.toString(), token)).getString("id");
   }

   /** Taps the dispute button of the history row of that pickup. */
   private static void dispute(Ui ui, String pickup) {
      // The click goes to the dispute_button inside that row, so the right ride is chosen among
      // several rows.
      row(ui, pickup).findViewById(R.id.dispute_button).performClick();
      assertTrue(ui.until(() -> ui.top() instanceof DisputeActivity));
   }

   /** The header's badge, "" when hidden. */
   private static String badge(Ui ui) {
      MainDrawerActivity drawer = (MainDrawerActivity) ui.top();
      // The label text only while the notification view is VISIBLE, so a hidden badge reads as ""
      // whatever text it keeps.
      return drawer.getHeader().getNotificationView().getVisibility() == View.VISIBLE ? drawer.getHeader().getNotificationLabel().getText().toString() : "";
   }

   private static String field(Ui ui, String id) {
      return ((EditText) ui.find(id)).getText().toString();
   }

   /** The list row that shows the text. */
   private static View row(Ui ui, String text) {
      View row = ui.find(text);
      // Climbs until the direct parent is an AdapterView, so the view returned is the list item
      // itself and findViewById on it searches only that row.
      while (!(row.getParent() instanceof AdapterView)) {
         row = (View) row.getParent();
      }
      return row;
   }

   /** Opens the drawer with the header's menu button unless it is open, then taps the entry, if any. */
   private static void menu(Ui ui, String entry) {
      ui.animate();
      // A null menu_title_label is taken as a shut drawer.
      if (ui.find("menu_title_label") == null) {
         ui.tap("menuButton").animate();
      }
      if (entry != null) {
         ui.tap(entry).animate();
      }
   }

   /**
    * Signs up through the screens and opens the verify link the server prints; the app is left on
    * its confirmation screen.
    */
   private static Ui signUp(String email) {
      final Ui ui = new Ui().launch();
      ui.tap("create_account_button");
      // All six fields are filled directly; the six next_button taps below then reach
      // create_account.
      ui.type("first_name", "Ann").type("last_name", "Lee").type("email_address", email).type("confirm_email_address", email)
            .type("password", "secret12").type("mobile_number", "5145550101");
      for (int i = 0; i < 6; i++) {
         ui.tap("next_button");
      }
      // Ui.printed's length before submitting; searching from this index finds only a verify link
      // added by this sign-up.
      final int before = Ui.printed.length();
      ui.tap("create_account");
      assertTrue(ui.until(() -> ui.top() instanceof PayPerUseActivity));
      ui.tap("agree");
      assertTrue(ui.until(() -> Ui.printed.indexOf("verify?code=", before) >= 0));
      // The link must answer 200, and the app stays on ConfirmationActivity until it is resumed.
      assertEquals(200, Ui.openPrintedLink());
      assertEquals(ConfirmationActivity.class, ui.top().getClass());
      return ui;
   }

   /** Back in the app from the link, which then opens the map; the tutorial shown on first use is closed. */
   private static Ui opened(final Ui ui) {
      // The full stop and restart cycle as after returning from the link.
      ui.stack.peek().pause().stop().restart().start().resume();
      assertTrue(ui.until(() -> ui.top() instanceof TutorialActivity));
      ui.tap("close_button");
      // Waits for the drawer's ExpandableListView to get its adapter, so menu() finds the entries.
      assertTrue(ui.until(() -> ui.top() instanceof MainDrawerActivity
            && ((ExpandableListView) ui.top().findViewById(R.id.right_drawer)).getAdapter() != null));
      return ui;
   }
}
