// Part of the stand-in backend (see Server.java): promo codes (the table in data/promotions.json) and social rewards.
package stubserver;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.json.JSONArray;
import org.json.JSONObject;

class Rewards {

   static Object handle(Server.Request request) throws Exception {
      if (request.is("GET", "promotions")) {
         Account account = Accounts.user(request);
         JSONArray redeemed = new JSONArray();
         for (String code : account.promotions) {
            redeemed.put(promotionJson(promotion(code)));
         }
         return redeemed;
      } else if (request.is("POST", "promotions/redeem")) {
         return redeem(Accounts.user(request), request.body.optString("code").trim());
      } else if (request.is("POST", "rewards/social")) {
         Account account = Accounts.user(request);
         String type = request.body.optString("type");
         if (!type.equals("facebook") && !type.equals("twitter") && !type.equals("email") && !type.equals("sms")) {
            throw new Server.Failure(400, "invalid_reward_type");
         }
         return new JSONObject().put("credit", 1).put("credits", account.addCredits(1));
      }
      return null;
   }

   /**
    * The promotion with this code (case ignored), or null.
    */
   private static JSONObject promotion(String code) throws Exception {
      JSONArray promotions = Server.data("promotions.json");
      for (int i = 0; i < promotions.length(); i++) {
         if (promotions.getJSONObject(i).getString("code").equalsIgnoreCase(code)) {
            return promotions.getJSONObject(i);
         }
      }
      return null;
   }

   /**
    * A promotion runs from the start of its start date to the end of its end date (UTC).
    */
   private static JSONObject redeem(Account account, String code) throws Exception {
      JSONObject promotion = promotion(code);
      if (promotion == null) {
         throw new Server.Failure(400, "invalid_promo_code");
      }
      if (Server.now() < startOf(promotion.getString("start")) || Server.now() >= startOf(promotion.getString("end")) + 24 * 60 * 60) {
         throw new Server.Failure(400, "expired_promo_code");
      }
      if (account.promotions.contains(promotion.getString("code"))) {
         throw new Server.Failure(400, "promo_code_already_used");
      }
      account.promotions.add(promotion.getString("code"));
      int credits = account.addCredits(promotion.getInt("credits"));
      return new JSONObject().put("credit", promotion.getInt("credits")).put("credits", credits);
   }

   private static JSONObject promotionJson(JSONObject promotion) throws Exception {
      return new JSONObject()
            .put("id", promotion.getString("id"))
            .put("name", promotion.getString("name"))
            .put("code", promotion.getString("code"))
            .put("startDate", startOf(promotion.getString("start")))
            .put("endDate", startOf(promotion.getString("end")) + 24 * 60 * 60 - 1)
            .put("creditAmount", promotion.getInt("credits"))
            .put("img", promotion.optString("img"));
   }

   private static long startOf(String date) {
      return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
   }
}
