// Part of the stand-in backend (see Server.java): the taxis, cab stands and dispatch numbers of the areas in
// data/fleets.json with their map icons, estimates, and taxi bookings that move from status to status as time passes.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An area (a city: centre and radius in metres) has fleets whose taxis start at the positions
 * given, cab stands, cab and payment types, fares and a dispatch number; where it has no digital
 * dispatch its taxis can only be called. A ride booked now reserves the nearest free taxi (of the
 * cab type asked for) within PICKUP_RADIUS of its pickup; from then on it moves one status every
 * stubserver.rideStep seconds (default 8, as set when the taxi is reserved): waiting, assigned (the driver comes from the taxi's
 * position to the pickup), arrived, pickedup, enroute (from the pickup to the drop-off) and
 * completed. A ride booked for later is "scheduled" until its pickup time and then reserves the
 * nearest free taxi of its area. A completed ride goes into the user's history and leaves its taxi
 * at the drop-off.
 */
class Bookings {
   static final double PICKUP_RADIUS = 3000;
   /** Road distance over straight-line distance. */
   static final double DETOUR = 1.3;
   /** In km/h. */
   static final double TAXI_SPEED = 30;
   static final double TRANSIT_SPEED = 18;
   /** Minutes of walking and waiting in a transit trip. */
   static final double TRANSIT_WAIT = 10;
   static final String[] STATUSES = {"waiting", "assigned", "arrived", "pickedup", "enroute", "completed"};

   static final Map<String, Ride> rides = new LinkedHashMap<String, Ride>();
   /** Where taxis are after a ride left them at its drop-off, by fleet id + "/" + vehicle number. */
   static final Map<String, double[]> taxiPositions = new HashMap<String, double[]>();
   private static int nextRide = 1;

   static class Ride {
      String id;
      Account account;
      /** {address,lat,lng}; the drop-off may be null. */
      JSONObject pickup;
      JSONObject dropoff;
      String cabType;
      String paymentMethod;
      String comment;
      /** The pickup time asked for (the booking time for a ride now). */
      long start;
      /** When its taxi was reserved, and the seconds of each status from then on. */
      long dispatched;
      long step;
      JSONObject fleet;
      String vehicle;
      /** The taxi's position when it was reserved. */
      double[] origin;
      boolean cancelled;
      boolean recorded;
      int rating;
      String ratingComment = "";
   }

   static Object handle(Server.Request request) throws Exception {
      if (request.is("GET", "cabs")) {
         settle();
         return cabs(request);
      } else if (request.is("GET", "dispatch")) {
         JSONObject area = area(request.number("lat"), request.number("lng"), true);
         return new JSONObject().put("phone", area.getString("dispatchPhone"));
      } else if (request.is("GET", "estimate")) {
         return estimate(request);
      } else if (request.is("GET", "bookings/live")) {
         Account account = Accounts.user(request);
         settle();
         JSONArray list = new JSONArray();
         for (Ride ride : rides.values()) {
            String status = status(ride);
            if (ride.account == account && (status.equals("scheduled") || live(status))) {
               list.put(json(ride, false, false));
            }
         }
         return list;
      } else if (request.is("POST", "bookings")) {
         Account account = Accounts.user(request);
         settle();
         return create(request.body, account);
      } else if (request.is("GET", "bookings/*")) {
         Ride ride = ride(request);
         return json(ride, request.query("mini").equals("true"), request.query("quotes").equals("true"));
      } else if (request.is("DELETE", "bookings/*")) {
         Ride ride = ride(request);
         String status = status(ride);
         if (status.equals("completed") || status.equals("cancelled")) {
            throw new Server.Failure(400, "booking_" + status);
         }
         ride.cancelled = true;
         return new JSONObject();
      } else if (request.is("POST", "bookings/*/rating")) {
         Ride ride = ride(request);
         int rating = request.body.optInt("rating", 0);
         if (!status(ride).equals("completed")) {
            throw new Server.Failure(400, "booking_not_completed");
         }
         if (rating < 1 || rating > 5) {
            throw new Server.Failure(400, "invalid_rating");
         }
         ride.rating = rating;
         ride.ratingComment = request.body.optString("comment").trim();
         return new JSONObject();
      } else if (!request.api && request.is("GET", "vehicles/taxi/*")) {
         return icon(request.path[2]);
      }
      return null;
   }

   /**
    * A taxi's map icon, named by its fleet's id (with "@2x" for dense screens): a disc in the
    * fleet's colour.
    */
   private static byte[] icon(String name) throws Exception {
      JSONArray areas = Server.data("fleets.json");
      for (int i = 0; i < areas.length(); i++) {
         JSONArray fleets = areas.getJSONObject(i).getJSONArray("fleets");
         for (int j = 0; j < fleets.length(); j++) {
            JSONObject fleet = fleets.getJSONObject(j);
            if (name.equals(fleet.getString("id") + ".png") || name.equals(fleet.getString("id") + "@2x.png")) {
               return Transit.disc(fleet.getString("colour"), false, name.contains("@2x") ? 48 : 24);
            }
         }
      }
      throw new Server.Failure(404, "not_found");
   }

   /**
    * The request user's ride of the path's id, after settling; 404 unknown_booking.
    */
   private static Ride ride(Server.Request request) throws Exception {
      Account account = Accounts.user(request);
      settle();
      Ride ride = rides.get(request.path[1]);
      if (ride == null || ride.account != account) {
         throw new Server.Failure(404, "unknown_booking");
      }
      return ride;
   }

   private static long step() {
      return Math.max(1, Long.getLong("stubserver.rideStep", 8L));
   }

   static String status(Ride ride) {
      if (ride.cancelled) {
         return "cancelled";
      }
      if (Server.now() < ride.start) {
         return "scheduled";
      }
      if (ride.fleet == null) {
         return "waiting";
      }
      return STATUSES[(int) Math.min((Server.now() - ride.dispatched) / ride.step, STATUSES.length - 1)];
   }

   private static boolean live(String status) {
      return !status.equals("scheduled") && !status.equals("completed") && !status.equals("cancelled");
   }

   /**
    * Reserves a taxi for each started ride without one, and records each ride newly completed:
    * into its user's history, its taxi left at the drop-off. While on trial a ride is free;
    * after, it takes a credit when the user has one and is charged otherwise.
    */
   static void settle() throws Exception {
      for (Ride ride : rides.values()) {
         if (ride.fleet == null && live(status(ride))) {
            reserve(ride, Double.MAX_VALUE);
         }
         if (!ride.recorded && status(ride).equals("completed")) {
            ride.recorded = true;
            JSONObject end = ride.dropoff == null ? ride.pickup : ride.dropoff;
            taxiPositions.put(ride.fleet.getString("id") + "/" + ride.vehicle, new double[]{end.getDouble("lat"), end.getDouble("lng")});
            int credit = 0;
            int charge = 0;
            if (!ride.account.onTrial()) {
               if (ride.account.credits > 0) {
                  ride.account.credits--;
                  credit = 1;
               } else {
                  charge = 1;
               }
            }
            double km = Server.distance(ride.pickup.getDouble("lat"), ride.pickup.getDouble("lng"), end.getDouble("lat"), end.getDouble("lng")) / 1000 * DETOUR;
            ride.account.history.add(new JSONObject().put("id", ride.id).put("credit", credit).put("charge", charge)
                  .put("distance", String.valueOf(Math.round(km * 10) / 10.0)).put("duration", String.valueOf(Math.round(km / TAXI_SPEED * 60)))
                  .put("fleet", new JSONObject().put("name", ride.fleet.getString("name")).put("telephone", ride.fleet.getString("telephone")))
                  .put("pickup", ride.pickup.optString("address")).put("dropoff", ride.dropoff == null ? "" : ride.dropoff.optString("address"))
                  .put("createdAt", ride.start).put("path", new JSONArray()));
         }
      }
   }

   /**
    * Gives the ride the nearest free taxi of its pickup's area within maxDistance metres, of its
    * cab type when the area knows that type; false when there is none.
    */
   private static boolean reserve(Ride ride, double maxDistance) throws Exception {
      double latitude = ride.pickup.getDouble("lat");
      double longitude = ride.pickup.getDouble("lng");
      JSONObject area = area(latitude, longitude, false);
      if (area == null) {
         return false;
      }
      boolean typed = false;
      JSONArray cabTypes = area.getJSONArray("cabTypes");
      for (int i = 0; i < cabTypes.length(); i++) {
         typed |= cabTypes.getJSONObject(i).getString("value").equals(ride.cabType);
      }
      double best = maxDistance;
      JSONArray fleets = area.getJSONArray("fleets");
      for (int i = 0; i < fleets.length(); i++) {
         JSONObject fleet = fleets.getJSONObject(i);
         Iterator<String> vehicles = fleet.getJSONObject("vehicles").keys();
         while (vehicles.hasNext()) {
            String vehicle = vehicles.next();
            double[] position = position(fleet, vehicle);
            double distance = Server.distance(latitude, longitude, position[0], position[1]);
            if ((!typed || fleet.getJSONObject("vehicles").getJSONObject(vehicle).getString("type").equals(ride.cabType))
                  && !busy(fleet, vehicle) && distance <= best) {
               best = distance;
               ride.fleet = fleet;
               ride.vehicle = vehicle;
               ride.origin = position;
            }
         }
      }
      ride.dispatched = Server.now();
      ride.step = step();
      return ride.fleet != null;
   }

   private static boolean busy(JSONObject fleet, String vehicle) throws Exception {
      for (Ride ride : rides.values()) {
         if (ride.fleet != null && ride.fleet.getString("id").equals(fleet.getString("id")) && ride.vehicle.equals(vehicle) && live(status(ride))) {
            return true;
         }
      }
      return false;
   }

   private static double[] position(JSONObject fleet, String vehicle) throws Exception {
      double[] moved = taxiPositions.get(fleet.getString("id") + "/" + vehicle);
      JSONObject taxi = fleet.getJSONObject("vehicles").getJSONObject(vehicle);
      return moved != null ? moved : new double[]{taxi.getDouble("lat"), taxi.getDouble("lng")};
   }

   /**
    * The area that holds the point, or null; with nearest, the nearest area when none holds it.
    */
   private static JSONObject area(double latitude, double longitude, boolean nearest) throws Exception {
      JSONArray areas = Server.data("fleets.json");
      JSONObject found = null;
      double best = Double.MAX_VALUE;
      for (int i = 0; i < areas.length(); i++) {
         JSONObject area = areas.getJSONObject(i);
         double distance = Server.distance(latitude, longitude, area.getDouble("lat"), area.getDouble("lng"));
         if ((nearest || distance <= area.getDouble("radius")) && distance < best) {
            best = distance;
            found = area;
         }
      }
      return found;
   }

   /**
    * Booked now, a ride needs a free taxi near its pickup (400 no_vehicles); booked for later
    * (pickupDate, epoch seconds, in the future), it is stored as scheduled. Either way the pickup
    * must be in an area with digital dispatch (400 no_service).
    */
   private static JSONObject create(JSONObject body, Account account) throws Exception {
      JSONObject pickup = body.optJSONObject("pickup");
      if (pickup == null || !pickup.has("lat") || !pickup.has("lng")) {
         throw new Server.Failure(400, "invalid_pickup");
      }
      JSONObject area = area(pickup.getDouble("lat"), pickup.getDouble("lng"), false);
      if (area == null || !area.getBoolean("digitalDispatch")) {
         throw new Server.Failure(400, "no_service");
      }
      Ride ride = new Ride();
      ride.account = account;
      ride.pickup = pickup;
      ride.dropoff = body.optJSONObject("dropoff");
      ride.cabType = body.optString("cabType");
      ride.paymentMethod = body.optString("paymentMethod");
      ride.comment = body.optString("comment");
      ride.start = Server.now();
      if (!body.isNull("pickupDate")) {
         ride.start = body.getLong("pickupDate");
         if (ride.start <= Server.now()) {
            throw new Server.Failure(400, "invalid_pickup_date");
         }
      } else if (!reserve(ride, PICKUP_RADIUS)) {
         throw new Server.Failure(400, "no_vehicles");
      }
      ride.id = "b" + nextRide++;
      rides.put(ride.id, ride);
      return json(ride, false, false);
   }

   /**
    * The booking as both the Booking(JSONObject) and the updateBooking keys read it. The driver,
    * the distance (km) and the ETA (duration, minutes) left to the pickup or, once picked up, to
    * the drop-off come once a taxi is on its way. mini leaves out all but the status and the
    * driver's progress; quotes adds the loader's texts by seconds since bookedFor.
    */
   private static JSONObject json(Ride ride, boolean mini, boolean quotes) throws Exception {
      String status = status(ride);
      JSONObject json = new JSONObject().put("id", ride.id).put("status", status)
            .put("bookedFor", ride.fleet == null ? ride.start : ride.dispatched).put("distance", 0).put("duration", 0);
      if (ride.fleet != null && !status.equals("waiting") && !status.equals("cancelled")) {
         double[] pickup = {ride.pickup.getDouble("lat"), ride.pickup.getDouble("lng")};
         double[] end = ride.dropoff == null ? pickup : new double[]{ride.dropoff.getDouble("lat"), ride.dropoff.getDouble("lng")};
         double progress = (double) ((Server.now() - ride.dispatched) % ride.step) / ride.step;
         double[] driver = status.equals("assigned") ? between(ride.origin, pickup, progress)
               : status.equals("enroute") ? between(pickup, end, progress) : status.equals("completed") ? end : pickup;
         double[] target = status.equals("assigned") ? pickup : status.equals("pickedup") || status.equals("enroute") ? end : driver;
         double km = Server.distance(driver[0], driver[1], target[0], target[1]) / 1000 * DETOUR;
         json.put("lat", driver[0]).put("lng", driver[1]).put("distance", Math.round(km * 1000) / 1000.0)
               .put("duration", Math.round(km / TAXI_SPEED * 60 * 100) / 100.0);
         if (!mini) {
            JSONObject taxi = ride.fleet.getJSONObject("vehicles").getJSONObject(ride.vehicle);
            int fleetRating = fleetRating(ride.fleet);
            json.put("driverLocationLat", String.valueOf(driver[0])).put("driverLocationLon", String.valueOf(driver[1]))
                  .put("driverName", taxi.getString("driver")).put("driverPhoneNumber", taxi.getString("telephone"))
                  .put("driverVehicleNumber", ride.vehicle).put("fleetId", ride.fleet.getString("id"))
                  .put("fleetName", ride.fleet.getString("name")).put("fleetPhoneNumber", ride.fleet.getString("telephone"))
                  .put("fleetRating", fleetRating)
                  .put("fleet", new JSONObject().put("id", ride.fleet.getString("id")).put("name", ride.fleet.getString("name"))
                        .put("telephone", ride.fleet.getString("telephone")).put("rating", fleetRating))
                  .put("driver", new JSONObject().put("name", taxi.getString("driver")).put("telephone", taxi.getString("telephone"))
                        .put("vehicle", ride.vehicle));
         }
      }
      if (!mini) {
         json.put("scheduledTime", ride.start).put("pickupAddress", ride.pickup.optString("address"))
               .put("dropoffAddress", ride.dropoff == null ? "" : ride.dropoff.optString("address")).put("pickUpComment", ride.comment)
               .put("start", new JSONObject().put("lat", ride.pickup.getDouble("lat")).put("lng", ride.pickup.getDouble("lng")))
               .put("paymentType", ride.paymentMethod).put("taxiType", ride.cabType).put("rating", ride.rating)
               .put("ratingComment", ride.ratingComment);
         if (ride.dropoff != null) {
            json.put("end", new JSONObject().put("lat", ride.dropoff.getDouble("lat")).put("lng", ride.dropoff.getDouble("lng")));
         }
      }
      if (quotes && live(status)) {
         json.put("quotes", quotes(ride));
      }
      return json;
   }

   private static double[] between(double[] from, double[] to, double fraction) {
      return new double[]{from[0] + (to[0] - from[0]) * fraction, from[1] + (to[1] - from[1]) * fraction};
   }

   /**
    * The fleet's rating in the data, averaged with the ratings its rides were given.
    */
   private static int fleetRating(JSONObject fleet) throws Exception {
      double sum = fleet.getInt("rating");
      int count = 1;
      for (Ride ride : rides.values()) {
         if (ride.rating > 0 && ride.fleet != null && ride.fleet.getString("id").equals(fleet.getString("id"))) {
            sum += ride.rating;
            count++;
         }
      }
      return (int) Math.round(sum / count);
   }

   /**
    * The searching loader's texts, at 0 and after a third and two thirds of the waiting status.
    */
   private static JSONObject quotes(Ride ride) throws Exception {
      JSONObject area = area(ride.pickup.getDouble("lat"), ride.pickup.getDouble("lng"), true);
      int near = 0;
      List<String> names = new ArrayList<String>();
      JSONArray fleets = area.getJSONArray("fleets");
      for (int i = 0; i < fleets.length(); i++) {
         JSONObject fleet = fleets.getJSONObject(i);
         names.add(fleet.getString("name"));
         Iterator<String> vehicles = fleet.getJSONObject("vehicles").keys();
         while (vehicles.hasNext()) {
            double[] position = position(fleet, vehicles.next());
            if (Server.distance(ride.pickup.getDouble("lat"), ride.pickup.getDouble("lng"), position[0], position[1]) <= PICKUP_RADIUS) {
               near++;
            }
         }
      }
      long third = Math.max(1, step() / 3);
      return new JSONObject().put("0", "Looking for the nearest of " + near + " taxis around " + ride.pickup.optString("address"))
            .put(String.valueOf(third), "Asking " + String.join(" and ", names) + " in " + area.getString("name"))
            .put(String.valueOf(2 * third), "Waiting for a driver to accept");
   }

   /**
    * 200 with the area's types, its stands when asked and its fleets' free taxis within the
    * radius (km); where the area has no digital dispatch, or no area holds the point, 400 with
    * the area's fleet and taxi counts.
    */
   private static JSONObject cabs(Server.Request request) throws Exception {
      double latitude = request.number("lat");
      double longitude = request.number("lng");
      double radius = request.query("radius").length() == 0 ? 1000 : request.number("radius") * 1000;
      JSONObject area = area(latitude, longitude, false);
      if (area == null || !area.getBoolean("digitalDispatch")) {
         int fleets = 0;
         int vehicles = 0;
         if (area != null) {
            fleets = area.getJSONArray("fleets").length();
            for (int i = 0; i < fleets; i++) {
               vehicles += area.getJSONArray("fleets").getJSONObject(i).getJSONObject("vehicles").length();
            }
         }
         throw new Server.Failure(400, "no_digital_dispatch", Server.errors("no_digital_dispatch").put("fleets", fleets).put("vehicles", vehicles));
      }
      JSONArray fleets = new JSONArray();
      for (int i = 0; i < area.getJSONArray("fleets").length(); i++) {
         JSONObject fleet = area.getJSONArray("fleets").getJSONObject(i);
         JSONObject vehicles = new JSONObject();
         Iterator<String> numbers = fleet.getJSONObject("vehicles").keys();
         while (numbers.hasNext()) {
            String vehicle = numbers.next();
            double[] position = position(fleet, vehicle);
            if (!busy(fleet, vehicle) && Server.distance(latitude, longitude, position[0], position[1]) <= radius) {
               vehicles.put(vehicle, new JSONObject().put("lat", position[0]).put("lng", position[1]));
            }
         }
         fleets.put(new JSONObject().put("id", fleet.getString("id")).put("name", fleet.getString("name"))
               .put("telephone", fleet.getString("telephone")).put("vehicles", vehicles));
      }
      JSONObject reply = new JSONObject().put("paymentTypes", area.getJSONArray("paymentTypes"))
            .put("cabTypes", area.getJSONArray("cabTypes")).put("fleets", fleets);
      if (request.query("stands").equals("true")) {
         reply.put("stands", area.getJSONArray("stands"));
      }
      return reply;
   }

   /**
    * Cab: the area's fare for the road distance and time; transit: the area's fare, the road
    * distance at transit speed plus walking and waiting. The addresses are the gazetteer's
    * nearest.
    */
   private static JSONObject estimate(Server.Request request) throws Exception {
      double[] start = {request.number("startLat"), request.number("startLng")};
      double[] end = {request.number("endLat"), request.number("endLng")};
      double km = Server.distance(start[0], start[1], end[0], end[1]) / 1000 * DETOUR;
      JSONObject area = area(start[0], start[1], true);
      JSONObject fare = area.getJSONObject("fare");
      double minutes = km / TAXI_SPEED * 60;
      double cost = fare.getDouble("base") + fare.getDouble("perKm") * km + fare.getDouble("perMinute") * minutes;
      String startAddress = address(start);
      String endAddress = address(end);
      return new JSONObject()
            .put("cab", new JSONObject().put("cost", Math.round(cost * 100) / 100.0).put("duration", Math.round(minutes * 10) / 10.0)
                  .put("distance", Math.round(km * 10) / 10.0).put("startAddress", startAddress).put("endAddress", endAddress))
            .put("transit", new JSONObject().put("cost", area.getDouble("transitFare"))
                  .put("duration", Math.round((km / TRANSIT_SPEED * 60 + TRANSIT_WAIT) * 10) / 10.0)
                  .put("distance", Math.round(km * 10) / 10.0).put("startAddress", startAddress).put("endAddress", endAddress));
   }

   private static String address(double[] point) throws Exception {
      JSONArray gazetteer = Server.data("gazetteer.json");
      String address = "";
      double best = Double.MAX_VALUE;
      for (int i = 0; i < gazetteer.length(); i++) {
         JSONObject entry = gazetteer.getJSONObject(i);
         double distance = Server.distance(point[0], point[1], entry.getDouble("lat"), entry.getDouble("lng"));
         if (distance < best) {
            best = distance;
            address = entry.getString("address");
         }
      }
      return address;
   }
}
