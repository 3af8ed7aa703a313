/*
 * Holds one inbox message built from a server JSON object. Every field starts as an empty string
 * or false and is only ever replaced by a non-null value, so the getters never return null. The
 * fields are set only by the constructor, so a Message does not change after it is built.
 */
package com.daldetia.theride.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Message {
   private String messageID = "";
   private String messageTitle = "";
   private String messageDate = "";
   private String message = "";
   private boolean read = false;

   /**
    * Any JSONException ends parsing early and leaves later fields at their defaults. A numeric
    * "date" is taken as epoch seconds and formatted for display; any other date is kept as given.
    */
   public Message(JSONObject jsonObject) {
      // The fields are read in this order, and an exception stops the reading, so only fields
      // after the failing one keep their defaults.
      try {
         // isNull is true both for a missing key and for a JSON null, so both cases keep the
         // default.
         if (!jsonObject.isNull("id")) {
            this.messageID = jsonObject.getString("id");
         }

         if (!jsonObject.isNull("title")) {
            this.messageTitle = jsonObject.getString("title");
         }

         if (!jsonObject.isNull("date")) {
            Object date = jsonObject.get("date");
            if (date instanceof Number) {
               // The pattern is formatted in the device's default locale and time zone.
               SimpleDateFormat sdf = new SimpleDateFormat("MMMM d @ h:mm a");
               // Seconds become milliseconds: 3600 becomes 3,600,000 ms, one hour after the epoch.
               // A fractional value is truncated by longValue().
               this.messageDate = sdf.format(new Date(((Number) date).longValue() * 1000));
            } else {
               this.messageDate = date.toString();
            }
         }

         if (!jsonObject.isNull("message")) {
            this.message = jsonObject.getString("message");
         }

         if (!jsonObject.isNull("read")) {
            // getBoolean accepts true or false, or the strings "true" and "false". Any other value
            // throws, and because "read" is parsed last, only this field is lost.
            this.read = jsonObject.getBoolean("read");
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   public String getMessageID() {
      return messageID;
   }

   public String getMessageTitle() {
      return messageTitle;
   }

   public String getMessageDate() {
      return messageDate;
   }

   public String getMessage() {
      return message;
   }

   public boolean isRead() {
      return read;
   }
}
