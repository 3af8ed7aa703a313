package stubserver;

/** Placeholder: replaced by the Bookings module. */
class Bookings {
   static Object handle(Server.Request request) throws Exception {
      return null;
   }
}
