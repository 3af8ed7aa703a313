package stubserver;

/** Placeholder: replaced by the Transit module. */
class Transit {
   static Object handle(Server.Request request) throws Exception {
      return null;
   }
}
