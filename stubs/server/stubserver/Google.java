// Part of the stand-in servers (see Server.java): Google's reverse geocoding, place autocomplete and place details,
// answered from the gazetteer in data/gazetteer.json. The API key is not checked.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A place's reference is "place-" and its index in the gazetteer.
 */
class Google {

   static Object handle(Server.Request request) throws Exception {
      if (!request.method.equals("GET")) {
         return null;
      }
      JSONArray gazetteer = Server.data("gazetteer.json");
      if (request.is("GET", "geocode/json")) {
         double[] position = position(request.query("latlng"));
         JSONArray results = new JSONArray();
         if (position != null && gazetteer.length() > 0) {
            // Only the single nearest gazetteer entry is returned, however far away it is, whereas
            // Google's reverse geocoding usually returns several results.
            results.put(place(gazetteer, byDistance(gazetteer, position).get(0)));
         }
         return new JSONObject().put("results", results).put("status", position == null ? "INVALID_REQUEST" : results.length() > 0 ? "OK" : "ZERO_RESULTS");
      } else if (request.is("GET", "place/autocomplete/json")) {
         String input = request.query("input").trim().toLowerCase();
         double[] position = position(request.query("location"));
         if (position == null && request.query("location").length() > 0) {
            return new JSONObject().put("predictions", new JSONArray()).put("status", "INVALID_REQUEST");
         }
         JSONArray predictions = new JSONArray();
         for (int index : byDistance(gazetteer, position == null ? new double[]{0, 0} : position)) {
            String address = gazetteer.getJSONObject(index).getString("address");
            if (input.length() > 0 && address.toLowerCase().contains(input)) {
               // Every address that contains the input is listed, nearest first and with no cap,
               // whereas Google returns at most five predictions. Entries here carry only
               // description, reference and place_id, without Google's terms, types or
               // matched_substrings.
               predictions.put(new JSONObject().put("description", address).put("reference", "place-" + index).put("place_id", "place-" + index));
            }
         }
         return new JSONObject().put("predictions", predictions).put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
      } else if (request.is("GET", "place/details/json")) {
         // Only the reference parameter is read, so a lookup that passes just place_id finds
         // nothing.
         String reference = request.query("reference");
         int index = -1;
         if (reference.startsWith("place-")) {
            try {
               index = Integer.parseInt(reference.substring(6));
            } catch (NumberFormatException e) {
               index = -1;
            }
         }
         if (index < 0 || index >= gazetteer.length()) {
            return new JSONObject().put("status", "NOT_FOUND");
         }
         JSONObject result = place(gazetteer, index);
         result.put("name", gazetteer.getJSONObject(index).getString("address").split(",")[0]);
         return new JSONObject().put("result", result).put("status", "OK");
      }
      return null;
   }

   /**
    * "lat,lng"; null when it is not.
    */
   private static double[] position(String text) {
      String[] parts = text.split(",");
      try {
         if (parts.length == 2) {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
         }
      } catch (NumberFormatException e) {
         return null;
      }
      return null;
   }

   /**
    * The gazetteer's indexes, nearest to the position first.
    */
   private static List<Integer> byDistance(final JSONArray gazetteer, final double[] position) {
      final double[] distances = new double[gazetteer.length()];
      List<Integer> indexes = new ArrayList<Integer>();
      for (int i = 0; i < gazetteer.length(); i++) {
         JSONObject entry = gazetteer.optJSONObject(i);
         distances[i] = Server.distance(position[0], position[1], entry.optDouble("lat"), entry.optDouble("lng"));
         indexes.add(i);
      }
      Collections.sort(indexes, new Comparator<Integer>() {
         @Override
         public int compare(Integer first, Integer second) {
            return Double.compare(distances[first], distances[second]);
         }
      });
      return indexes;
   }

   /**
    * A geocoding result: formatted_address, address_components (street_number when the address
    * starts with a digit, route, locality), geometry.location and place_id.
    */
   private static JSONObject place(JSONArray gazetteer, int index) throws Exception {
      JSONObject entry = gazetteer.getJSONObject(index);
      String address = entry.getString("address");
      String[] parts = address.split(",");
      String street = parts[0].trim();
      JSONArray components = new JSONArray();
      int space = street.indexOf(' ');
      if (space > 0 && Character.isDigit(street.charAt(0))) {
         components.put(component(street.substring(0, space), "street_number"));
         street = street.substring(space + 1);
      }
      components.put(component(street, "route"));
      if (parts.length > 1) {
         components.put(component(parts[parts.length - 1].trim(), "locality"));
      }
      return new JSONObject()
            .put("formatted_address", address)
            .put("address_components", components)
            .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", entry.getDouble("lat")).put("lng", entry.getDouble("lng"))))
            .put("place_id", "place-" + index);
   }

   private static JSONObject component(String name, String type) throws Exception {
      return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray().put(type));
   }
}
