// Part of the stand-in backend (see Server.java): one user account and all the server keeps for it.
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new account is on a 30-day free trial with no credits (-1). While the trial runs, the user
 * JSON carries its end as "expiry"; credits added meanwhile (promo codes, rewards) count from 0.
 * Once it has ended, "expiry" is left out and the credits are at least 0.
 */
class Account {
   static final long TRIAL_SECONDS = 30L * 24 * 60 * 60;

   final String id;
   final String verificationCode;
   final long trialEnd;
   String firstName;
   String lastName;
   String number;
   String email;
   String password;
   String pushToken;
   String language;
   boolean newsletter;
   double latitude;
   double longitude;
   boolean verified;
   /** The payment terms answer; null until the user gives one. */
   Boolean accepted;
   int credits = -1;
   boolean enableNotifications = true;
   boolean enableZipcar;
   boolean enableBikes;
   boolean enableCar2Go;
   /** Codes of the promotions redeemed, in order. */
   final List<String> promotions = new ArrayList<String>();
   /** {id,title,date,message,read}, oldest first. */
   final List<JSONObject> messages = new ArrayList<JSONObject>();
   /** The user's completed rides as the history call sends them: {id,credit,charge,distance,duration,fleet,pickup,dropoff,createdAt,path}. */
   final List<JSONObject> history = new ArrayList<JSONObject>();
   /** {bookingId,comment,date} */
   final List<JSONObject> disputes = new ArrayList<JSONObject>();
   /** Ids of the notifications whose page this user has fetched. */
   final Set<String> seenNotifications = new HashSet<String>();

   Account(String id, String verificationCode, long created) {
      this.id = id;
      this.verificationCode = verificationCode;
      this.trialEnd = created + TRIAL_SECONDS;
   }

   boolean onTrial() {
      return Server.now() < trialEnd;
   }

   /**
    * Returns the credits after adding.
    */
   int addCredits(int amount) {
      credits = Math.max(credits, 0) + amount;
      return credits;
   }

   int unreadMessages() {
      int unread = 0;
      for (JSONObject message : messages) {
         if (!message.optBoolean("read")) {
            unread++;
         }
      }
      return unread;
   }

   /**
    * The user JSON without the token.
    */
   JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject()
            .put("id", id)
            .put("isVerified", verified)
            .put("firstName", firstName)
            .put("lastName", lastName)
            .put("number", number)
            .put("email", email)
            .put("credits", onTrial() ? credits : Math.max(credits, 0))
            .put("unread_messages", unreadMessages())
            .put("promotions", promotions.size())
            .put("enableNotifications", enableNotifications)
            .put("enableZipcar", enableZipcar)
            .put("enableBikes", enableBikes)
            .put("enableCar2Go", enableCar2Go);
      if (accepted != null) {
         json.put("accepted", accepted.booleanValue());
      }
      if (onTrial()) {
         json.put("expiry", trialEnd);
      }
      return json;
   }
}
