// Part of the stand-in backend (see Server.java): transit stops and moving vehicles near a position, a stop's next
// departures, routes between two points, the car-share and bike-share points and the map icons,
// all computed from the network in data/transit.json and the server's clock.
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * data/transit.json is an array of sections. An agency section ("agency": its key, which the app
 * sends back with a stop's id) has a url, a time zone, a fare, its stops (id, name, point
 * [lat,lng]) and its lines: id, name, title, mode (BUS, SUBWAY, LIGHTRAIL), asset (the vehicle
 * icon; its stops show the same name with "_stop"), colour, speed (km/h, stops included), headway
 * (minutes), the first and last departure from either end (local "HH:MM"; a last before the
 * first runs past midnight) and path: the line's shape from one end to the other, whose entries
 * are the ids of the stops it serves, in order, or [lat,lng] points between them. Every line runs
 * both ways. A shared-vehicle section ("service": car2go, zipcar or bikeShare) has the url that a
 * tap opens, an asset, a colour and its points (bike-share stations with their bikes and docks).
 */
class Transit {
   /** Walking speed, metres a second. */
   static final double WALK_SPEED = 1.3;
   /** The farthest walk to a stop from the start, or from a stop to the end, in metres. */
   static final double WALK_LIMIT = 800;
   /** The farthest walk between two stops to change lines, in metres. */
   static final double TRANSFER_LIMIT = 250;
   /** How far from the position car-share and bike-share points are listed, in metres. */
   static final double SERVICE_RADIUS = 1000;
   /** A stop lists its next departures within the hour, a few each line and way. */
   static final long TIMES_WINDOW = 60 * 60;
   static final int TIMES_PER_WAY = 3;
   /** A route waits at most two hours for a ride. */
   static final long WAIT_LIMIT = 2 * 60 * 60;
   /** At most this many routes, each arriving at most ten minutes after the first. */
   static final int MAX_ROUTES = 3;
   static final long ALTERNATIVE_LIMIT = 10 * 60;
   static final String WALK_COLOUR = "#808080";
   static final String ICON_PATH = Server.API_BASE + "transit/icons/";

   static Object handle(Server.Request request) throws Exception {
      if (request.is("GET", "transit")) {
         return nearby(request.number("lat"), request.number("lng"), request.number("radius") * 1000);
      } else if (request.is("GET", "transit/services")) {
         return services(Accounts.user(request), request.number("lat"), request.number("lng"));
      } else if (request.is("GET", "transit/times")) {
         return times(request.query("agency"), request.query("stop"));
      } else if (request.is("GET", "transit/routes")) {
         List<List<Leg>> journeys = journeys(request.number("fromLat"), request.number("fromLng"), request.number("toLat"), request.number("toLng"));
         if (journeys.isEmpty()) {
            throw new Server.Failure(404, "no_routes");
         }
         JSONArray routes = new JSONArray();
         for (List<Leg> journey : journeys) {
            routes.put(route(journey));
         }
         return new JSONObject().put("routes", routes);
      } else if (request.is("GET", "transit/icons/*")) {
         return icon(request.path[2]);
      }
      return null;
   }

   // region The network

   private static class Agency {
      String key;
      String url;
      ZoneId zone;
      double fare;
      final Map<String, Stop> stops = new LinkedHashMap<String, Stop>();
      final List<Line> lines = new ArrayList<Line>();
   }

   private static class Stop {
      String id;
      String name;
      double latitude;
      double longitude;
      /** The icon: that of the first line serving the stop. */
      String asset;
   }

   private static class Line {
      Agency agency;
      String id;
      String name;
      String title;
      String mode;
      String asset;
      String colour;
      /** Metres a second, and seconds. */
      double speed;
      long headway;
      long first;
      long last;
      final List<double[]> shape = new ArrayList<double[]>();
      /** The distance along the shape of each shape point, from the first. */
      final List<Double> along = new ArrayList<Double>();
      final List<Stop> stops = new ArrayList<Stop>();
      /** The shape point of each stop. */
      final List<Integer> stopPoints = new ArrayList<Integer>();

      double length() {
         return along.get(along.size() - 1);
      }

      /** The distance run to stop k, in the direction towards the last stop or the other. */
      double offset(int k, boolean forward) {
         double distance = along.get(stopPoints.get(k));
         return forward ? distance : length() - distance;
      }

      Stop terminus(boolean forward) {
         return stops.get(forward ? stops.size() - 1 : 0);
      }
   }

   private static List<Agency> agencies() throws Exception {
      JSONArray data = Server.data("transit.json");
      List<Agency> agencies = new ArrayList<Agency>();
      for (int i = 0; i < data.length(); i++) {
         JSONObject section = data.getJSONObject(i);
         if (!section.has("agency")) {
            continue;
         }
         Agency agency = new Agency();
         agency.key = section.getString("agency");
         agency.url = section.getString("url");
         agency.zone = ZoneId.of(section.getString("timeZone"));
         agency.fare = section.getDouble("fare");
         JSONArray stops = section.getJSONArray("stops");
         for (int j = 0; j < stops.length(); j++) {
            Stop stop = new Stop();
            stop.id = stops.getJSONObject(j).getString("id");
            stop.name = stops.getJSONObject(j).getString("name");
            stop.latitude = stops.getJSONObject(j).getJSONArray("point").getDouble(0);
            stop.longitude = stops.getJSONObject(j).getJSONArray("point").getDouble(1);
            agency.stops.put(stop.id, stop);
         }
         JSONArray lines = section.getJSONArray("lines");
         for (int j = 0; j < lines.length(); j++) {
            JSONObject json = lines.getJSONObject(j);
            Line line = new Line();
            line.agency = agency;
            line.id = json.getString("id");
            line.name = json.getString("name");
            line.title = json.getString("title");
            line.mode = json.getString("mode");
            line.asset = json.getString("asset");
            line.colour = json.getString("colour");
            line.speed = json.getDouble("speed") / 3.6;
            line.headway = json.getLong("headway") * 60;
            line.first = LocalTime.parse(json.getString("first")).toSecondOfDay();
            line.last = LocalTime.parse(json.getString("last")).toSecondOfDay();
            JSONArray path = json.getJSONArray("path");
            for (int k = 0; k < path.length(); k++) {
               if (path.get(k) instanceof JSONArray) {
                  line.shape.add(new double[]{path.getJSONArray(k).getDouble(0), path.getJSONArray(k).getDouble(1)});
               } else {
                  Stop stop = agency.stops.get(path.getString(k));
                  if (stop.asset == null) {
                     stop.asset = line.asset.replace(".png", "_stop.png");
                  }
                  line.stops.add(stop);
                  line.stopPoints.add(line.shape.size());
                  line.shape.add(new double[]{stop.latitude, stop.longitude});
               }
               int last = line.shape.size() - 1;
               line.along.add(last == 0 ? 0 : line.along.get(last - 1) + distance(line.shape.get(last - 1), line.shape.get(last)));
            }
            agency.lines.add(line);
         }
         agencies.add(agency);
      }
      return agencies;
   }

   /**
    * The times (epoch seconds) in [from, to] at which a trip of the line leaves either end, in
    * order. Each service day runs from its first to its last departure.
    */
   private static List<Long> tripStarts(Line line, long from, long to) {
      List<Long> starts = new ArrayList<Long>();
      LocalDate day = Instant.ofEpochSecond(from).atZone(line.agency.zone).toLocalDate().minusDays(1);
      LocalDate lastDay = Instant.ofEpochSecond(to).atZone(line.agency.zone).toLocalDate();
      for (; !day.isAfter(lastDay); day = day.plusDays(1)) {
         long midnight = day.atStartOfDay(line.agency.zone).toEpochSecond();
         long end = midnight + line.last + (line.last < line.first ? 24 * 60 * 60 : 0);
         for (long start = midnight + line.first; start <= end; start += line.headway) {
            if (start >= from && start <= to) {
               starts.add(start);
            }
         }
      }
      Collections.sort(starts);
      return starts;
   }

   /**
    * The point at this distance along the line's shape from its first point.
    */
   private static double[] pointAt(Line line, double distance) {
      for (int i = 1; i < line.shape.size(); i++) {
         if (distance <= line.along.get(i)) {
            double segment = line.along.get(i) - line.along.get(i - 1);
            double part = segment == 0 ? 0 : (distance - line.along.get(i - 1)) / segment;
            double[] a = line.shape.get(i - 1);
            double[] b = line.shape.get(i);
            return new double[]{a[0] + (b[0] - a[0]) * part, a[1] + (b[1] - a[1]) * part};
         }
      }
      return line.shape.get(line.shape.size() - 1);
   }

   private static double distance(double[] a, double[] b) {
      return Server.distance(a[0], a[1], b[0], b[1]);
   }

   private static double[] point(Stop stop) {
      return new double[]{stop.latitude, stop.longitude};
   }

   private static JSONArray pointJson(double[] point) throws Exception {
      return new JSONArray().put(point[0]).put(point[1]);
   }

   // endregion

   // region Stops, vehicles, times and shared vehicles

   /**
    * Per agency with something within the radius (metres): its stops, and its vehicles where
    * they are now, each trip moving along its line at the line's speed from its start.
    */
   private static JSONObject nearby(double latitude, double longitude, double radius) throws Exception {
      double[] centre = {latitude, longitude};
      long now = Server.now();
      JSONObject reply = new JSONObject();
      for (Agency agency : agencies()) {
         JSONArray data = new JSONArray();
         for (Stop stop : agency.stops.values()) {
            if (stop.asset != null && distance(centre, point(stop)) <= radius) {
               data.put(new JSONObject().put("id", stop.id).put("name", stop.name).put("type", "stop").put("point", pointJson(point(stop)))
                     .put("asset", stop.asset));
            }
         }
         for (Line line : agency.lines) {
            long duration = (long) (line.length() / line.speed);
            for (long start : tripStarts(line, now - duration, now)) {
               for (boolean forward : new boolean[]{true, false}) {
                  double run = (now - start) * line.speed;
                  double[] position = pointAt(line, forward ? run : line.length() - run);
                  if (distance(centre, position) <= radius) {
                     data.put(new JSONObject().put("id", line.id + (forward ? "-a-" : "-b-") + start)
                           .put("name", line.name + " " + line.terminus(forward).name).put("type", "vehicle")
                           .put("point", pointJson(position)).put("asset", line.asset));
                  }
               }
            }
         }
         if (data.length() > 0) {
            reply.put(agency.key, new JSONObject().put("url", agency.url).put("path", ICON_PATH).put("data", data));
         }
      }
      return reply;
   }

   /**
    * The car-share and bike-share sections that the user has switched on, with their points near
    * the position; a section with none near is left out.
    */
   private static JSONObject services(Account account, double latitude, double longitude) throws Exception {
      double[] centre = {latitude, longitude};
      JSONArray sections = Server.data("transit.json");
      JSONObject reply = new JSONObject();
      for (int i = 0; i < sections.length(); i++) {
         JSONObject section = sections.getJSONObject(i);
         String key = section.optString("service");
         boolean on = key.equals("car2go") ? account.enableCar2Go : key.equals("zipcar") ? account.enableZipcar
               : key.equals("bikeShare") && account.enableBikes;
         if (!on) {
            continue;
         }
         JSONArray data = new JSONArray();
         JSONArray points = section.getJSONArray("points");
         for (int j = 0; j < points.length(); j++) {
            JSONObject point = points.getJSONObject(j);
            double[] position = {point.getJSONArray("point").getDouble(0), point.getJSONArray("point").getDouble(1)};
            if (distance(centre, position) <= SERVICE_RADIUS) {
               JSONObject entry = new JSONObject().put("id", point.getString("id")).put("name", point.getString("name"))
                     .put("type", key.equals("bikeShare") ? "station" : "car").put("point", pointJson(position))
                     .put("asset", section.getString("asset"));
               if (key.equals("bikeShare")) {
                  entry.put("availableBikes", point.getInt("bikes")).put("availableSpots", point.getInt("docks") - point.getInt("bikes"));
               }
               data.put(entry);
            }
         }
         if (data.length() > 0) {
            reply.put(key, new JSONObject().put("url", section.getString("url")).put("path", ICON_PATH).put("data", data));
         }
      }
      return reply;
   }

   /**
    * The next departures from the stop within the hour, at most TIMES_PER_WAY each line and way:
    * the line's name, where it goes, the line's title and the time.
    */
   private static JSONArray times(String agencyKey, String stopId) throws Exception {
      long now = Server.now();
      for (Agency agency : agencies()) {
         if (agency.key.equals(agencyKey) && agency.stops.containsKey(stopId)) {
            JSONArray times = new JSONArray();
            for (Line line : agency.lines) {
               int k = line.stops.indexOf(agency.stops.get(stopId));
               for (boolean forward : new boolean[]{true, false}) {
                  if (k < 0 || line.terminus(forward) == line.stops.get(k)) {
                     continue;
                  }
                  long offset = (long) (line.offset(k, forward) / line.speed);
                  List<Long> starts = tripStarts(line, now - offset, now - offset + TIMES_WINDOW);
                  for (long start : starts.subList(0, Math.min(TIMES_PER_WAY, starts.size()))) {
                     times.put(new JSONObject().put("name", line.name).put("desc", "To " + line.terminus(forward).name)
                           .put("extra", line.title).put("time", start + offset));
                  }
               }
            }
            return times;
         }
      }
      throw new Server.Failure(404, "unknown_stop");
   }

   // endregion

   // region Routes

   /**
    * A walk between two points, or a ride on a line from one of its stops to another.
    */
   private static class Leg {
      Line line;
      int from;
      int to;
      double[] start;
      double[] end;
      String destination;
      long depart;
      long arrive;

      boolean forward() {
         return to > from;
      }

      double distance() {
         return line == null ? Transit.distance(start, end) : Math.abs(line.offset(to, true) - line.offset(from, true));
      }

      List<double[]> points() {
         List<double[]> points = new ArrayList<double[]>();
         if (line == null) {
            points.add(start);
            points.add(end);
         } else {
            int first = line.stopPoints.get(from);
            int last = line.stopPoints.get(to);
            for (int i = first; forward() ? i <= last : i >= last; i += forward() ? 1 : -1) {
               points.add(line.shape.get(i));
            }
         }
         return points;
      }
   }

   private static Leg walk(double[] start, double[] end, String destination, long depart) {
      Leg walk = new Leg();
      walk.start = start;
      walk.end = end;
      walk.destination = destination;
      walk.depart = depart;
      walk.arrive = depart + (long) Math.ceil(walk.distance() / WALK_SPEED);
      return walk;
   }

   /**
    * The first ride on the line from stop "from" to stop "to" leaving at or after the time, or
    * null when none leaves within the wait limit.
    */
   private static Leg ride(Line line, int from, int to, long after) {
      boolean forward = to > from;
      long offset = (long) (line.offset(from, forward) / line.speed);
      List<Long> starts = tripStarts(line, after - offset, after - offset + WAIT_LIMIT);
      if (starts.isEmpty()) {
         return null;
      }
      Leg ride = new Leg();
      ride.line = line;
      ride.from = from;
      ride.to = to;
      ride.depart = starts.get(0) + offset;
      ride.arrive = starts.get(0) + (long) (line.offset(to, forward) / line.speed);
      return ride;
   }

   /**
    * The journeys that arrive first: walk to a stop near the start, ride a line to a stop near
    * the end, walk to the end; or, where the second line can't be walked to from the start, ride
    * the first to a stop a short walk from a stop of the second, and ride that one. One journey
    * per choice of lines, soonest arrival first, and none that walks as far as the straight way.
    */
   private static List<List<Leg>> journeys(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) throws Exception {
      double[] start = {fromLatitude, fromLongitude};
      double[] end = {toLatitude, toLongitude};
      long now = Server.now();
      List<Line> lines = new ArrayList<Line>();
      for (Agency agency : agencies()) {
         lines.addAll(agency.lines);
      }
      List<List<Leg>> found = new ArrayList<List<Leg>>();
      for (Line first : lines) {
         for (int boarding = 0; boarding < first.stops.size(); boarding++) {
            Stop boardingStop = first.stops.get(boarding);
            if (distance(start, point(boardingStop)) > WALK_LIMIT) {
               continue;
            }
            Leg toStop = walk(start, point(boardingStop), boardingStop.name, now);
            for (int alighting = 0; alighting < first.stops.size(); alighting++) {
               Leg firstRide = alighting == boarding ? null : ride(first, boarding, alighting, toStop.arrive);
               if (firstRide == null) {
                  continue;
               }
               Stop alightingStop = first.stops.get(alighting);
               if (distance(point(alightingStop), end) <= WALK_LIMIT) {
                  found.add(journey(toStop, firstRide, null, null, end));
                  continue;
               }
               for (Line second : lines) {
                  for (int change = 0; second != first && change < second.stops.size(); change++) {
                     Stop changeStop = second.stops.get(change);
                     if (distance(point(alightingStop), point(changeStop)) > TRANSFER_LIMIT || distance(start, point(changeStop)) <= WALK_LIMIT) {
                        continue;
                     }
                     Leg transfer = walk(point(alightingStop), point(changeStop), changeStop.name, firstRide.arrive);
                     for (int last = 0; last < second.stops.size(); last++) {
                        if (last != change && distance(point(second.stops.get(last)), end) <= WALK_LIMIT) {
                           Leg secondRide = ride(second, change, last, transfer.arrive);
                           if (secondRide != null) {
                              found.add(journey(toStop, firstRide, changeStop == alightingStop ? null : transfer, secondRide, end));
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      Collections.sort(found, new Comparator<List<Leg>>() {
         @Override
         public int compare(List<Leg> a, List<Leg> b) {
            int byArrival = Long.compare(a.get(a.size() - 1).arrive, b.get(b.size() - 1).arrive);
            return byArrival != 0 ? byArrival : Integer.compare(a.size(), b.size());
         }
      });
      List<List<Leg>> journeys = new ArrayList<List<Leg>>();
      Set<String> choices = new HashSet<String>();
      for (List<Leg> journey : found) {
         String choice = "";
         double walked = 0;
         for (Leg leg : journey) {
            choice += leg.line == null ? "" : leg.line.agency.key + "/" + leg.line.id + "/" + leg.forward() + " ";
            walked += leg.line == null ? leg.distance() : 0;
         }
         long late = journey.get(journey.size() - 1).arrive - found.get(0).get(found.get(0).size() - 1).arrive;
         if (journeys.size() < MAX_ROUTES && walked < distance(start, end) && late <= ALTERNATIVE_LIMIT && choices.add(choice)) {
            journeys.add(journey);
         }
      }
      return journeys;
   }

   /**
    * The legs of one journey, with the walk to the first stop timed to reach it as the ride
    * leaves; transfer and secondRide may be null.
    */
   private static List<Leg> journey(Leg toStop, Leg firstRide, Leg transfer, Leg secondRide, double[] end) {
      List<Leg> legs = new ArrayList<Leg>();
      legs.add(walk(toStop.start, toStop.end, toStop.destination, firstRide.depart - (toStop.arrive - toStop.depart)));
      legs.add(firstRide);
      if (transfer != null) {
         legs.add(transfer);
      }
      if (secondRide != null) {
         legs.add(secondRide);
      }
      Leg lastRide = secondRide != null ? secondRide : firstRide;
      legs.add(walk(point(lastRide.line.stops.get(lastRide.to)), end, null, lastRide.arrive));
      return legs;
   }

   /**
    * One route as the app reads it: modes, times, duration, distance, the encoded polyline of the
    * whole way and one step per leg.
    */
   private static JSONObject route(List<Leg> legs) throws Exception {
      ZoneId zone = null;
      List<double[]> points = new ArrayList<double[]>();
      JSONArray steps = new JSONArray();
      String modes = "";
      String via = "";
      double distance = 0;
      for (Leg leg : legs) {
         String mode = leg.line == null ? "WALKING" : leg.line.mode;
         modes += (modes.length() > 0 ? "|" : "") + mode;
         distance += leg.distance();
         for (double[] point : leg.points()) {
            if (points.isEmpty() || !Arrays.equals(point, points.get(points.size() - 1))) {
               points.add(point);
            }
         }
         JSONObject step = new JSONObject().put("travel_mode", mode)
               .put("duration", text(minutes(leg.arrive - leg.depart))).put("distance", text(metres(leg.distance())))
               .put("polyline", new JSONObject().put("points", encode(leg.points())))
               .put("colour", leg.line == null ? WALK_COLOUR : leg.line.colour);
         if (leg.line == null) {
            step.put("html_instr", "Walk to " + (leg.destination == null ? "your destination" : leg.destination));
         } else {
            zone = leg.line.agency.zone;
            via += (via.length() > 0 ? ", " : "") + leg.line.name + " " + leg.line.title;
            Stop from = leg.line.stops.get(leg.from);
            Stop to = leg.line.stops.get(leg.to);
            step.put("html_instr", modeName(leg.line.mode) + " " + leg.line.name + " " + leg.line.title + " towards " + leg.line.terminus(leg.forward()).name)
                  .put("transit_details", new JSONObject()
                        .put("departure_stop", stopJson(from)).put("arrival_stop", stopJson(to))
                        .put("departure_time", text(clock(leg.depart, zone))).put("arrival_time", text(clock(leg.arrive, zone)))
                        .put("num_stops", Math.abs(leg.to - leg.from)));
         }
         steps.put(step);
      }
      long depart = legs.get(0).depart;
      long arrive = legs.get(legs.size() - 1).arrive;
      return new JSONObject().put("route_str", modes).put("via", via)
            .put("departure_time", text(clock(depart, zone))).put("arrival_time", text(clock(arrive, zone)))
            .put("duration", text(minutes(arrive - depart))).put("distance", text(metres(distance)))
            .put("overview_polyline", new JSONObject().put("points", encode(points))).put("steps", steps);
   }

   private static JSONObject stopJson(Stop stop) throws Exception {
      return new JSONObject().put("name", stop.name).put("location", new JSONObject().put("lat", stop.latitude).put("lng", stop.longitude));
   }

   private static JSONObject text(String text) throws Exception {
      return new JSONObject().put("text", text);
   }

   private static String modeName(String mode) {
      return mode.equals("SUBWAY") ? "Subway" : mode.equals("LIGHTRAIL") ? "Streetcar" : mode.equals("TRAIN") ? "Train" : "Bus";
   }

   private static String clock(long time, ZoneId zone) {
      return DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH).format(Instant.ofEpochSecond(time).atZone(zone));
   }

   private static String minutes(long seconds) {
      long minutes = Math.max(1, (seconds + 59) / 60);
      String text = minutes % 60 == 1 ? "1 min" : (minutes % 60) + " mins";
      return minutes < 60 ? text : (minutes / 60) + (minutes < 120 ? " hour " : " hours ") + text;
   }

   private static String metres(double metres) {
      return metres < 1000 ? Math.round(metres / 10) * 10 + " m" : String.format(Locale.ENGLISH, "%.1f km", metres / 1000);
   }

   /**
    * Google's encoded polyline format: each coordinate in units of 1e-5 degree, as the difference
    * from the previous one, zigzag-signed and written in 5-bit groups from the lowest, each plus
    * 63, with 0x20 on every group but the last.
    */
   static String encode(List<double[]> points) {
      StringBuilder encoded = new StringBuilder();
      long previousLatitude = 0;
      long previousLongitude = 0;
      for (double[] point : points) {
         long latitude = Math.round(point[0] * 1e5);
         long longitude = Math.round(point[1] * 1e5);
         encodeValue(latitude - previousLatitude, encoded);
         encodeValue(longitude - previousLongitude, encoded);
         previousLatitude = latitude;
         previousLongitude = longitude;
      }
      return encoded.toString();
   }

   private static void encodeValue(long value, StringBuilder encoded) {
      long shifted = value < 0 ? ~(value << 1) : value << 1;
      while (shifted >= 0x20) {
         encoded.append((char) ((0x20 | (shifted & 0x1f)) + 63));
         shifted >>= 5;
      }
      encoded.append((char) (shifted + 63));
   }

   // endregion

   /**
    * A map icon named by a section's or line's asset (with "_stop" for a line's stops, and "@2x"
    * for dense screens): a disc in the line's or section's colour; a stop's is a white disc with a
    * ring in that colour.
    */
   private static byte[] icon(String name) throws Exception {
      String asset = name.replace("@2x", "");
      boolean stop = asset.contains("_stop");
      asset = asset.replace("_stop", "");
      String colour = null;
      for (Agency agency : agencies()) {
         for (Line line : agency.lines) {
            colour = colour == null && line.asset.equals(asset) ? line.colour : colour;
         }
      }
      JSONArray sections = Server.data("transit.json");
      for (int i = 0; i < sections.length(); i++) {
         if (colour == null && asset.equals(sections.getJSONObject(i).optString("asset"))) {
            colour = sections.getJSONObject(i).getString("colour");
         }
      }
      if (colour == null || !name.endsWith(".png")) {
         throw new Server.Failure(404, "not_found");
      }
      return disc(colour, stop, name.contains("@2x") ? 48 : 24);
   }

   /**
    * A PNG disc of that size in the colour; hollow, a white disc with a ring in the colour.
    */
   static byte[] disc(String colour, boolean hollow, int size) throws Exception {
      BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
      Graphics2D graphics = image.createGraphics();
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      graphics.setColor(hollow ? Color.WHITE : Color.decode(colour));
      graphics.fillOval(1, 1, size - 2, size - 2);
      graphics.setColor(Color.decode(colour));
      graphics.setStroke(new BasicStroke(size / 6f));
      graphics.drawOval(size / 12 + 1, size / 12 + 1, size - size / 6 - 2, size - size / 6 - 2);
      graphics.dispose();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(image, "png", out);
      return out.toByteArray();
   }
}
