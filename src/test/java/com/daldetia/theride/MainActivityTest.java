/*
 * Checks that a fresh launch shows MainActivity with Log In and Create Account, and that Log In
 * opens LoginActivity.
 */
package com.daldetia.theride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldetia.theride.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   @Test
   public void introOffersLogInAndCreateAccountAndLogInOpensLoginActivity() {
      Ui ui = new Ui().launch();
      assertEquals(MainActivity.class, ui.top().getClass());
      assertTrue(ui.texts(), ui.shows("Log In") && ui.shows("Create Account"));
      ui.tap("Log In");
      assertEquals(LoginActivity.class, ui.top().getClass());
   }
}
