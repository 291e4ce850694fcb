package stubserver;

/**
 * One area of the stand-in server: it registers its endpoints on the router and reads its own data files.
 * Each area is listed once in {@link StubServer#AREAS}. It keeps its changes in the data nodes of
 * {@link StubServer#data(String)} or in the {@link Session}, so that {@link StubServer#reset()} drops them.
 */
public interface Area {

    void register(StubServer server, Router router);
}
