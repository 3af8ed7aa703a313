/*
 * Drives the account screens end to end under Robolectric and checks which activity is on top,
 * what text shows and what the server printed. start() runs before each test: it tees System.out
 * into console, then launches. With that in place, link() can pull the verify link out of an SMS
 * line and waitFor(String) can match printed lines as well as screen text. restore() puts stdout
 * and the default locale back afterwards. signUp() builds on fillForm() and link(), reinstall()
 * and comeBack() drive the controllers in ui.stack, and email() and mobile() derive fresh values
 * from System.nanoTime().
 */
package com.daldetia.theride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.daldetia.theride.activities.ForgotPasswordActivity;
import com.daldetia.theride.activities.LoginActivity;
import com.daldetia.theride.custom.BasicLoader;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.menu.MainDrawerActivity;
import com.daldetia.theride.models.User;
import com.daldetia.theride.registration.ConfirmationActivity;
import com.daldetia.theride.registration.CreateAccountActivity;
import com.daldetia.theride.registration.LegalActivity;
import com.daldetia.theride.registration.ModifyMobileNumberActivity;
import com.daldetia.theride.registration.PayPerUseActivity;
import com.daldetia.theride.tutorial.TutorialActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-up, payment terms, phone confirmation, log-in, password reset and the legal texts, driven
 * from MainActivity through the app's screens against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
   private static final String PASSWORD = "secret1";
   /**
    * Field ids in the order Next is expected to move focus through them; fillForm() pairs
    * values[i] with FIELDS[i], and the empty-form check walks the same six.
    */
   private static final String[] FIELDS = {"first_name", "last_name", "email_address", "confirm_email_address", "password", "mobile_number"};

   /** What the server prints while a test runs (the SMS with its verify link, the reset e-mail). */
   private final ByteArrayOutputStream console = new ByteArrayOutputStream();
   /**
    * The real stdout, kept so that restore() can put it back; the tee in start() keeps writing to
    * it, so output still appears as usual.
    */
   private PrintStream originalOut;
   /**
    * The default locale at start; the terms test switches to French and German, and restore()
    * resets it even when that test fails.
    */
   private Locale originalLocale;
   /**
    * Set by start() and launched again on the same object by reinstall().
    */
   private Ui ui;

   @Before
   public void start() {
      originalOut = System.out;
      originalLocale = Locale.getDefault();
      // Each byte goes both to the real stdout and into console. Autoflush true makes println push
      // its text through at once, so a printed line is in console as soon as println returns.
      System.setOut(new PrintStream(new OutputStream() {
         @Override
         public void write(int b) {
            originalOut.write(b);
            console.write(b);
         }
      }, true));
      // Launched only after the tee is installed, so anything printed while the app starts is
      // captured too.
      ui = new Ui().launch();
   }

   /** Leaves no other position or language behind for the tests that share the app's singletons. */
   @After
   public void restore() {
      // Runs after every test, failed or not, so later tests in the same JVM start with the real
      // stdout.
      System.setOut(originalOut);
      Locale.setDefault(originalLocale);
   }

   /**
    * The first field offers Cancel and later ones Back. An empty form, a mismatched confirmation
    * and a submission inside ui.timingOut all keep the form on top. A valid form reaches the
    * payment terms, and resubmitting the same email then brings the taken-address alert, whose
    * Login carries the email over and finishes the form.
    */
   @Test
   public void createAccountStepsThroughTheFieldsChecksThemAndOffersLogInForATakenEmail() {
      ui.tap("create_account_button");
      Activity form = ui.top();
      assertTrue(ui.shows("Cancel"));
      ui.tap("Next");
      assertTrue(ui.find("last_name").isFocused() && ui.shows("Back"));
      ui.tap("Back");
      assertTrue(ui.find("first_name").isFocused() && ui.shows("Cancel"));

      fillForm("", "", "", "", "", "");
      ui.settle(1000);
      assertSame(form, ui.top());
      for (String field : FIELDS) {
         // 0xFFFF0000 is ARGB opaque red, the hint colour each empty field must take; the field id
         // is the assertion message, so a failure names the field.
         assertEquals(field, 0xFFFF0000, ((EditText) ui.find(field)).getCurrentHintTextColor());
      }
      String email = email();
      // The confirmation differs from the email by a leading x, so after two seconds the form must
      // still be on top.
      fillForm("Ann", "Lee", email, "x" + email, PASSWORD, mobile());
      ui.settle(2000);
      assertSame(form, ui.top());
      // A different fresh email with a repeated confirmation, so a taken address cannot be the
      // reason the form stays; no BasicLoader may be left showing afterwards.
      ui.timingOut(() -> fillForm("Ann", "Lee", email(), null, PASSWORD, mobile()));
      assertSame(form, ui.top());
      assertFalse(loaderShown());

      fillForm("Ann", "Lee", email, email, PASSWORD, mobile());
      assertTrue(waitFor(PayPerUseActivity.class));
      // Back from the payment terms returns to the same form, which is not refilled, so tapping
      // create_account resubmits the email that now exists.
      ui.top().onBackPressed();
      ui.settle(300).tap("create_account");
      assertTrue(waitFor("An account already exists for this email address."));
      ui.tap("Login");
      assertEquals(LoginActivity.class, ui.top().getClass());
      assertEquals(email, ((EditText) ui.find("emailAddress")).getText().toString());
      assertTrue(form.isFinishing());
   }

   /**
    * Disagreeing first shows an alert: Back stays on the payment terms, Continue goes on to
    * confirmation. After verifying and closing the tutorial, accepted must still be null once
    * firstTime turns false. It becomes "N" only after the menu button is tapped.
    */
   @Test
   public void paymentTermsAreRefusedOnlyAfterTheAlertAndTheChoiceIsSentAndReadBack() throws IOException {
      String mobile = mobile();
      ui.tap("create_account_button");
      fillForm("Ann", "Lee", email(), null, PASSWORD, mobile);
      assertTrue(waitFor(PayPerUseActivity.class));
      assertEquals("http://transitapp.example/payment-terms/", shadowOf((WebView) ui.find("webview")).getLastLoadedUrl());
      ui.tap("disagree").tap("Back");
      assertEquals(PayPerUseActivity.class, ui.top().getClass());
      ui.tap("disagree").tap("Continue");
      assertTrue(waitFor(ConfirmationActivity.class));

      // Verifying happens outside the app through the printed link; comeBack() then takes the
      // confirmation screen through a stop and resume, after which the tutorial is expected.
      openLink(link(mobile));
      comeBack();
      assertTrue(waitFor(TutorialActivity.class));
      ui.tap("close_button");
      // Read once and polled below, so the checks rely on this same User object being updated in
      // place.
      final User user = DataManager.getInstance().getCurrentUser();
      assertTrue(ui.until(new BooleanSupplier() {
         @Override
         public boolean getAsBoolean() {
            return !user.isFirstTime();
         }
      }));
      assertNull(user.getAccepted());
      ui.tap("menuButton");
      assertTrue(ui.until(new BooleanSupplier() {
         @Override
         public boolean getAsBoolean() {
            return "N".equals(user.getAccepted());
         }
      }));
   }

   /**
    * The confirmation screen shows the number; ModifyMobileNumberActivity changes it, and a resend
    * must print an SMS for the new number. The screen stays put until that number's link is
    * opened.
    */
   @Test
   public void phoneConfirmationShowsAndChangesTheNumberResendsAndGoesOnOnceVerified() throws IOException {
      String mobile = mobile();
      String changed = mobile();
      signUp(email(), mobile);
      assertTrue(ui.shows(mobile));
      ui.tap("change_mobile_number");
      assertEquals(ModifyMobileNumberActivity.class, ui.top().getClass());
      ui.type("mobile_number", changed).tap("done_button");
      assertTrue(ui.shows(changed));
      ui.tap("resend_sms");
      // Satisfied by console as well as the screen, so the server's printed SMS line for the
      // changed number is enough.
      assertTrue(waitFor("SMS to " + changed));
      // A second later the screen is still ConfirmationActivity: resending alone does not move the
      // app on.
      ui.settle(1000);
      assertEquals(ConfirmationActivity.class, ui.top().getClass());

      // link() takes the last SMS printed for the new number; the ones for the old number do not
      // match.
      openLink(link(changed));
      comeBack();
      assertTrue(waitFor(MainDrawerActivity.class));
   }

   @Test
   public void logInShowsTheErrorForAWrongPasswordThenLoadsTheProfileAndGoesOn() throws IOException {
      String email = email();
      String mobile = mobile();
      // The account is verified at once through its SMS link, and reinstall() then drops the
      // stored user so log-in starts with nothing stored.
      openLink(signUp(email, mobile));
      reinstall();
      ui.tap("login_button");
      ui.type("emailAddress", email).type("password", "wrong").tap("login_button");
      assertTrue(waitFor("Wrong email or password."));
      assertFalse(loaderShown());
      ui.tap("Okay");
      ui.type("password", PASSWORD).tap("login_button");
      // With the right password the notifications screen, MainWebView, is expected, and the user
      // now holds the sign-up number and a non-empty token.
      assertTrue(waitFor(MainWebView.class));
      User user = DataManager.getInstance().getCurrentUser();
      assertEquals(mobile, user.getPhoneNumber());
      assertTrue(user.getToken().length() > 0);

      // Far from every login notification the main screen opens at once.
      reinstall();
      // The same account logs in again after another reinstall; this time MainDrawerActivity is
      // expected instead of MainWebView.
      ui.setPosition(40.0, -100.0);
      ui.tap("login_button");
      ui.type("emailAddress", email).type("password", PASSWORD).tap("login_button");
      assertTrue(waitFor(MainDrawerActivity.class));
   }

   @Test
   public void forgotPasswordSendsTheResetForAKnownEmailAndShowsTheErrorForAnUnknownOne() {
      String email = email();
      signUp(email, mobile());
      reinstall();
      ui.tap("login_button").tap("forgot_password");
      // A leading x makes an address no account uses, so the error alert shows and the loader is
      // gone.
      ui.type("email_address", "x" + email).tap("reset_password");
      assertTrue(waitFor("No account uses this email address."));
      assertFalse(loaderShown());
      ui.tap("Okay");
      // Spaces around the known address still bring the reset, and the server prints its e-mail
      // line for the address without spaces.
      ui.type("email_address", " " + email + " ").tap("reset_password");
      assertTrue(waitFor("Password Reset Sent"));
      assertTrue(console.toString().contains("Email to " + email));
      ui.tap("Okay");
      assertEquals(LoginActivity.class, ui.top().getClass());
   }

   /**
    * termsUrl() is read after each change of the default locale, so the page chosen follows the
    * locale at the time the link is tapped. German has no terms: LegalActivity opens with an
    * alert, and Okay returns to the form.
    */
   @Test
   public void theTermsLinkShowsTheTermsInTheDeviceLanguageOrTheAlertForAnother() {
      ui.tap("create_account_button");
      assertEquals("http://transitapp.example/termsandconditions/", termsUrl());
      Locale.setDefault(Locale.FRENCH);
      assertEquals("http://transit-fr.example/modalites/", termsUrl());
      Locale.setDefault(Locale.GERMAN);
      ui.tap("sign_up_terms");
      assertEquals(LegalActivity.class, ui.top().getClass());
      assertTrue(ui.shows("The terms and conditions are not available in your language."));
      ui.tap("Okay");
      assertEquals(CreateAccountActivity.class, ui.top().getClass());
   }

   /**
    * From the launcher: the form, the payment terms (agreed) and on to the confirmation screen.
    * Returns the verify link of the SMS the server printed.
    */
   private String signUp(String email, String mobile) {
      ui.tap("create_account_button");
      fillForm("Ann", "Lee", email, null, PASSWORD, mobile);
      assertTrue(waitFor(PayPerUseActivity.class));
      ui.tap("agree");
      assertTrue(waitFor(ConfirmationActivity.class));
      // console holds only what was printed since start(), so the SMS found belongs to this test's
      // sign-ups.
      return link(mobile);
   }

   /**
    * Touches the first field, then in each field that Next moves to types its value (a null
    * confirmation repeats the email), and at the end taps Create Account.
    */
   private void fillForm(String... values) {
      View first = ui.find("first_name");
      // A down and then an up event at (1, 1) focus the first field as a finger would; the loop
      // then asserts that focus moves on field by field.
      first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
      first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
      // Six rounds of typing and Next, including after the last field, before create_account is
      // tapped.
      for (int i = 0; i < FIELDS.length; i++) {
         assertTrue(FIELDS[i], ui.find(FIELDS[i]).isFocused());
         // A null value repeats the one before it, so index 3 (the confirmation) copies index 2
         // (the email); values needs six entries and a non-null first one.
         ui.type(FIELDS[i], values[i] != null ? values[i] : values[i - 1]).tap("Next");
      }
      ui.tap("create_account");
   }

   /**
    * Opens the terms from the form, reads the WebView's last loaded URL and closes again, so it
    * can be called repeatedly with the form back on top.
    */
   private String termsUrl() {
      ui.tap("sign_up_terms");
      assertEquals(LegalActivity.class, ui.top().getClass());
      String url = shadowOf((WebView) ui.find("webview")).getLastLoadedUrl();
      ui.tap("close_button");
      return url;
   }

   /** Closes every screen and forgets the stored user, as a fresh install does, then starts the app. */
   private void reinstall() {
      while (!ui.stack.isEmpty()) {
         // Each controller is popped and its activity paused, stopped and destroyed, so ui.stack
         // is empty before launch() starts the app again.
         ui.stack.pop().pause().stop().destroy();
      }
      // The DataManager singleton would otherwise keep the signed-up user across the new launch.
      DataManager.getInstance().clearData();
      ui.launch();
   }

   /** The user leaves the app (to open the SMS link) and comes back to the same screen. */
   private void comeBack() {
      // Only the top activity goes through the full stop and restart cycle, as after returning
      // from another app.
      ui.stack.peek().pause().stop().restart().start().resume();
   }

   private boolean waitFor(final Class<? extends Activity> screen) {
      return ui.until(new BooleanSupplier() {
         @Override
         public boolean getAsBoolean() {
            // Any activity on ui.stack counts, not only the top one.
            for (ActivityController<? extends Activity> controller : ui.stack) {
               if (screen.isInstance(controller.get())) {
                  return true;
               }
            }
            return false;
         }
      });
   }

   private boolean waitFor(final String text) {
      return ui.until(new BooleanSupplier() {
         @Override
         public boolean getAsBoolean() {
            // Screen text or anything printed, so one helper serves alerts as well as the server's
            // SMS and e-mail lines.
            return ui.shows(text) || console.toString().contains(text);
         }
      });
   }

   private static boolean loaderShown() {
      // Only a BasicLoader still showing counts, so a loader that was shown and then dismissed
      // gives false.
      for (Dialog dialog : ShadowDialog.getShownDialogs()) {
         if (dialog instanceof BasicLoader && dialog.isShowing()) {
            return true;
         }
      }
      return false;
   }

   /** The link of the last SMS the server printed for this number. */
   private String link(String mobile) {
      // mobile() numbers are digits only, so they match literally inside the pattern. The loop
      // keeps the last match, the newest SMS for the number.
      Matcher matcher = Pattern.compile("SMS to " + mobile + ": .* open (\\S+)").matcher(console.toString());
      String link = null;
      while (matcher.find()) {
         link = matcher.group(1);
      }
      // The whole console is the failure message, so a missing SMS shows what was printed instead.
      assertNotNull(console.toString(), link);
      return link;
   }

   private static void openLink(String link) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
      // A plain GET; the link must answer 200, and disconnect() then closes the connection.
      assertEquals(200, connection.getResponseCode());
      connection.disconnect();
   }

   private static String email() {
      // The local part is ann followed by the current nanoTime digits.
      return "ann" + System.nanoTime() + "@example.com";
   }

   private static String mobile() {
      // nanoTime / 1000 % 9000000 lies in 0 to 8999999, and adding 1000000 gives seven digits, so
      // the result is 514 plus seven digits, ten in all; for example 12345678901000 gives
      // 12345678901, then 6678901, then 7678901, so 5147678901.
      return "514" + (System.nanoTime() / 1000 % 9000000 + 1000000);
   }
}
