/*
 * Holds one promotion code as parsed from a JSON object: identifier, display name, code text,
 * start and end dates as raw strings, a credit amount and an image value. Only the name and
 * identifier have setters; the other fields are set only by the JSON constructor.
 */
package com.daldetia.theride.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCode {
   private String promoCodeID = "";
   private String promoCodeName = "";
   private String code = "";
   /**
    * Stored as received, with no date parsing, so any date handling is up to callers.
    */
   private String startDate = "";
   private String endDate = "";
   private int creditAmount = 0;
   private String image = "";

   public PromoCode() {
   }

   /**
    * Missing or null keys keep the empty-string or zero defaults. A JSONException, for example a
    * non-integer creditAmount, is printed and stops parsing, so later keys such as img keep their
    * defaults.
    */
   public PromoCode(JSONObject jsonObject) {
      try {
         if (!jsonObject.isNull("id")) {
            this.promoCodeID = jsonObject.getString("id");
         }
         if (!jsonObject.isNull("name")) {
            this.promoCodeName = jsonObject.getString("name");
         }

         if (!jsonObject.isNull("code")) {
            this.code = jsonObject.getString("code");
         }

         if (!jsonObject.isNull("startDate")) {
            this.startDate = jsonObject.getString("startDate");
         }

         if (!jsonObject.isNull("endDate")) {
            this.endDate = jsonObject.getString("endDate");
         }

         if (!jsonObject.isNull("creditAmount")) {
            this.creditAmount = jsonObject.getInt("creditAmount");
         }

         if (!jsonObject.isNull("img")) {
            this.image = jsonObject.getString("img");
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   public String getPromoCodeName() {
      return promoCodeName;
   }

   public void setPromoCodeName(String promoCodeName) {
      this.promoCodeName = promoCodeName;
   }

   public String getPromoCodeID() {
      return promoCodeID;
   }

   public void setPromoCodeID(String promoCodeID) {
      this.promoCodeID = promoCodeID;
   }

   public String getCode() {
      return code;
   }

   public String getStartDate() {
      return startDate;
   }

   public String getEndDate() {
      return endDate;
   }

   public int getCreditAmount() {
      return creditAmount;
   }

   public String getImage() {
      return image;
   }
}
