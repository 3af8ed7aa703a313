package com.daldetia.theride.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daldetia.theride.R;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.GlobalUtilities;
import com.daldetia.theride.global.TheRideLocationManager;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.menu.history.RideHistoryV2Activity;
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

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends Dialog {

    /**
     * Index of the notification last picked, read through getNotificationCount.
     */
    private int notificationCount = 0;
    /**
     * Last non-empty list received; each such reply replaces it.
     */
    private JSONArray notificationList;
    /**
     * Length of the last non-empty list; it stays 0 until one arrives, which the close command
     * checks.
     */
    private int notificationSize;
    /**
     * Flow type sent with the list request; show() and the plain constructor keep this default.
     */
    private String type = "enroute";
    /**
     * The WebView this instance loads into: the dialog's own (show()) or the host screen's.
     */
    private WebView webView;

    public CustomWebView(Context context) {
        // Uses the platform's base Theme style, not a dialog style; webView stays null here.
        super(context, android.R.style.Theme);
    }

    /**
     * Runs the notification flow of the given type ("login" or "enroute") in a WebView that a
     * screen shows itself (MainWebView), without showing this dialog.
     */
    public CustomWebView(Context context, WebView hostWebView, String type) {
        this(context);
        webView = hostWebView;
        this.type = type;
    }

    /**
     * The WebView is taken from the inflated layout before the dialog is shown, and the list is
     * requested only after show(), so an empty reply can dismiss a visible dialog.
     */
    public static CustomWebView show(Context context) {
        CustomWebView dialog = new CustomWebView(context);
        View currentView = View.inflate(context, R.layout.main_webview, null);
        dialog.webView = ((WebView) currentView.findViewById(R.id.webview));
        // Must come before setContentView, which Android enforces.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(currentView);
        // Back closes it, as do an empty notification list and a close link before any list has
        // loaded.
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dims the screen behind the dialog lightly.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        dialog.processNotificationListRequest();

        return dialog;
    }

    /**
     * Request notification list.
     */
    public void processNotificationListRequest() {
        // Needs the tracker to hold a location; getLocation() is called once for each coordinate.
        LatLng location = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLocation().getLatitude(), TheRideLocationManager.getInstance().getGpsTracker().getLocation().getLongitude());
        APIManager.getInstance().notificationsListRequest(location, type, new TheRideJsonResponseHandler(getContext(), false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                // Only HTTP 200 is handled; any other success status leaves the dialog and the
                // list as they were.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    if (response.length() > 0) {
                        notificationList = response;
                        notificationSize = response.length();
                        // Each fetched list is shown from its first entry.
                        processNotificationForIndex(0);
                    } else {
                        CustomWebView.this.dismiss();
                    }
                }

            }
        });
    }

    /**
     * Process notification data.
     *
     * @param index the notification's position in the fetched list
     */
    public void processNotificationForIndex(int index) {

        // Stored before parsing, so getNotificationCount reports the requested index even when
        // parsing fails.
        notificationCount = index;
        try {
            // Throws JSONException for an index past the end or a non-object entry, which the
            // catch below logs.
            JSONObject notification = notificationList.getJSONObject(index);

            if (!notification.isNull("title")) {
                JSONObject titleObject = notification.getJSONObject("title");
                titleObject.getString(GlobalUtilities.deviceLanguage());
            }

            // With no id, or a null id, nothing is loaded and no loader is shown.
            if (!notification.isNull("id")) {
                String notificationID = notification.getString("id");
                processNotificationRequest(notificationID);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public int getNotificationSize() {
        return notificationSize;
    }

    /**
     * Request notification view for a given ID
     */

    private void processNotificationRequest(String notificationID) {

        // Shown here and dismissed in onPageFinished.
        ViewStackManager.showBasicLoader(getContext());
        // The id is appended as it is, without encoding.
        String url = "https://api.rides-service.example/v1/notifications/" + notificationID;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // Needs a logged-in current user, because the token is read from it.
        extraHeaders.put("Token", DataManager.getInstance().getCurrentUser().getToken());
        // Each request installs a new client, replacing the one from the previous notification.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            }

            @Override
            public void onReceivedError(WebView view, int errCode, String description, String failUrl) {
                // Shows a generic message and writes the code, description and failing URL to
                // standard error.
                Toast.makeText(view.getContext(), "Unknown Error", Toast.LENGTH_LONG).show();
                System.err.println(errCode + " - " + description + "-" + failUrl);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                ViewStackManager.dismissBasicLoader();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean result = false;

                // A "theridemobile://" URL is handled as an app command and never loaded; other
                // URLs return false and the WebView loads them. Expected forms:
                // "...://close", "...://navigate:profile", "...://url:<encoded url>".
                if (url.startsWith("theridemobile://")) {
                    String[] urlParts = url.split("://");
                    if (urlParts[1].equals("close")) {
                        // Once a list has loaded, close fetches the list again and shows its first
                        // entry, or dismisses if the new list is empty.
                        if (notificationSize > 0) {
                            processNotificationListRequest();
                        } else {
                            CustomWebView.this.dismiss();
                        }
                    } else if (urlParts[1].contains("navigate:")) {
                        // For example, "navigate:profile" splits into an empty string and
                        // "profile", which gives the length of 2 checked below.
                        String[] separateComponents = urlParts[1].split("navigate:");
                        // A bare "navigate:" with no destination fails this check, so no screen
                        // opens.
                        if (separateComponents.length == 2) {
                            Intent intent;
                            if (separateComponents[1].equals("my_rides")) {
                                intent = new Intent(getContext(), RideHistoryV2Activity.class);
                            } else if (separateComponents[1].equals("message_centre")) {
                                intent = new Intent(getContext(), MessageCentreActivity.class);
                            } else if (separateComponents[1].equals("tips")) {
                                intent = new Intent(getContext(), TipsAndTricksActivity.class);
                            } else if (separateComponents[1].equals("tutorial")) {
                                intent = new Intent(getContext(), TutorialActivity.class);
                            } else if (separateComponents[1].equals("profile")) {
                                intent = new Intent(getContext(), ProfileActivity.class);
                            } else if (separateComponents[1].equals("promos")) {
                                intent = new Intent(getContext(), PromoCodeActivity.class);
                            } else if (separateComponents[1].equals("settings")) {
                                intent = new Intent(getContext(), SettingsActivity.class);
                            } else if (separateComponents[1].equals("social_rewards")) {
                                intent = new Intent(getContext(), SocialRewardsActivity.class);
                            } else if (separateComponents[1].equals("terms")) {
                                intent = new Intent(getContext(), LegalMenuActivity.class);
                                intent.putExtra("terms", true);
                            } else if (separateComponents[1].equals("payment_terms")) {
                                intent = new Intent(getContext(), LegalMenuActivity.class);
                                intent.putExtra("terms", false);
                            } else {
                                return result;
                            }

                            getContext().startActivity(intent);
                        }
                    } else if (urlParts[1].contains("url:")) {
                        // The text after "url:" is percent-encoded; it is decoded and handed to
                        // whichever app handles ACTION_VIEW for it.
                        String[] separateComponents = urlParts[1].split("url:");
                        if (separateComponents.length == 2) {
                            try {
                                // URLDecoder also turns "+" into a space.
                                String targetUrl = URLDecoder.decode(separateComponents[1], "UTF-8");
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                viewIntent.setData(Uri.parse(targetUrl));
                                getContext().startActivity(viewIntent);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached for every app-scheme URL except unknown navigate destinations, so
                    // unrecognised commands are consumed silently too.
                    result = true;
                }

                return result;
            }
        });
        // The Token header goes with this load request.
        webView.loadUrl(url, extraHeaders);
    }

}
