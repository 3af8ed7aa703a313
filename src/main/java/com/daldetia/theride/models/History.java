/*
 * Represents one past or scheduled trip booking, filled from a JSON object. Every field starts at
 * a non-null default, so missing keys leave usable values. Server timestamps arrive in seconds and
 * are turned into Date objects. The creation date drives the natural ordering through compareTo,
 * so sorting a list of these puts the oldest trips first. The class is Serializable, so its fields
 * and serialVersionUID must stay compatible with any instances already serialized.
 */
package com.daldetia.theride.models;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History implements Serializable, Comparable<History> {
   /**
    * Changing this value makes instances serialized under the old value fail to deserialize.
    */
   private static final long serialVersionUID = 1L;
   /**
    * Defaults to the moment of construction, so an entry without createdAt sorts as if it were
    * created when it was parsed.
    */
   private Date historyDate = new Date();
   private int credits = 0;
   private int charge = 0;
   private boolean disputed = false;
   private ArrayList<LatLng> tripPologon = new ArrayList<LatLng>();
   private String bookingID = "";
   private String duration = "";
   private String distance = "";
   private String fleetID = "";
   private String fleetName = "";
   private String fleetPhoneNumber = "";
   private String pickUpAddress = "";
   private String desintationAddress = "";
   private boolean isScheduled = false;
   private Date scheduledDate = new Date();

   public History() {
   }

   /**
    * Each key is optional, and null or absent keys keep the defaults above. Any JSONException,
    * such as a value of the wrong type, is printed and ends parsing. The fields read so far stay
    * set and the rest keep their defaults.
    */
   public History(JSONObject jsonObject) {
      try {
         if (!jsonObject.isNull("id")) {
            this.bookingID = jsonObject.getString("id");
         }
         if (!jsonObject.isNull("credit")) {
            this.credits = jsonObject.getInt("credit");
         }
         if (!jsonObject.isNull("charge")) {
            this.charge = jsonObject.getInt("charge");
         }
         if (!jsonObject.isNull("distance")) {
            this.distance = jsonObject.getString("distance");
         }
         if (!jsonObject.isNull("duration")) {
            this.duration = jsonObject.getString("duration");
         }

         // Fleet details are nested one level down. A fleet object without name or telephone keeps
         // those fields empty.
         if (!jsonObject.isNull("fleet")) {
            JSONObject fleetObj = jsonObject.getJSONObject("fleet");
            if (!fleetObj.isNull("name")) {
               this.fleetName = fleetObj.getString("name");
            }
            if (!fleetObj.isNull("telephone")) {
               this.fleetPhoneNumber = fleetObj.getString("telephone");
            }
         }

         if (!jsonObject.isNull("pickup")) {
            this.pickUpAddress = jsonObject.getString("pickup");
         }
         if (!jsonObject.isNull("dropoff")) {
            this.desintationAddress = jsonObject.getString("dropoff");
         }
         // Only the presence of scheduleTime makes the trip scheduled. Its seconds are multiplied
         // by 1000 because Date takes milliseconds, so 1500 becomes 1,500,000 ms.
         if (!jsonObject.isNull("scheduleTime")) {
            long scheduledTime = jsonObject.getLong("scheduleTime");
            this.scheduledDate = new Date(scheduledTime * 1000);
            this.isScheduled = true;
         }

         // Uses the same seconds-to-milliseconds conversion as scheduleTime. The multiplication is
         // done in long, so large timestamps do not overflow int.
         if (!jsonObject.isNull("createdAt")) {
            long createdAt = jsonObject.getLong("createdAt");
            this.historyDate = new Date(createdAt * 1000);
         }

         if (!jsonObject.isNull("path")) {
            JSONArray path = jsonObject.getJSONArray("path");
            for (int i = 0; i < path.length(); i++) {

            }
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   public String getBookingID() {
      return bookingID;
   }

   public void setBookingID(String bookingID) {
      this.bookingID = bookingID;
   }

   public Date getHistoryDate() {
      return historyDate;
   }

   public void setHistoryDate(Date historyDate) {
      this.historyDate = historyDate;
   }

   public int getCredits() {
      return credits;
   }

   public void setCredits(int credits) {
      this.credits = credits;
   }

   public int getCharge() {
      return charge;
   }

   public void setCharge(int charge) {
      this.charge = charge;
   }

   public boolean isDisputed() {
      return disputed;
   }

   public void setDisputed(boolean disputed) {
      this.disputed = disputed;
   }

   public ArrayList<LatLng> getTripPologon() {
      return tripPologon;
   }

   public void setTripPologon(ArrayList<LatLng> tripPologon) {
      this.tripPologon = tripPologon;
   }

   public String getDistance() {
      return distance;
   }

   public void setDistance(String distance) {
      this.distance = distance;
   }

   public String getDuration() {
      return duration;
   }

   public void setDuration(String duration) {
      this.duration = duration;
   }

   public String getFleetName() {
      return fleetName;
   }

   public void setFleetName(String fleetName) {
      this.fleetName = fleetName;
   }

   public String getFleetPhoneNumber() {
      return fleetPhoneNumber;
   }

   public void setFleetPhoneNumber(String fleetPhoneNumber) {
      this.fleetPhoneNumber = fleetPhoneNumber;
   }

   public String getFleetID() {
      return fleetID;
   }

   public void setFleetID(String fleetID) {
      this.fleetID = fleetID;
   }

   public String getPickUpAddress() {
      return pickUpAddress;
   }

   public void setPickUpAddress(String pickUpAddress) {
      this.pickUpAddress = pickUpAddress;
   }

   public String getDesintationAddress() {
      return desintationAddress;
   }

   public void setDesintationAddress(String desintationAddress) {
      this.desintationAddress = desintationAddress;
   }

   public boolean isScheduled() {
      return isScheduled;
   }

   public Date getScheduledDate() {
      return scheduledDate;
   }

   /**
    * Orders ascending by historyDate: a trip created earlier returns a negative value against a
    * later one, and equal dates return 0.
    */
   @Override
   public int compareTo(History another) {
      return this.getHistoryDate().compareTo(another.getHistoryDate());
   }
}
