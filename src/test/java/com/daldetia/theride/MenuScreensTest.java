/*
 * Exercises the drawer's settings, promo, social reward, legal, tutorial and tips screens and the
 * notifications after a login. logIn() creates and verifies an account outside the app, records
 * its payment terms answer and then logs in through MainActivity. toDrawer() closes the
 * notifications and the first-login tutorial, while open() and menu() reach a drawer entry. The
 * legal test changes the default locale and restores it in a finally block. The social test hands
 * SocialRewardsActivity results and a content change through Robolectric shadows in place of the
 * sharing apps' replies.
 */
package com.daldetia.theride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.SharedPreferencesSingleton;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.menu.MainDrawerActivity;
import com.daldetia.theride.menu.promo_codes.PromoCodeActivity;
import com.daldetia.theride.menu.settings.SettingsActivity;
import com.daldetia.theride.menu.social_rewards.SocialRewardsActivity;
import com.daldetia.theride.menu.support.LegalMenuActivity;
import com.daldetia.theride.menu.tips_and_tricks.TipsAndTricksActivity;
import com.daldetia.theride.tutorial.TutorialActivity;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

/**
 * The drawer's settings, promo codes, social rewards, legal, tutorial and tips screens and the
 * notifications shown after a login, each run from MainActivity against the stubs/ server. The
 * screen is tall enough for the whole drawer menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MenuScreensTest {

   @Test
   public void settingsAreSavedAndTransitPlusOffersOnlyTheSharedVehiclesSwitchedOn() throws Exception {
      Ui ui = toDrawer(logIn("settings@x.example"));
      open(ui, "Settings", SettingsActivity.class);
      String services = "transit/services?lat=" + Ui.LAT + "&lng=" + Ui.LNG;
      // Before saving, no shared vehicles are offered at this position.
      assertEquals("{}", Ui.http("GET", services, null));
      ui.tap("zipcar_switch").tap("bikes_switch").tap("save_button");
      assertTrue(ui.until(() -> ui.shows("Your settings were saved.")));
      JSONObject offered = new JSONObject(Ui.http("GET", services, null));
      // Only the two switched-on services must be offered, and not the third one, left off.
      assertTrue(offered.toString(), offered.has("zipcar") && offered.has("bikeShare") && !offered.has("car2go"));
   }

   @Test
   public void promoCodeIsRedeemedListedAndShownInTheDrawerHeader() throws Exception {
      Ui ui = toDrawer(logIn("promo@x.example"));
      open(ui, "Promos", PromoCodeActivity.class);
      assertTrue(ui.until(() -> ui.shows("You have no promo codes yet.")));
      // The code is typed in lower case and must still be accepted, both listed and credited.
      ui.type("promo_code_field", "welcome5").tap("redeem_button");
      assertTrue(ui.until(() -> ui.shows("5 credits were added to your account.") && ui.shows("Welcome bonus")));
      assertFalse(ui.shows("You have no promo codes yet."));
      ui.tap("Okay").tap("Back");
      menu(ui);
      // The drawer header's credits must show the 5 redeemed.
      assertTrue(ui.until(() -> "5".equals(((TextView) ui.find("credits")).getText().toString())));
   }

   @Test
   public void unknownExpiredAndUsedPromoCodesAreRefused() throws Exception {
      Ui ui = toDrawer(logIn("badpromo@x.example"));
      open(ui, "Promos", PromoCodeActivity.class);
      // A code paired with the alert it must bring. FRIEND1 is used twice: first it credits, then
      // it is refused. Only that one credit counts, so credits end at 1.
      String[][] refusals = {{"NOPE", "This promo code is not valid."}, {"SUMMER21", "This promo code has expired."},
            {"FRIEND1", "1 credit was added to your account."}, {"FRIEND1", "You have already used this promo code."}};
      for (String[] refusal : refusals) {
         ui.type("promo_code_field", refusal[0]).tap("redeem_button");
         assertTrue(refusal[1], ui.until(() -> ui.shows(refusal[1])));
         ui.tap("Okay");
      }
      assertEquals(1, DataManager.getInstance().getCurrentUser().getCredits());
   }

   @Test
   public void eachSocialShareRedeemsItsRewardAndChangesTheCredits() throws Exception {
      Ui ui = toDrawer(logIn("social@x.example"));
      Activity rewards = open(ui, "Social Rewards", SocialRewardsActivity.class);
      // The first share needs no result back to be credited.
      ui.tap("facebook_button");
      credited(ui, 1, "1 credit was added to your account.");
      ui.tap("twitter_button");
      // last() removes the newest outgoing intent, which is handed back as this share's result; a
      // cancelled result on the third share is still credited.
      shadowOf(rewards).receiveResult(last(ui.outside), Activity.RESULT_OK, null);
      credited(ui, 2, "1 credit was added to your account.");
      ui.tap("email_button");
      shadowOf(rewards).receiveResult(last(ui.outside), Activity.RESULT_CANCELED, null);
      credited(ui, 3, "1 credit was added to your account.");
      ui.tap("sms_button");
      // The text-message share goes out as ACTION_SEND and is credited only once a sent message is
      // found.
      assertEquals(Intent.ACTION_SEND, last(ui.outside).getAction());
      // The messaging app records the text it sent.
      Uri sent = Uri.parse("content://sms/sent");
      // A cursor that reports a first row for the sent-messages URI; close does nothing.
      shadowOf(rewards.getContentResolver()).setCursor(sent, new BaseCursor() {
         @Override
         public boolean moveToFirst() {
            return true;
         }

         @Override
         public void close() {
         }
      });
      // The change notice on that URI must bring the fourth credit.
      rewards.getContentResolver().notifyChange(sent, null);
      credited(ui, 4, "1 credit was added to your account.");
   }

   @Test
   public void legalMenuShowsTheTermsOrPaymentTermsInEnglishOrFrenchAndOtherwiseTheAlert() throws Exception {
      Ui ui = toDrawer(logIn("legal@x.example"));
      Locale locale = Locale.getDefault();
      try {
         menu(ui);
         ui.tap("About");
         open(ui, "Terms and Conditions", LegalMenuActivity.class);
         assertTrue(ui.shows("Terms and Conditions"));
         // English terms load first, and following a link in the page must load that page.
         assertEquals("http://getcarpool.example/termsandconditions/", shadowOf(webView(ui)).getLastLoadedUrl());
         // A link followed in the page opens that page.
         shadowOf(webView(ui)).getWebViewClient().shouldOverrideUrlLoading(webView(ui), "http://getcarpool.example/privacy/");
         assertEquals("http://getcarpool.example/privacy/", shadowOf(webView(ui)).getLastLoadedUrl());
         ui.tap("Back");
         // In French, the payment terms show the Pay Per Use title and the French page.
         Locale.setDefault(Locale.FRENCH);
         open(ui, "Payment Terms", LegalMenuActivity.class);
         assertTrue(ui.shows("Pay Per Use Terms"));
         assertEquals("http://covoiturage.example/modalites-de-paiement/", shadowOf(webView(ui)).getLastLoadedUrl());
         ui.tap("Back");
         // German has no terms, so the alert shows and Okay leaves the drawer screen on top.
         Locale.setDefault(Locale.GERMAN);
         open(ui, "Terms and Conditions", LegalMenuActivity.class);
         assertTrue(ui.shows("The terms and conditions are not available in your language."));
         ui.tap("Okay");
         assertEquals(MainDrawerActivity.class, ui.top().getClass());
      } finally {
         Locale.setDefault(locale);
      }
   }

   /**
    * After the first login the tutorial has six pages with firstTime stored true until it closes,
    * when it is stored false. From the menu the tutorial opens again, and the tips screen has
    * seven pages.
    */
   @Test
   public void tutorialOnFirstLoginAndFromTheMenuAndTipsSwipeWithTheirDotsAndClosingStoresTheFlag() throws Exception {
      Ui ui = logIn("tutorial@x.example").tap("Done");
      assertTrue(ui.until(() -> ui.top() instanceof TutorialActivity));
      swipe(ui, 6);
      SharedPreferences stored = SharedPreferencesSingleton.getInstance().getSettings();
      assertTrue(stored.getString("currentUser", "").contains("\"firstTime\":true"));
      ui.tap("close_button");
      assertTrue(ui.until(() -> ui.top() instanceof MainDrawerActivity));
      assertTrue(stored.getString("currentUser", "").contains("\"firstTime\":false"));
      menu(ui);
      ui.tap("Tips and Tutorial");
      open(ui, "Tutorial", TutorialActivity.class);
      ui.tap("close_button");
      open(ui, "Tips and Tricks", TipsAndTricksActivity.class);
      swipe(ui, 7);
      ui.tap("close_button");
      assertEquals(MainDrawerActivity.class, ui.top().getClass());
   }

   @Test
   public void loginNotificationsShowOneAfterAnotherAndTheirLinksCloseNavigateOrOpenAUrl() throws Exception {
      Ui ui = logIn("notify@x.example");
      WebView webView = webView(ui);
      String token = DataManager.getInstance().getCurrentUser().getToken();
      // The first notification is loaded with the user's token in the Token header.
      assertEquals(Ui.API + "notifications/n1", shadowOf(webView).getLastLoadedUrl());
      assertEquals(token, shadowOf(webView).getLastAdditionalHttpHeaders().get("Token"));
      ui.tap("right_arrow");
      assertEquals(Ui.API + "notifications/n2", shadowOf(webView).getLastLoadedUrl());
      ui.tap("left_arrow");
      assertEquals(Ui.API + "notifications/n1", shadowOf(webView).getLastLoadedUrl());
      // The WebView fetches the page (which the server then counts as seen) and follows its links.
      assertTrue(Ui.http("GET", "notifications/n1", null).contains("What's new"));
      WebViewClient client = shadowOf(webView).getWebViewClient();
      // Calling onPageFinished by hand runs the client's own page-finished code.
      client.onPageFinished(webView, Ui.API + "notifications/n1");
      // A navigate link is consumed and opens the tips screen.
      assertTrue(client.shouldOverrideUrlLoading(webView, "theridemobile://navigate:tips"));
      assertTrue(ui.until(() -> ui.top() instanceof TipsAndTricksActivity));
      ui.tap("close_button");
      // The url target is percent-encoded, and the last outgoing intent must carry it decoded as
      // its data.
      assertTrue(client.shouldOverrideUrlLoading(webView, "theridemobile://url:https%3A%2F%2Fexample.com%2Fnews"));
      ui.settle(100);
      assertEquals(Uri.parse("https://example.com/news"), last(ui.outside).getData());
      // Closing moves on to the next notification, n2.
      assertTrue(client.shouldOverrideUrlLoading(webView, "theridemobile://close"));
      assertTrue(ui.until(() -> (Ui.API + "notifications/n2").equals(shadowOf(webView).getLastLoadedUrl())));
      Ui.http("GET", "notifications/n2", null);
      // Once n2 is fetched and closed there are no more, and the first-login tutorial follows.
      shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "theridemobile://close");
      assertTrue(ui.until(() -> ui.top() instanceof TutorialActivity));
      ui.tap("close_button");
      assertEquals(MainDrawerActivity.class, ui.top().getClass());
      // The dialog form fetches its own (en-route) list, and Back closes it.
      ViewStackManager.showWebView(ui.top());
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertTrue(ui.until(() -> (Ui.API + "notifications/n4").equals(shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl())));
      dialog.onBackPressed();
      assertFalse(dialog.isShowing());
   }

   /** Signs up on the server, opens the verify link it prints, then logs in from MainActivity: the login notifications show. */
   static Ui logIn(String email) throws Exception {
      // Cleared first so that the token set below goes into a fresh current user.
      DataManager.getInstance().clearData();
      Ui ui = new Ui();
      Ui.verifiedAccount(email, "secret12");
      // The payment terms answered, as the sign-up screens would have sent them.
      String login = Ui.http("POST", "users/login", "{\"email\":\"" + email + "\",\"password\":\"secret12\"}");
      // The token is put on the current user before the PUT; this three-argument Ui.http call
      // passes no token of its own.
      DataManager.getInstance().getCurrentUser().setToken(new JSONObject(login).getString("token"));
      Ui.http("PUT", "users/me/terms", "{\"accepted\":true}");
      // Cleared again so that the app's login starts with nothing stored.
      DataManager.getInstance().clearData();
      ui.launch().tap("Log In").type("emailAddress", email).type("password", "secret12").tap("login_button");
      assertTrue(ui.until(() -> ui.top() instanceof MainWebView));
      return ui;
   }

   /** Closes the notifications and the first-login tutorial. */
   static Ui toDrawer(Ui ui) {
      ui.tap("Done");
      assertTrue(ui.until(() -> ui.top() instanceof TutorialActivity));
      ui.tap("close_button");
      assertTrue(ui.until(() -> ui.top() instanceof MainDrawerActivity));
      return ui;
   }

   /** Opens the drawer with the header's menu button, once its last slide shut has run. */
   private static void menu(Ui ui) {
      ui.animate().tap("menuButton").animate();
   }

   /** Taps a drawer entry (opening the drawer first when it is shut) and returns the screen it opens. */
   private static Activity open(Ui ui, String entry, Class<? extends Activity> screen) {
      // The drawer opens from the end edge; menu() runs only when it is shut.
      if (!((DrawerLayout) ui.animate().find("drawer_layout")).isDrawerVisible(GravityCompat.END)) {
         menu(ui);
      }
      ui.tap(entry);
      assertTrue(ui.until(() -> screen.isInstance(ui.top())));
      return ui.top();
   }

   /** Swipes to each page in turn: only its dot is marked. */
   private static void swipe(Ui ui, int pages) {
      ViewPager pager = (ViewPager) ui.find("pager");
      // The page count must match, for example six for the tutorial and seven for the tips.
      assertEquals(pages, pager.getAdapter().getCount());
      for (int page = 0; page < pages; page++) {
         pager.setCurrentItem(page);
         ui.settle(50);
         for (int dot = 0; dot < pages; dot++) {
            ImageView view = (ImageView) ui.find("dot" + (dot + 1));
            int colour = ((GradientDrawable) view.getDrawable()).getColor().getDefaultColor();
            // Exactly the current page's dot is darkYellow: on page 2 only dot3 matches.
            assertEquals(dot == page, colour == Theme.darkYellow());
         }
      }
   }

   /** The credits message shows; its Okay keeps the user's new credits. */
   private static void credited(Ui ui, int credits, String message) {
      assertTrue(message, ui.until(() -> ui.shows(message)));
      ui.tap("Okay");
      // Credits are read after Okay, so they reflect the user as kept once the alert is closed.
      assertEquals(credits, DataManager.getInstance().getCurrentUser().getCredits());
   }

   private static Intent last(List<Intent> intents) {
      // Removes as well as returns, so the next call gives the intent before it.
      return intents.remove(intents.size() - 1);
   }

   private static WebView webView(Ui ui) {
      // Read from the top activity, so the screen holding the WebView must be on top.
      return (WebView) ui.top().findViewById(R.id.webview);
   }

}
