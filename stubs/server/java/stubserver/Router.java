package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Routes requests under /rest/api/private/ to the handlers the areas register. A pattern names the path without
 * matrix params, with {name} for a path variable, e.g. "image/v1/images/field/{entity}/{pk}/{field}".
 * A handler's result is sent with status 200: byte[] as it is, a String as text, null as no body, anything else as
 * JSON. A thrown {@link HttpError} sends its status and text; any other exception a 500 with its text.
 */
public class Router implements HttpHandler {

    public static final String PREFIX = "/rest/api/private/";

    /** Handles one request of a route. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private final StubServer mServer;

    private final List<Route> mRoutes = new ArrayList<>();

    Router(StubServer server) {
        mServer = server;
    }

    public void add(String method, String pattern, Handler handler) {
        mRoutes.add(new Route(method, pattern.split("/"), handler));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = exchange.getRequestURI().getRawPath().substring(PREFIX.length());
            Request request = new Request(mServer, exchange, path);
            Object result = route(exchange.getRequestMethod(), request).handle(request);
            if (result instanceof byte[]) {
                type = "application/octet-stream";
                body = (byte[]) result;
            } else if (result instanceof String) {
                type = "text/plain; charset=utf-8";
                body = ((String) result).getBytes(StandardCharsets.UTF_8);
            } else {
                body = result == null ? new byte[0] : StubServer.JSON.writeValueAsBytes(result);
            }
        } catch (HttpError e) {
            status = e.mStatus;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Finds the route of the method and path and fills the request's path variables. */
    private Handler route(String method, Request request) {
        for (Route route : mRoutes) {
            if (!route.mMethod.equals(method) || route.mPattern.length != request.mSegments.length) {
                continue;
            }
            request.mVars.clear();
            boolean match = true;
            for (int i = 0; i < route.mPattern.length && match; i++) {
                String part = route.mPattern[i];
                if (part.startsWith("{")) {
                    request.mVars.put(part.substring(1, part.length() - 1), request.mSegments[i]);
                } else {
                    match = part.equals(request.mSegments[i]);
                }
            }
            if (match) {
                return route.mHandler;
            }
        }
        throw new HttpError(404, "No endpoint " + method + " " + request.mPath);
    }

    private static class Route {

        final String mMethod;

        final String[] mPattern;

        final Handler mHandler;

        Route(String method, String[] pattern, Handler handler) {
            mMethod = method;
            mPattern = pattern;
            mHandler = handler;
        }
    }
}
