// Part of the stand-in backend (see Server.java): accounts, tokens, the SMS and e-mail "gateways" (printed on
// stdout), terms, settings, messages, ride history and disputes.
package stubserver;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Accounts {
   static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
   static final Map<String, Account> tokens = new HashMap<String, Account>();
   private static final SecureRandom random = new SecureRandom();
   private static int nextAccount = 1;
   private static int nextMessage = 1;

   static Object handle(Server.Request request) throws Exception {
      if (request.is("POST", "users")) {
         return signUp(request);
      } else if (request.is("POST", "users/login")) {
         return login(request);
      } else if (request.is("POST", "users/sms")) {
         return resendSms(request);
      } else if (request.is("GET", "users/*/verify")) {
         return verify(request);
      } else if (request.is("POST", "users/password/reset")) {
         return resetPassword(request);
      } else if (request.is("POST", "users/logout")) {
         user(request);
         tokens.remove(request.token);
         return new JSONObject();
      } else if (request.is("GET", "users/me")) {
         return user(request).toJson().put("token", request.token);
      } else if (request.is("PUT", "users/me")) {
         return updateUser(request);
      } else if (request.is("PUT", "users/me/terms")) {
         Account account = user(request);
         account.accepted = request.body.getBoolean("accepted");
         return account.toJson();
      } else if (request.is("PUT", "users/me/settings")) {
         Account account = user(request);
         account.enableNotifications = request.body.optBoolean("enableNotifications", account.enableNotifications);
         account.enableZipcar = request.body.optBoolean("enableZipcar", account.enableZipcar);
         account.enableBikes = request.body.optBoolean("enableBikes", account.enableBikes);
         account.enableCar2Go = request.body.optBoolean("enableCar2Go", account.enableCar2Go);
         return account.toJson();
      } else if (request.is("GET", "messages")) {
         Account account = user(request);
         return new JSONObject().put("messages", new JSONArray(account.messages)).put("count", account.messages.size())
               .put("unread", account.unreadMessages());
      } else if (request.is("GET", "messages/*")) {
         JSONObject message = message(request, false);
         return message.put("read", true);
      } else if (request.is("DELETE", "messages/*")) {
         message(request, true);
         return new JSONObject();
      } else if (request.is("GET", "bookings/history")) {
         Account account = user(request);
         Bookings.settle();
         return new JSONArray(account.history);
      } else if (request.is("POST", "bookings/dispute")) {
         Account account = user(request);
         String comment = request.body.optString("comment").trim();
         if (comment.length() == 0) {
            throw new Server.Failure(400, "empty_comment");
         }
         account.disputes.add(new JSONObject().put("bookingId", request.body.opt("bookingId")).put("comment", comment).put("date", Server.now()));
         return new JSONObject();
      }
      return null;
   }

   /**
    * The account of the request's Token header; 401 invalid_token without a valid one.
    */
   static Account user(Server.Request request) throws Server.Failure {
      Account account = request.token == null ? null : tokens.get(request.token);
      if (account == null) {
         throw new Server.Failure(401, "invalid_token");
      }
      return account;
   }

   private static Account byEmail(String email) {
      for (Account account : accounts.values()) {
         if (account.email.equalsIgnoreCase(email.trim())) {
            return account;
         }
      }
      return null;
   }

   private static JSONObject signUp(Server.Request request) throws Exception {
      JSONObject body = request.body;
      String email = body.optString("email").trim();
      if (email.length() == 0 || body.optString("password").length() == 0) {
         throw new Server.Failure(400, "missing_fields");
      }
      if (byEmail(email) != null) {
         throw new Server.Failure(409, "email_already_registered");
      }
      Account account = new Account("u" + nextAccount++, String.valueOf(100000 + random.nextInt(900000)), Server.now());
      account.firstName = body.optString("firstName").trim();
      account.lastName = body.optString("lastName").trim();
      account.number = body.optString("number").trim();
      account.email = email;
      account.password = body.optString("password");
      account.newsletter = body.optBoolean("newsletter");
      account.pushToken = body.optString("pushToken");
      account.language = body.optString("language");
      account.latitude = body.optDouble("lat", 0);
      account.longitude = body.optDouble("lng", 0);
      JSONArray welcome = Server.data("welcome-messages.json");
      for (int i = 0; i < welcome.length(); i++) {
         account.messages.add(new JSONObject().put("id", "m" + nextMessage++).put("title", welcome.getJSONObject(i).getString("title"))
               .put("date", Server.now()).put("message", welcome.getJSONObject(i).getString("message")).put("read", false));
      }
      accounts.put(account.id, account);
      sendSms(account);
      return new JSONObject().put("id", account.id);
   }

   private static void sendSms(Account account) {
      System.out.println("SMS to " + account.number + ": your code is " + account.verificationCode + ", or open "
            + Server.API_BASE + "users/" + account.id + "/verify?code=" + account.verificationCode);
   }

   /**
    * Sent before the first login too, so without a valid token the account is the one with the
    * body's id and email. The number given becomes the account's number.
    */
   private static JSONObject resendSms(Server.Request request) throws Exception {
      Account account = request.token == null ? null : tokens.get(request.token);
      if (account == null) {
         account = accounts.get(request.body.optString("id"));
         if (account == null || !account.email.equalsIgnoreCase(request.body.optString("email").trim())) {
            throw new Server.Failure(404, "unknown_user");
         }
      }
      if (request.body.optString("number").trim().length() > 0) {
         account.number = request.body.optString("number").trim();
      }
      sendSms(account);
      return new JSONObject();
   }

   private static String verify(Server.Request request) throws Server.Failure {
      Account account = accounts.get(request.path[1]);
      if (account == null || !account.verificationCode.equals(request.query("code"))) {
         throw new Server.Failure(400, "invalid_code");
      }
      account.verified = true;
      return "<html><body><h1>Verified</h1><p>Your phone number is confirmed. You can go back to the app.</p></body></html>";
   }

   /**
    * Known email, right password, verified: a fresh token (earlier ones stay valid until their
    * logout).
    */
   private static JSONObject login(Server.Request request) throws Exception {
      Account account = byEmail(request.body.optString("email"));
      if (account == null || !account.password.equals(request.body.optString("password"))) {
         throw new Server.Failure(401, "invalid_credentials");
      }
      if (!account.verified) {
         throw new Server.Failure(403, "not_verified");
      }
      account.pushToken = request.body.optString("pushToken", account.pushToken);
      account.language = request.body.optString("language", account.language);
      account.latitude = request.body.optDouble("lat", account.latitude);
      account.longitude = request.body.optDouble("lng", account.longitude);
      String token = new BigInteger(130, random).toString(32);
      tokens.put(token, account);
      return account.toJson().put("token", token);
   }

   /**
    * The e-mail gateway prints the new password it would send.
    */
   private static JSONObject resetPassword(Server.Request request) throws Server.Failure {
      Account account = byEmail(request.body.optString("email"));
      if (account == null) {
         throw new Server.Failure(404, "unknown_email");
      }
      account.password = Integer.toString(100000000 + random.nextInt(900000000), 36);
      System.out.println("Email to " + account.email + ": your password was reset; your new password is " + account.password);
      return new JSONObject();
   }

   private static JSONObject updateUser(Server.Request request) throws Exception {
      Account account = user(request);
      JSONObject body = request.body;
      String email = body.optString("email", account.email).trim();
      Account owner = byEmail(email);
      if (email.length() == 0) {
         throw new Server.Failure(400, "missing_fields");
      }
      if (owner != null && owner != account) {
         throw new Server.Failure(409, "email_already_registered");
      }
      account.email = email;
      account.firstName = body.optString("firstName", account.firstName).trim();
      account.lastName = body.optString("lastName", account.lastName).trim();
      account.number = body.optString("number", account.number).trim();
      if (body.optString("password").length() > 0) {
         account.password = body.optString("password");
      }
      return account.toJson();
   }

   /**
    * The request user's message of the path's id, removed when asked; 404 unknown_message.
    */
   private static JSONObject message(Server.Request request, boolean remove) throws Server.Failure {
      Iterator<JSONObject> messages = user(request).messages.iterator();
      while (messages.hasNext()) {
         JSONObject message = messages.next();
         if (message.optString("id").equals(request.path[1])) {
            if (remove) {
               messages.remove();
            }
            return message;
         }
      }
      throw new Server.Failure(404, "unknown_message");
   }
}
