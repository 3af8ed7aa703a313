/*
 * Hosts the main map screen inside a side drawer menu and sends drawer choices to other screens.
 * onCreate logs in first when the stored user has no token, and builds the drawer only after a
 * successful login response; otherwise it builds the drawer at once. In both cases it shows the
 * map fragment, and it starts the tutorial for first-time users. Each profile fetch, whether from
 * building the drawer or from opening it with the menu button, refreshes the notification badge,
 * the credit header and the adapter, and may post the user's terms agreement. Menu entries are
 * matched by their localized display text, not by position.
 */
package com.daldetia.theride.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.daldetia.theride.MainActivity;
import com.daldetia.theride.R;
import com.daldetia.theride.adapters.DrawerAdapter;
import com.daldetia.theride.base.BaseActivityWithHeader;
import com.daldetia.theride.data.App;
import com.daldetia.theride.global.AnalyticsManager;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.TheRideLocationManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.menu.hamburger_menu.DrawerItem;
import com.daldetia.theride.menu.hamburger_menu.Group;
import com.daldetia.theride.menu.hamburger_menu.Menu;
import com.daldetia.theride.menu.history.RideHistoryV2Activity;
import com.daldetia.theride.menu.main_map.MapViewFragment;
import com.daldetia.theride.menu.message_centre.MessageCentreActivity;
import com.daldetia.theride.menu.profile.ProfileActivity;
import com.daldetia.theride.menu.promo_codes.PromoCodeActivity;
import com.daldetia.theride.menu.settings.SettingsActivity;
import com.daldetia.theride.menu.social_rewards.SocialRewardsActivity;
import com.daldetia.theride.menu.support.LegalMenuActivity;
import com.daldetia.theride.menu.tips_and_tricks.TipsAndTricksActivity;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;
import com.daldetia.theride.tutorial.TutorialActivity;
import com.google.android.gms.maps.model.LatLng;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainDrawerActivity extends BaseActivityWithHeader {
  /**
   * Set only in initDrawer, so it stays null until the drawer has been built.
   */
  private DrawerLayout drawer;
  private ExpandableListView drawerList;
  private Menu currentMenu;
  /**
   * The header views are kept so that updateHeader can rewrite them after each profile fetch.
   */
  private TextView credits;
  private TextView creditsLabel;
  private TextView expiryLabel;
  private DrawerAdapter adapter;
  /**
   * Holds the map fragment that onCreate places into content_frame.
   */
  Fragment fragment;

  /**
   * Shows the loader and sends the user's current agreement flag. On success it clears the
   * first-time flag and stores the user. updateUserProfile calls it when the fetched profile has
   * no accepted value.
   */
  private void updateUserTerms() {
    ViewStackManager.showBasicLoader(this);
    APIManager.getInstance().updatePaymentTerms(DataManager.getInstance().getCurrentUser().isAgreedToTerms(), new TheRideJsonResponseHandler(this) {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        ViewStackManager.dismissBasicLoader();
        // The first-time flag is cleared only after the server accepts the terms update, and the
        // change is stored with the user.
        DataManager.getInstance().getCurrentUser().setFirstTime(false);
        DataManager.getInstance().storeCurrentUser();
      }
    });

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.maindrawer_activity);

    // The menu is built before either branch. initDrawer may run later from the login callback,
    // and its adapter needs this menu.
    currentMenu = new Menu(getResources());
    // An empty token means there is no session. The app logs in with the stored credentials and
    // the current GPS position, and only a successful response builds the drawer.
    if (DataManager.getInstance().getCurrentUser().getToken().length() == 0) {
      LatLng currentLocation = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLatitude(), TheRideLocationManager.getInstance().getGpsTracker().getLongitude());
      APIManager.getInstance().loginRequest(
              DataManager.getInstance().getCurrentUser().getEmailAddress(),
              DataManager.getInstance().getCurrentUser().getPassword(),
              currentLocation,
              DataManager.getInstance().getCurrentUser().getLanguage(),
              DataManager.getInstance().getCurrentUser().getPushToken(),
              new TheRideJsonResponseHandler(this) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                  super.onSuccess(statusCode, headers, response);
                  ViewStackManager.dismissBasicLoader();
                  // Only HTTP 200 merges the response into the user and builds the drawer. With
                  // any other status the drawer and its listeners are never set up.
                  if (statusCode == HttpURLConnection.HTTP_OK) {
                    DataManager.getInstance().getCurrentUser().updateUserWithJson(response);
                    initDrawer();
                  }

                }

              }
      );
    } else {
      initDrawer();
    }

    // The map is placed right away and does not wait for a pending login.
    fragment = new MapViewFragment();
    FragmentManager fragmentManager = getSupportFragmentManager();
    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

    // This reads the stored flag at creation time, so when a login is still pending it reflects
    // the values held before the login response.
    if (DataManager.getInstance().getCurrentUser().isFirstTime()) {
      Intent intent = new Intent(this, TutorialActivity.class);
      startActivity(intent);
    }

  }

  /**
   * Looks up the drawer views, adds the header and footer, binds the adapter, wires the click
   * listeners and starts the first profile fetch. Every field that updateUserProfile and
   * selectItem use is assigned here.
   */
  private void initDrawer() {
    drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawerList = (ExpandableListView) findViewById(R.id.right_drawer);

    // Inflated with no parent, because the list takes it as a header view below.
    View headerView = getLayoutInflater().inflate(R.layout.menu_header_layout, null, false);
    // add a footer to our list
    View footerView = getLayoutInflater().inflate(R.layout.menu_footer, null, false);

    Theme.lightFont(headerView, R.id.credits);
    Theme.regularFont(headerView, R.id.menu_title_label);
    Theme.boldFont(headerView, R.id.credits_label);

    TextView nameLabel = (TextView) headerView.findViewById(R.id.menu_title_label);
    credits = (TextView)headerView.findViewById(R.id.credits);
    creditsLabel = (TextView) headerView.findViewById(R.id.credits_label);
    expiryLabel = (TextView) headerView.findViewById(R.id.expiry_label);
    String nameString = String.format(getResources().getString(R.string.hi_you_currently_have), DataManager.getInstance().getCurrentUser().getFirstName());
    nameLabel.setText(nameString);

    // Shows the raw credit count for now. updateHeader replaces it with wording once the profile
    // arrives.
    creditsLabel.setText(String.valueOf(DataManager.getInstance().getCurrentUser().getCredits()));

    // The header and footer are added before setAdapter, which older platform versions require.
    drawerList.addHeaderView(headerView);
    drawerList.addFooterView(footerView);

    adapter = new DrawerAdapter(this, currentMenu);
    drawerList.setAdapter(adapter);
    // This first fetch fills the header and badge as soon as the drawer exists.
    updateUserProfile();

    //region Listeners
    drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves the list's default click handling in place.
        MainDrawerActivity.this.selectItem(groupPosition, childPosition);
        return false;
      }
    });

    drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v,
                                  int groupPosition, long id) {
        // A group with children only expands or collapses. Only a group with no children acts as a
        // menu entry. Returning false keeps the default expand behaviour.
        if (currentMenu.getGroups().get(groupPosition).getGroupChildren().size() == 0) {
          MainDrawerActivity.this.selectItem(groupPosition);
        }

        return false;
      }
    });

    getHeader().getMenuButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The drawer opens from the END edge. Opening it refreshes the profile so the credits and
        // badge are current.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
          drawer.closeDrawer(GravityCompat.END);
        } else {
          triggerUpdateRequest();
          drawer.openDrawer(GravityCompat.END);
        }
      }
    });
    //endregion
  }

  /**
   * Compares the tapped group's name with each localized label. For example, a group named with
   * R.string.Settings logs "Open Settings", closes the drawer and opens SettingsActivity. Contact,
   * feedback and logout return early without closing the drawer, and names that match nothing do
   * nothing.
   */
  private void selectItem(int position) {
    Intent intent = null;
    Group aGroup = currentMenu.getGroups().get(position);
    if (aGroup.getGroupItem().getItemName().equals(getResources().getString(R.string.EditProfile))) {
      AnalyticsManager.trackEvent("Open Profile");
      intent = new Intent(getBaseContext(), ProfileActivity.class);
    } else if (aGroup.getGroupItem().getItemName().equals(getResources().getString(R.string.Promos))) {
      AnalyticsManager.trackEvent("Open Promos");
      intent = new Intent(getBaseContext(), PromoCodeActivity.class);
    } else if (aGroup.getGroupItem().getItemName().equals(getResources().getString(R.string.message_centre))) {
      AnalyticsManager.trackEvent("Open Message Centre");
      intent = new Intent(getBaseContext(), MessageCentreActivity.class);
    } else if (aGroup.getGroupItem().getItemName().equals(getResources().getString(R.string.my_rides))) {
      AnalyticsManager.trackEvent("Open My Rides");
      intent = new Intent(getBaseContext(), RideHistoryV2Activity.class);
    } else if (aGroup.getGroupItem().getItemName().equals(getResources().getString(R.string.social_rewards))) {
      AnalyticsManager.trackEvent("Open Social Rewards");
      intent = new Intent(getBaseContext(), SocialRewardsActivity.class);
    } else if (aGroup.getGroupItem().getItemName().equals(getResources().getString(R.string.Settings))) {
      AnalyticsManager.trackEvent("Open Settings");
      intent = new Intent(getBaseContext(), SettingsActivity.class);
    } else if (aGroup.getGroupItem().getItemName().equals(getResources().getString(R.string.contact_us))) {
      AnalyticsManager.trackEvent("Open Contact Us");
      // The subject is the localized Support label.
      sendEmail(getResources().getString(R.string.Support));
      return;
    } else if (aGroup.getGroupItem().getItemName().equals(getResources().getString(R.string.send_feedback))) {
      AnalyticsManager.trackEvent("Open Feedback");
      sendEmail(getResources().getString(R.string.send_feedback));
      return;
    } else if (aGroup.getGroupItem().getItemName().equals(getResources().getString(R.string.Logout))) {
      AnalyticsManager.trackEvent("User Logging Out");
      ViewStackManager.showBasicLoader(this);
      // On 200 it clears the stored data, returns to MainActivity and finishes this screen. Any
      // other status shows an alert and leaves the user signed in here.
      APIManager.getInstance().logoutRequest(new TheRideJsonResponseHandler(this) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          super.onSuccess(statusCode, headers, response);
          ViewStackManager.dismissBasicLoader();
          if (statusCode == HttpURLConnection.HTTP_OK) {
            DataManager.getInstance().clearData();
            Intent intent = new Intent(App.getmContext(), MainActivity.class);
            // CLEAR_TOP removes the activities above an existing MainActivity in the task, so the
            // user cannot navigate back into the drawer.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
          } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainDrawerActivity.this);
            builder.setMessage("Error")
                    .setCancelable(false)
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                      }
                    });
            AlertDialog alert = builder.create();
            alert.show();
          }

        }
      });
      return;
    } else {
      return;
    }

    // Reached only by the branches that set an intent. The drawer closes before the new screen
    // starts.
    drawer.closeDrawer(drawerList);
    startActivity(intent);
  }

  /**
   * Builds a plain-text ACTION_SEND carrying only a subject. No recipient or body is set, so the
   * receiving app supplies them.
   */
  private void sendEmail(String subject) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    startActivity(shareIntent);
  }

  /**
   * Unread messages take precedence over scheduled bookings. The booking count is used only when
   * the message count is zero or less. For example, 3 messages and 2 bookings shows "3", and 0
   * messages and 2 bookings shows "2".
   */
  private void updateIndicator() {
    int count = 0;
    if (DataManager.getInstance().getCurrentUser().getMessages() > 0 ) {
      count = DataManager.getInstance().getCurrentUser().getMessages();
    } else if (DataManager.getInstance().getScheduledBookings().size() > 0) {
      count = DataManager.getInstance().getScheduledBookings().size();
    }

    if (count > 0) {
      getHeader().getNotificationLabel().setText(String.valueOf(count));
      getHeader().getNotificationView().setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE keeps the badge's space in the header layout.
      getHeader().getNotificationView().setVisibility(View.INVISIBLE);
    }
  }

  /**
   * There are three states. Credits of -1 with an expiry is an unlimited trial shown as "∞".
   * Credits of 0 or more without an expiry shows the count with its wording and hides the expiry.
   * Credits with an expiry shows the count plus the days left. Any other combination, such as -1
   * with no expiry, leaves the labels as they were.
   */
  private void updateHeader() {
    if (DataManager.getInstance().getCurrentUser().getCredits() == -1 && DataManager.getInstance().getCurrentUser().getExpiry() != null) {
      credits.setText("∞");
      if (expiryLabel.getVisibility() != View.VISIBLE) {
        expiryLabel.setVisibility(View.VISIBLE);
      }
      creditsLabel.setText(getResources().getString(R.string.free_trial));
      // The expiry is parsed as a number of days. Above 1 the plural format gets the raw string,
      // so "5" fills the placeholder; 1 or less uses the fixed singular text.
      if (Long.parseLong(DataManager.getInstance().getCurrentUser().getExpiry()) > 1) {
        expiryLabel.setText(String.format(getResources().getString(R.string.expiring_in_s_days), DataManager.getInstance().getCurrentUser().getExpiry()));
      } else {
        expiryLabel.setText(String.format(getResources().getString(R.string.expiring_in_1_days)));
      }
    } else if (DataManager.getInstance().getCurrentUser().getCredits() > -1 && DataManager.getInstance().getCurrentUser().getExpiry() == null) {
      credits.setText(String.valueOf(DataManager.getInstance().getCurrentUser().getCredits()));
      // Above 1 uses the plural wording, while 0 and 1 use the singular. The expiry line is
      // removed from the layout.
      if (DataManager.getInstance().getCurrentUser().getCredits() > 1) {
        creditsLabel.setText(getResources().getString(R.string.free_credits));
        expiryLabel.setVisibility(View.GONE);
      } else {
        creditsLabel.setText(getResources().getString(R.string.free_credit));
        expiryLabel.setVisibility(View.GONE);
      }

    } else if (DataManager.getInstance().getCurrentUser().getCredits() > -1 && DataManager.getInstance().getCurrentUser().getExpiry() != null) {
      credits.setText(String.valueOf(DataManager.getInstance().getCurrentUser().getCredits()));
      // Visibility is restored here because the no-expiry branch may have set it to GONE.
      if (expiryLabel.getVisibility() != View.VISIBLE) {
        expiryLabel.setVisibility(View.VISIBLE);
      }
      if (DataManager.getInstance().getCurrentUser().getCredits() > 1) {
        creditsLabel.setText(getResources().getString(R.string.free_credits));
      } else {
        creditsLabel.setText(getResources().getString(R.string.free_credit));
      }
      if (Long.parseLong(DataManager.getInstance().getCurrentUser().getExpiry()) > 1) {
        expiryLabel.setText(String.format(getResources().getString(R.string.expiring_in_s_days), DataManager.getInstance().getCurrentUser().getExpiry()));
      } else {
        expiryLabel.setText(String.format(getResources().getString(R.string.expiring_in_1_days)));
      }
    }
  }

  /**
   * Fetches the user without showing a loader and merges the JSON into the current user. It posts
   * the terms when accepted is missing, then redraws the badge, the header and the menu. It relies
   * on initDrawer having assigned the adapter and the header views.
   */
  private void updateUserProfile() {
    APIManager.getInstance().getUserRequest(new TheRideJsonResponseHandler(this) {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        DataManager.getInstance().getCurrentUser().updateUserWithJson(response);
        if (DataManager.getInstance().getCurrentUser().getAccepted() == null) {
          updateUserTerms();
        }
        updateIndicator();
        updateHeader();
        adapter.notifyDataSetChanged();
      }
    });
  }

  private void triggerUpdateRequest() {
    // The Handler is created on the main thread, so the fetch is queued to run after the current
    // click has been handled.
    Handler handler = new Handler();
    handler.post(new Runnable() {
      @Override
      public void run() {
        updateUserProfile();
      }
    });
  }

  /**
   * Only the About and tips_and_tutorial groups have child entries that are handled, and any other
   * group returns. Both legal entries open LegalMenuActivity: the "terms" extra is true for terms
   * and conditions and false for payment terms. Unlike selectItem(int), this method starts the
   * activity before closing the drawer.
   */
  public void selectItem(int groupPosition, int childPosition) {
    Intent intent = null;
    Group aGroup = currentMenu.getGroups().get(groupPosition);
    if (aGroup.getGroupItem().getItemName().equals(getResources().getString(R.string.About))) {
      DrawerItem item = aGroup.getGroupChildren().get(childPosition);
      if (item.getItemName().equals(getResources().getString(R.string.terms_and_conditions))) {
        intent = new Intent(getBaseContext(), LegalMenuActivity.class);
        intent.putExtra("terms", true);
      } else if (item.getItemName().equals(getResources().getString(R.string.payment_terms))) {
        intent = new Intent(getBaseContext(), LegalMenuActivity.class);
        intent.putExtra("terms", false);
      }
    } else if (aGroup.getGroupItem().getItemName().equals(getResources().getString(R.string.tips_and_tutorial))) {
      DrawerItem item = aGroup.getGroupChildren().get(childPosition);
      if (item.getItemName().equals(getResources().getString(R.string.Tutorial))) {
        AnalyticsManager.trackEvent("Open Tutorial");
        intent = new Intent(getBaseContext(), TutorialActivity.class);
      } else if (item.getItemName().equals(getResources().getString(R.string.tips_and_tricks))) {
        AnalyticsManager.trackEvent("Open Tips and Tricks");
        intent = new Intent(getBaseContext(), TipsAndTricksActivity.class);
      }
    } else {
      return;
    }
    startActivity(intent);
    drawer.closeDrawer(drawerList);
  }
}
