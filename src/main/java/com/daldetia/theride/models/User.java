/*
 * Models the app user's profile, feature flags and account counters, built from the server's JSON
 * user object. The JSON constructor and updateUserWithJson read the same keys by the same rules.
 * The constructor starts from fresh defaults, while the update works on the existing values. After
 * an update the user is passed to DataManager's storeCurrentUser, so the stored copy is refreshed
 * on each server response.
 */
package com.daldetia.theride.models;

import com.daldetia.theride.global.DataManager;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
   private String token;
   /**
    * Count of unread messages, taken from the unread_messages key.
    */
   private int messages;
   private String pushToken;
   private String firstName;
   private String lastName;
   private String userID;
   private String phoneNumber;
   private String emailAddress;
   private boolean agreedToTerms;
   /**
    * These are feature toggles read from enableBikes, enableCar2Go and enableZipcar, and they stay
    * false until the server sets them.
    */
   private boolean bikes = false;
   /**
    * Has three states: "Y" or "N" when the server sent accepted, and null when it did not. This
    * lets an absent answer differ from false, while agreedToTerms can only be true or false.
    */
   private String accepted = null;
   private boolean cars2Go = false;
   private String country = "";
   private int credits = 0;
   /**
    * Never read from JSON. It starts at (0, 0) and changes only through setCurrentLocation.
    */
   private LatLng currentLocation;
   /**
    * Holds a day count as text, not a date. It is null when the server sent no expiry and empty
    * only before any JSON is read.
    */
   private String expiry = "";
   private boolean firstTime = true;
   private String password = "";
   private int promotions = 0;
   private boolean sendPush = false;
   private boolean zipCar = false;
   /**
    * Not filled by either JSON path. getUserHistory returns this same list, so callers that add to
    * it change this user's history.
    */
   private ArrayList<History> userHistory;
   private String language;
   private boolean dontShowPopUp = false;
   private boolean isVerified = false;

   /**
    * Sets defaults for a user not yet loaded from the server. The language is the device locale's
    * readable name, such as English, rather than a code.
    */
   public User() {
      this.token = "";
      this.pushToken = "";
      this.firstName = "";
      this.lastName = "";
      this.userID = "";
      this.phoneNumber = "";
      this.emailAddress = "";
      this.agreedToTerms = false;
      this.currentLocation = new LatLng(0, 0);
      this.userHistory = new ArrayList<History>();
      this.messages = 0;
      this.language = Locale.getDefault().getDisplayLanguage();
   }

   /**
    * Resets the same fields as the no-argument constructor before parsing, so keys missing from
    * jsonObject leave those defaults. A JSONException is printed and stops parsing at that key,
    * leaving later fields at their defaults.
    */
   public User(JSONObject jsonObject) {
      this.token = "";
      this.pushToken = "";
      this.firstName = "";
      this.lastName = "";
      this.userID = "";
      this.phoneNumber = "";
      this.emailAddress = "";
      this.agreedToTerms = false;
      this.currentLocation = new LatLng(0, 0);
      this.userHistory = new ArrayList<History>();
      this.messages = 0;
      this.language = Locale.getDefault().getDisplayLanguage();

      try {
         if (!jsonObject.isNull("id")) {
            this.userID = jsonObject.getString("id");
         }

         if (!jsonObject.isNull("accepted")) {
            // accepted is read twice with getBoolean, once for the Y/N text and once for the flag,
            // so the two always agree.
            this.accepted = jsonObject.getBoolean("accepted") ? "Y" : "N";
            this.agreedToTerms = jsonObject.getBoolean("accepted");
         } else {
            this.accepted = null;
         }

         if (!jsonObject.isNull("token")) {
            this.token = jsonObject.getString("token");
         }

         if (!jsonObject.isNull("isVerified")) {
            this.isVerified = jsonObject.getBoolean("isVerified");
         }

         if (!jsonObject.isNull("firstName")) {
            this.firstName = jsonObject.getString("firstName");
         }

         if (!jsonObject.isNull("lastName")) {
            this.lastName = jsonObject.getString("lastName");
         }

         if (!jsonObject.isNull("number")) {
            this.phoneNumber = jsonObject.getString("number");
         }

         if (!jsonObject.isNull("email")) {
            this.emailAddress = jsonObject.getString("email");
         }

         // -1 marks that the server gave no credit figure, which keeps it apart from a real
         // balance of 0.
         if (!jsonObject.isNull("credits")) {
            this.credits = jsonObject.getInt("credits");
         } else {
            this.credits = -1;
         }

         // expiry is a seconds timestamp sent as a string and converted to a whole-day distance
         // from now. The difference is absolute, integer-divided by 86,400,000 ms, and then 1 is
         // added. For example, 36 hours away gives 129,600,000 / 86,400,000 = 1, plus 1 = 2, and a
         // timestamp 36 hours in the past also gives 2. A non-numeric string throws
         // NumberFormatException, which the JSONException catch does not handle.
         if (!jsonObject.isNull("expiry")) {
            String tempExpiry = jsonObject.getString("expiry");
            Date tempDate = new Date(Long.parseLong(tempExpiry) * 1000);
            Calendar today = Calendar.getInstance();
            Calendar thatDay = Calendar.getInstance();
            thatDay.setTime(tempDate);
            int days = (int) ((Math.abs(today.getTimeInMillis()
                  - thatDay.getTimeInMillis())) / (1000 * 60 * 60 * 24)) + 1;
            this.expiry = String.valueOf(days);
         } else {
            this.expiry = null;
         }

         if (!jsonObject.isNull("unread_messages")) {
            this.messages = jsonObject.getInt("unread_messages");
         }

         if (!jsonObject.isNull("promotions")) {
            this.promotions = jsonObject.getInt("promotions");
         }

         if (!jsonObject.isNull("enableZipcar")) {
            this.zipCar = jsonObject.getBoolean("enableZipcar");
         }

         if (!jsonObject.isNull("enableBikes")) {
            this.bikes = jsonObject.getBoolean("enableBikes");
         }

         if (!jsonObject.isNull("enableCar2Go")) {
            this.cars2Go = jsonObject.getBoolean("enableCar2Go");
         }

         if (!jsonObject.isNull("enableNotifications")) {
            this.sendPush = jsonObject.getBoolean("enableNotifications");
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   /**
    * Merges a fresh server response into this user without resetting fields first, so absent keys
    * keep their old values. The exceptions are accepted and expiry, which become null, and
    * credits, which becomes -1.
    */
   public void updateUserWithJson(JSONObject jsonObject) {
      try {
         if (!jsonObject.isNull("id")) {
            this.userID = jsonObject.getString("id");
         }

         if (!jsonObject.isNull("accepted")) {
            this.accepted = jsonObject.getBoolean("accepted") ? "Y" : "N";
            this.agreedToTerms = jsonObject.getBoolean("accepted");
         } else {
            // An update without accepted clears the Y/N state but leaves agreedToTerms at its
            // earlier value.
            this.accepted = null;
         }

         if (!jsonObject.isNull("isVerified")) {
            this.isVerified = jsonObject.getBoolean("isVerified");
         }

         if (!jsonObject.isNull("token")) {
            this.token = jsonObject.getString("token");
         }

         if (!jsonObject.isNull("firstName")) {
            this.firstName = jsonObject.getString("firstName");
         }

         if (!jsonObject.isNull("lastName")) {
            this.lastName = jsonObject.getString("lastName");
         }

         if (!jsonObject.isNull("number")) {
            this.phoneNumber = jsonObject.getString("number");
         }

         if (!jsonObject.isNull("email")) {
            this.emailAddress = jsonObject.getString("email");
         }

         if (!jsonObject.isNull("credits")) {
            this.credits = jsonObject.getInt("credits");
         } else {
            this.credits = -1;
         }

         // Uses the same day-count rule as the constructor. The count is fixed when this runs and
         // is not recomputed until the next update.
         if (!jsonObject.isNull("expiry")) {
            String tempExpiry = jsonObject.getString("expiry");
            Date tempDate = new Date(Long.parseLong(tempExpiry) * 1000);
            Calendar today = Calendar.getInstance();
            Calendar thatDay = Calendar.getInstance();
            thatDay.setTime(tempDate);
            int days = (int) ((Math.abs(today.getTimeInMillis()
                  - thatDay.getTimeInMillis())) / (1000 * 60 * 60 * 24)) + 1;
            this.expiry = String.valueOf(days);
         } else {
            this.expiry = null;
         }

         if (!jsonObject.isNull("unread_messages")) {
            this.messages = jsonObject.getInt("unread_messages");
         }

         if (!jsonObject.isNull("promotions")) {
            this.promotions = jsonObject.getInt("promotions");
         }

         if (!jsonObject.isNull("enableZipcar")) {
            this.zipCar = jsonObject.getBoolean("enableZipcar");
         }

         if (!jsonObject.isNull("enableBikes")) {
            this.bikes = jsonObject.getBoolean("enableBikes");
         }

         if (!jsonObject.isNull("enableCar2Go")) {
            this.cars2Go = jsonObject.getBoolean("enableCar2Go");
         }

         if (!jsonObject.isNull("enableNotifications")) {
            this.sendPush = jsonObject.getBoolean("enableNotifications");
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
      // Runs after the try block, so the user is stored even when parsing stopped early on a
      // JSONException.
      DataManager.getInstance().storeCurrentUser();
   }

   public String getToken() {
      return token;
   }

   public void setToken(String token) {
      this.token = token;
   }

   public int getMessages() {
      return messages;
   }

   public void setMessages(int messages) {
      this.messages = messages;
   }

   public String getPushToken() {
      return pushToken;
   }

   public void setPushToken(String pushToken) {
      this.pushToken = pushToken;
   }

   public String getFirstName() {
      return firstName;
   }

   public void setFirstName(String firstName) {
      this.firstName = firstName;
   }

   public String getLastName() {
      return lastName;
   }

   public void setLastName(String lastName) {
      this.lastName = lastName;
   }

   public String getUserID() {
      return userID;
   }

   public void setUserID(String userID) {
      this.userID = userID;
   }

   public String getPhoneNumber() {
      return phoneNumber;
   }

   public void setPhoneNumber(String phoneNumber) {
      this.phoneNumber = phoneNumber;
   }

   public String getEmailAddress() {
      return emailAddress;
   }

   public void setEmailAddress(String emailAddress) {
      this.emailAddress = emailAddress;
   }

   public boolean isAgreedToTerms() {
      return agreedToTerms;
   }

   public void setAgreedToTerms(boolean agreedToTerms) {
      this.agreedToTerms = agreedToTerms;
   }

   public boolean isCars2Go() {
      return cars2Go;
   }

   public void setCars2Go(boolean cars2Go) {
      this.cars2Go = cars2Go;
   }

   public String getCountry() {
      return country;
   }

   public void setCountry(String country) {
      this.country = country;
   }

   public int getCredits() {
      return credits;
   }

   public void setCredits(int credits) {
      this.credits = credits;
   }

   public LatLng getCurrentLocation() {
      return currentLocation;
   }

   public void setCurrentLocation(LatLng currentLocation) {
      this.currentLocation = currentLocation;
   }

   public String getExpiry() {
      return expiry;
   }

   public void setExpiry(String expiry) {
      this.expiry = expiry;
   }

   public boolean isFirstTime() {
      return firstTime;
   }

   public void setFirstTime(boolean firstTime) {
      this.firstTime = firstTime;
   }

   public String getPassword() {
      return password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public int getPromotions() {
      return promotions;
   }

   public void setPromotions(int promotions) {
      this.promotions = promotions;
   }

   public boolean isSendPush() {
      return sendPush;
   }

   public void setSendPush(boolean sendPush) {
      this.sendPush = sendPush;
   }

   public boolean isZipCar() {
      return zipCar;
   }

   public void setZipCar(boolean zipCar) {
      this.zipCar = zipCar;
   }

   public ArrayList<History> getUserHistory() {
      return userHistory;
   }

   public void setUserHistory(ArrayList<History> userHistory) {
      this.userHistory = userHistory;
   }

   public String getLanguage() {
      return language;
   }

   public void setLanguage(String language) {
      this.language = language;
   }

   /**
    * True here means the pop-up should not be shown.
    */
   public void setDontShowPopUp(boolean dontShowPopUp) {
      this.dontShowPopUp = dontShowPopUp;
   }

   public boolean getDontShowPopUp() {
      return this.dontShowPopUp;
   }

   public String getAccepted() {
      return accepted;
   }

   /**
    * Changed only by the JSON paths, since there is no setter.
    */
   public boolean isVerified() {
      return isVerified;
   }

   public boolean isBikes() {
      return bikes;
   }

   public void setBikes(boolean bikes) {
      this.bikes = bikes;
   }
}
