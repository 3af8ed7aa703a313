// Stand-in for the app's backend (https://api.rides-service.example/v1/), for Google's geocode and places web
// services (https://maps.googleapis.com/maps/api/...) and for the taxi icon host (http://vehicle-assets.example/
// vehicles/taxi/), none of which can be reached here. One server answers all three hosts (the run's hosts file points
// them here), over HTTPS on 127.0.0.1:443 and plain HTTP on port 80, keeps its state in memory and reads small data
// files from the folder named by the system property stubserver.data (default stubs/server/data).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP plumbing: TLS, routing, requests and replies, data files and the clock. Each module's
 * static handle(Request) answers the requests it knows (a JSONObject, a JSONArray, a String
 * sent as HTML, or a byte[] sent as a PNG image) and returns null for the others; a Failure
 * becomes {"errors":[code]}.
 * Requests are served one at a time, so the modules need no locking of their own.
 */
public class Server {
   /** The loopback address to listen on; the run's hosts file points the hosts at it. */
   static final String ADDRESS = System.getProperty("stubserver.ip", "127.0.0.1");
   static final String API_BASE = "https://api.rides-service.example/v1/";

   /**
    * Starts the server once per JVM: Robolectric may load this class in several sandboxes, so the
    * guard is a system property. The key store comes from the system properties stubserver.keystore
    * and stubserver.password.
    */
   public static void start() throws Exception {
      synchronized (System.getProperties()) {
         if (System.getProperty("stubserver.started") != null) {
            return;
         }
         HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
               respond(exchange);
            }
         };
         HttpsServer server = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
         server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
         server.createContext("/", handler);
         server.start();
         HttpServer plain = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
         plain.createContext("/", handler);
         plain.start();
         System.setProperty("stubserver.started", "true");
      }
   }

   public static void main(String[] args) throws Exception {
      start();
      System.out.println("Serving api.rides-service.example, maps.googleapis.com and vehicle-assets.example on " + ADDRESS + ":443 and :80");
   }

   /**
    * Robolectric puts Conscrypt first among the security providers, and with it there the JDK's TLS
    * server fails in a static initialiser. So the context is SunJSSE's, and it is set up and makes
    * its first engine while Conscrypt is out of the list; Conscrypt then goes back in its place.
    */
   private static SSLContext sslContext() throws Exception {
      char[] password = System.getProperty("stubserver.password", "").toCharArray();
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore"))) {
         keyStore.load(in, password);
      }
      Provider[] providers = Security.getProviders();
      int position = 0;
      for (int i = 0; i < providers.length; i++) {
         if (providers[i].getName().equals("Conscrypt")) {
            position = i + 1;
            Security.removeProvider("Conscrypt");
         }
      }
      try {
         KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
         keyManagers.init(keyStore, password);
         SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
         context.init(keyManagers.getKeyManagers(), null, null);
         context.createSSLEngine();
         return context;
      } finally {
         if (position > 0) {
            Security.insertProviderAt(providers[position - 1], position);
         }
      }
   }

   private static synchronized void respond(HttpExchange exchange) throws IOException {
      int status = 200;
      Object reply;
      try {
         reply = dispatch(new Request(exchange));
      } catch (Failure failure) {
         status = failure.status;
         reply = failure.reply != null ? failure.reply : errors(failure.getMessage());
      } catch (Exception e) {
         e.printStackTrace();
         status = 500;
         reply = errors("server_error");
      }
      byte[] bytes = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png"
            : (reply instanceof String ? "text/html" : "application/json") + "; charset=utf-8");
      exchange.sendResponseHeaders(status, bytes.length);
      OutputStream out = exchange.getResponseBody();
      out.write(bytes);
      out.close();
      exchange.close();
   }

   /**
    * Backend paths go to the backend modules in turn, so a module listed earlier wins a path that
    * a later one would match too (Accounts' bookings/history before a bookings/* route). The icon
    * host's taxi icons are Bookings'.
    */
   private static Object dispatch(Request request) throws Exception {
      Object reply;
      if (request.api) {
         reply = Accounts.handle(request);
         if (reply == null) {
            reply = Rewards.handle(request);
         }
         if (reply == null) {
            reply = Notifications.handle(request);
         }
         if (reply == null) {
            reply = Bookings.handle(request);
         }
         if (reply == null) {
            reply = Transit.handle(request);
         }
      } else if (request.google) {
         reply = Google.handle(request);
      } else {
         reply = Bookings.handle(request);
      }
      if (reply == null) {
         throw new Failure(404, "not_found");
      }
      return reply;
   }

   /**
    * An error reply: the HTTP status and the code sent as {"errors":[code]}, or the whole reply
    * given when the error carries more than its code.
    */
   static class Failure extends Exception {
      final int status;
      final JSONObject reply;

      Failure(int status, String code) {
         this(status, code, null);
      }

      Failure(int status, String code, JSONObject reply) {
         super(code);
         this.status = status;
         this.reply = reply;
      }
   }

   /**
    * One request: whether it is for the backend (/v1/), Google (/maps/api/) or, neither, the icon
    * host (/vehicles/), the method, the decoded path segments after that prefix (after "/" for the
    * icon host), the query parameters, the Token header and the JSON
    * body ({} when there is none).
    */
   static class Request {
      final boolean api;
      final boolean google;
      final String method;
      final String[] path;
      final Map<String, String> query = new HashMap<String, String>();
      final String token;
      final JSONObject body;

      Request(HttpExchange exchange) throws IOException, Failure {
         String rawPath = exchange.getRequestURI().getRawPath();
         api = rawPath.startsWith("/v1/");
         google = rawPath.startsWith("/maps/api/");
         if (!api && !google && !rawPath.startsWith("/vehicles/")) {
            throw new Failure(404, "not_found");
         }
         path = rawPath.substring(api ? 4 : google ? 10 : 1).split("/");
         for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i], "UTF-8");
         }
         method = exchange.getRequestMethod();
         String rawQuery = exchange.getRequestURI().getRawQuery();
         if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
               int equals = pair.indexOf('=');
               if (equals > 0) {
                  query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
               }
            }
         }
         token = exchange.getRequestHeaders().getFirst("Token");
         String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
         try {
            body = text.length() == 0 ? new JSONObject() : new JSONObject(text);
         } catch (JSONException e) {
            throw new Failure(400, "invalid_json");
         }
      }

      /**
       * True for this method and a path pattern whose "*" segments match any one segment.
       */
      boolean is(String method, String pattern) {
         String[] parts = pattern.split("/");
         if (!this.method.equals(method) || parts.length != path.length) {
            return false;
         }
         for (int i = 0; i < parts.length; i++) {
            if (!parts[i].equals("*") && !parts[i].equals(path[i])) {
               return false;
            }
         }
         return true;
      }

      String query(String name) {
         return query.containsKey(name) ? query.get(name) : "";
      }

      double number(String name) throws Failure {
         try {
            return Double.parseDouble(query(name));
         } catch (NumberFormatException e) {
            throw new Failure(400, "invalid_" + name);
         }
      }
   }

   static JSONObject errors(String code) {
      try {
         return new JSONObject().put("errors", new JSONArray().put(code));
      } catch (JSONException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * A JSON array read from the data folder.
    */
   static JSONArray data(String fileName) throws IOException, JSONException {
      String folder = System.getProperty("stubserver.data", "stubs/server/data");
      return new JSONArray(new String(Files.readAllBytes(Paths.get(folder, fileName)), StandardCharsets.UTF_8));
   }

   /**
    * The server's clock in epoch seconds. The system property stubserver.clockOffset (seconds)
    * moves it, so a run can let time pass (a trial end, a ride's progress) without waiting.
    */
   static long now() {
      return System.currentTimeMillis() / 1000 + Long.getLong("stubserver.clockOffset", 0L);
   }

   /**
    * Great-circle distance in metres.
    */
   static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
      double dLatitude = Math.toRadians(latitude2 - latitude1);
      double dLongitude = Math.toRadians(longitude2 - longitude1);
      double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2) + Math.cos(Math.toRadians(latitude1))
            * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);
      return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
   }
}
