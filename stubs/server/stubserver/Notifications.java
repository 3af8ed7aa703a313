// Part of the stand-in backend (see Server.java): the in-app notifications of data/notifications.json and their pages.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A notification is listed for a user near its position (within its radius, in metres) until the
 * user has fetched its page.
 */
class Notifications {

   static Object handle(Server.Request request) throws Exception {
      if (request.is("GET", "notifications")) {
         Account account = Accounts.user(request);
         double latitude = request.number("lat");
         double longitude = request.number("lng");
         JSONArray notifications = Server.data("notifications.json");
         JSONArray list = new JSONArray();
         for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.getJSONObject(i);
            if (notification.getString("type").equals(request.query("type"))
                  && !account.seenNotifications.contains(notification.getString("id"))
                  && Server.distance(latitude, longitude, notification.getDouble("lat"), notification.getDouble("lng")) <= notification.getDouble("radius")) {
               list.put(new JSONObject().put("id", notification.getString("id")).put("title", notification.getJSONObject("title")));
            }
         }
         return list;
      } else if (request.is("GET", "notifications/*")) {
         Account account = Accounts.user(request);
         JSONArray notifications = Server.data("notifications.json");
         for (int i = 0; i < notifications.length(); i++) {
            if (notifications.getJSONObject(i).getString("id").equals(request.path[1])) {
               account.seenNotifications.add(request.path[1]);
               return notifications.getJSONObject(i).getString("html");
            }
         }
         throw new Server.Failure(404, "unknown_notification");
      }
      return null;
   }
}
