/*
 * Wraps the backend's REST endpoints in one method each, all sharing a single AsyncHttpClient
 * through an eager singleton. Each public method builds a relative path plus query parameters or a
 * JSON body, then hands off to get, post or put, or calls the client's delete directly. The header
 * array is rebuilt on every request from the current user, so a login or logout takes effect on
 * the next call. The helpers position, place and json turn coordinates, marked locations and
 * key-value pairs into request data.
 */
package com.daldetia.theride.requests;

import com.daldetia.theride.custom.LocationView;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.models.User;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend calls, one method each. Every request carries the current user's token in the
 * Token header (when there is one); POST and PUT bodies are JSON objects and GET parameters go in
 * the query string. Replies reach the handler on the looper of the thread that created it.
 */
public class APIManager {
   /**
    * Every path is appended to this base, which ends in a slash, so the paths are written without
    * a leading slash.
    */
   private static final String BASE_URL = "https://api.rides-service.example/v1/";
   private static final String JSON_CONTENT_TYPE = "application/json";

   /**
    * The instance is created when the class loads, and the private constructor stops any other
    * instance from being made.
    */
   private static APIManager ourInstance = new APIManager();

   /**
    * All calls share one client and therefore one connection setup and default configuration.
    */
   private AsyncHttpClient client = new AsyncHttpClient();

   public static APIManager getInstance() {
      return ourInstance;
   }

   private APIManager() {
   }

   // region Account

   public void loginRequest(String email, String password, LatLng location, String language, String pushToken, TheRideJsonResponseHandler handler) {
      // location must not be null. Latitude and longitude go in as JSON numbers, and a null
      // language or push token is sent as JSON null.
      post("users/login", json("email", email, "password", password, "lat", location.latitude, "lng", location.longitude,
            "language", language, "pushToken", pushToken), handler);
   }

   public void getUserRequest(TheRideJsonResponseHandler handler) {
      get("users/me", new RequestParams(), handler);
   }

   public void logoutRequest(TheRideJsonResponseHandler handler) {
      // The body is the empty object {}; the session comes only from the Token header.
      post("users/logout", new JSONObject(), handler);
   }

   public void signUpRequest(String firstName, String lastName, String phoneNumber, String email, String password, boolean newsletter,
                             String pushToken, String language, LatLng location, TheRideJsonResponseHandler handler) {
      // The phone number goes under the key "number", as in updateUserRequest and
      // resendSMSRequest.
      post("users", json("firstName", firstName, "lastName", lastName, "number", phoneNumber, "email", email, "password", password,
            "newsletter", newsletter, "pushToken", pushToken, "language", language, "lat", location.latitude, "lng", location.longitude), handler);
   }

   /**
    * Sent before the first login too, so the server finds the account by the stored user ID and
    * email when there is no token yet.
    */
   public void resendSMSRequest(String phoneNumber, TheRideJsonResponseHandler handler) {
      // The user is read when the request is sent, so the ID and email come from whatever
      // DataManager holds at that moment.
      User user = DataManager.getInstance().getCurrentUser();
      post("users/sms", json("id", user.getUserID(), "email", user.getEmailAddress(), "number", phoneNumber), handler);
   }

   public void resetPassword(String email, TheRideJsonResponseHandler handler) {
      post("users/password/reset", json("email", email), handler);
   }

   /**
    * An empty password leaves the password unchanged on the server.
    */
   public void updateUserRequest(String firstName, String lastName, String phoneNumber, String email, String password, TheRideJsonResponseHandler handler) {
      // The password is passed through as given; the server decides what an empty value means.
      put("users/me", json("firstName", firstName, "lastName", lastName, "number", phoneNumber, "email", email, "password", password), handler);
   }

   public void updatePaymentTerms(boolean agreed, TheRideJsonResponseHandler handler) {
      // The agreement is sent under the key "accepted".
      put("users/me/terms", json("accepted", agreed), handler);
   }

   public void updateSettingsRequest(boolean notifications, boolean zipcar, boolean bikes, boolean car2go, TheRideJsonResponseHandler handler) {
      // The four flags are sent as JSON booleans under enable-prefixed keys.
      put("users/me/settings", json("enableNotifications", notifications, "enableZipcar", zipcar, "enableBikes", bikes, "enableCar2Go", car2go), handler);
   }

   // endregion

   // region Messages, history, rewards and notifications

   public void getMessageListRequest(TheRideJsonResponseHandler handler) {
      get("messages", new RequestParams(), handler);
   }

   /**
    * The ID is joined into the path as it is, with no URL encoding.
    */
   public void getMessageRequest(String messageID, TheRideJsonResponseHandler handler) {
      get("messages/" + messageID, new RequestParams(), handler);
   }

   public void deleteMessageRequest(String messageID, TheRideJsonResponseHandler handler) {
      // A DELETE carries no body. The null first argument means the request is not grouped under
      // any Context for cancellation.
      client.delete(null, BASE_URL + "messages/" + messageID, headers(), handler);
   }

   public void getUserHistoryRequest(TheRideJsonResponseHandler handler) {
      get("bookings/history", new RequestParams(), handler);
   }

   public void submitDispute(String comment, String bookingID, TheRideJsonResponseHandler handler) {
      // The booking ID goes under "bookingId", with a lowercase d.
      post("bookings/dispute", json("bookingId", bookingID, "comment", comment), handler);
   }

   public void redeemSocialRewards(String type, TheRideJsonResponseHandler handler) {
      post("rewards/social", json("type", type), handler);
   }

   public void getPromoCodesRequest(TheRideJsonResponseHandler handler) {
      get("promotions", new RequestParams(), handler);
   }

   public void redeemPromoCode(String code, TheRideJsonResponseHandler handler) {
      post("promotions/redeem", json("code", code), handler);
   }

   public void notificationsListRequest(LatLng location, String type, TheRideJsonResponseHandler handler) {
      // The type is added to the same parameters as the position, so the query carries lat, lng
      // and type.
      RequestParams params = position("lat", "lng", location);
      params.put("type", type);
      get("notifications", params, handler);
   }

   // endregion

   // region Bookings and taxis

   public void pingWithLocation(LatLng location, TheRideJsonResponseHandler handler) {
      get("bookings/live", position("lat", "lng", location), handler);
   }

   public void requestBookingUpdate(String bookingID, boolean useMini, boolean getQuotes, TheRideJsonResponseHandler handler) {
      RequestParams params = new RequestParams();
      // Booleans become the strings "true" or "false" in the query.
      params.put("mini", String.valueOf(useMini));
      params.put("quotes", String.valueOf(getQuotes));
      get("bookings/" + bookingID, params, handler);
   }

   /**
    * The destination is sent as null when it has no marked position, and the pickup date as null
    * for a ride now.
    */
   public void createBooking(LocationView pickup, LocationView destination, String cabType, String paymentMethod, String comment,
                             Date pickupDate, TheRideJsonResponseHandler handler) {
      // The pickup time goes from milliseconds to whole seconds, so 1,700 ms becomes 1. A null
      // date and a place() result of null are both sent as JSON null by json().
      post("bookings", json("pickup", place(pickup), "dropoff", place(destination), "cabType", cabType, "paymentMethod", paymentMethod,
            "comment", comment, "pickupDate", pickupDate == null ? null : pickupDate.getTime() / 1000), handler);
   }

   public void cancelBooking(String bookingID, TheRideJsonResponseHandler handler) {
      // This works like deleteMessageRequest: a DELETE with token headers only.
      client.delete(null, BASE_URL + "bookings/" + bookingID, headers(), handler);
   }

   public void addBookingRating(String bookingID, int rating, String comment, TheRideJsonResponseHandler handler) {
      post("bookings/" + bookingID + "/rating", json("rating", rating, "comment", comment), handler);
   }

   public void getCabRequest(LatLng center, float radius, boolean withStands, TheRideJsonResponseHandler handler) {
      RequestParams params = position("lat", "lng", center);
      // A float radius is sent in Java's string form, so 500f becomes "500.0".
      params.put("radius", String.valueOf(radius));
      params.put("stands", String.valueOf(withStands));
      get("cabs", params, handler);
   }

   public void requestCallDispatch(LatLng location, TheRideJsonResponseHandler handler) {
      get("dispatch", position("lat", "lng", location), handler);
   }

   public void getEstimate(LatLng start, LatLng end, TheRideJsonResponseHandler handler) {
      // The start comes from position(); the end is added by hand because it needs different
      // parameter names.
      RequestParams params = position("startLat", "startLng", start);
      params.put("endLat", String.valueOf(end.latitude));
      params.put("endLng", String.valueOf(end.longitude));
      get("estimate", params, handler);
   }

   // endregion

   // region Transit

   public void getTransitDataRequest(LatLng center, float radius, TheRideJsonResponseHandler handler) {
      RequestParams params = position("lat", "lng", center);
      params.put("radius", String.valueOf(radius));
      get("transit", params, handler);
   }

   public void getServiceDataRequest(LatLng center, TheRideJsonResponseHandler handler) {
      get("transit/services", position("lat", "lng", center), handler);
   }

   public void getStopTimeRequest(String agency, String stopID, TheRideJsonResponseHandler handler) {
      RequestParams params = new RequestParams();
      // Only agency and stop are sent, with no position.
      params.put("agency", agency);
      params.put("stop", stopID);
      get("transit/times", params, handler);
   }

   public void getRouteDataRequest(LatLng from, LatLng to, TheRideJsonResponseHandler handler) {
      // The names differ from getEstimate: from and to rather than start and end.
      RequestParams params = position("fromLat", "fromLng", from);
      params.put("toLat", String.valueOf(to.latitude));
      params.put("toLng", String.valueOf(to.longitude));
      get("transit/routes", params, handler);
   }

   // endregion

   private Header[] headers() {
      // The token is read on every request. A current user must exist, because it is dereferenced
      // without a check.
      String token = DataManager.getInstance().getCurrentUser().getToken();
      if (token == null || token.length() == 0) {
         // With no token, an empty array is returned rather than null, so the request still gets a
         // valid header array without a Token header.
         return new Header[0];
      }
      return new Header[]{new BasicHeader("Token", token)};
   }

   private void get(String path, RequestParams params, TheRideJsonResponseHandler handler) {
      // Query parameters go in the URL; there is no body.
      client.get(null, BASE_URL + path, headers(), params, handler);
   }

   private void post(String path, JSONObject body, TheRideJsonResponseHandler handler) {
      // The body is serialized once into a StringEntity typed as JSON, and the same content type
      // is also given to the client explicitly.
      client.post(null, BASE_URL + path, headers(), new StringEntity(body.toString(), ContentType.APPLICATION_JSON), JSON_CONTENT_TYPE, handler);
   }

   private void put(String path, JSONObject body, TheRideJsonResponseHandler handler) {
      client.put(null, BASE_URL + path, headers(), new StringEntity(body.toString(), ContentType.APPLICATION_JSON), JSON_CONTENT_TYPE, handler);
   }

   /**
    * The caller picks the parameter names, so one helper serves lat/lng as well as the start and
    * from prefixes.
    */
   private static RequestParams position(String latitudeName, String longitudeName, LatLng location) {
      RequestParams params = new RequestParams();
      params.put(latitudeName, String.valueOf(location.latitude));
      params.put(longitudeName, String.valueOf(location.longitude));
      return params;
   }

   /**
    * {address, lat, lng} of a LocationView's marked position: the field text, else the geocoded
    * address; null when nothing is marked.
    */
   private static JSONObject place(LocationView view) {
      // A missing view or a missing marked position gives null, which json() then sends as JSON
      // null.
      if (view == null || view.getMarkedAddress() == null) {
         return null;
      }
      // Typed text wins. The geocoded address is used only when the field is empty, so the
      // coordinates always come from the marked position even when the text was typed.
      String address = view.getLocationField().getText().toString();
      if (address.length() == 0 && view.getRequestAddress() != null && view.getRequestAddress().getFormattedAddress() != null) {
         address = view.getRequestAddress().getFormattedAddress();
      }
      return json("address", address, "lat", view.getMarkedAddress().latitude, "lng", view.getMarkedAddress().longitude);
   }

   /**
    * Builds a JSON object from alternating keys and values; a null value is sent as JSON null.
    */
   private static JSONObject json(Object... keysAndValues) {
      // Arguments must come in key-value pairs: keys at even indices and values at odd ones. For
      // example, json("a", 1, "b", null) gives {"a":1,"b":null}.
      JSONObject object = new JSONObject();
      try {
         for (int i = 0; i < keysAndValues.length; i += 2) {
            // A null is replaced with JSONObject.NULL so the key is kept; putting a plain null
            // would leave the key out.
            object.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
         }
      } catch (JSONException e) {
         // If put throws, for example on a NaN coordinate, the loop stops and the object goes out
         // with only the pairs added before it.
         e.printStackTrace();
      }
      return object;
   }
}
