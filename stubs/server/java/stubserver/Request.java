package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to the stand-in server as its handler sees it: path variables, matrix and query params, the body and
 * the caller's Basic credentials or session token.
 */
public class Request {

    public final StubServer mServer;

    public final HttpExchange mExchange;

    /** The path below /rest/api/private/ as sent, with its matrix params. */
    public final String mPath;

    /** The decoded path segments without their matrix params. */
    final String[] mSegments;

    final Map<String, String> mVars = new HashMap<>();

    private final Map<String, Map<String, String>> mMatrix = new HashMap<>();

    private final Map<String, List<String>> mQuery = new HashMap<>();

    private final byte[] mBody;

    Request(StubServer server, HttpExchange exchange, String path) throws IOException {
        mServer = server;
        mExchange = exchange;
        mPath = path;
        mSegments = path.split("/");
        for (int i = 0; i < mSegments.length; i++) {
            String[] parts = mSegments[i].split(";");
            mSegments[i] = decode(parts[0]);
            for (int p = 1; p < parts.length; p++) {
                String[] param = pair(parts[p]);
                mMatrix.computeIfAbsent(mSegments[i], k -> new HashMap<>()).put(param[0], param[1]);
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null && !query.isEmpty()) {
            for (String raw : query.split("&")) {
                String[] param = pair(raw);
                mQuery.computeIfAbsent(param[0], k -> new ArrayList<>()).add(param[1]);
            }
        }
        mBody = exchange.getRequestBody().readAllBytes();
    }

    /** @return the value of the route's path variable {name} */
    public String var(String name) {
        return mVars.get(name);
    }

    /** @return the first value of the query param, or null */
    public String query(String name) {
        List<String> values = mQuery.get(name);
        return values == null ? null : values.get(0);
    }

    /** @return every value of a repeated query param (e.g. entities=A&entities=B), empty when absent */
    public List<String> queryAll(String name) {
        List<String> values = mQuery.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    /** @return the matrix param of a path segment, e.g. matrix("filter", "display") for .../filter;display=app */
    public String matrix(String segment, String key) {
        Map<String, String> params = mMatrix.get(segment);
        return params == null ? null : params.get(key);
    }

    public String header(String name) {
        return mExchange.getRequestHeaders().getFirst(name);
    }

    /** @return the JSON body, a missing node when the request has none */
    public JsonNode json() throws IOException {
        return mBody.length == 0 ? MissingNode.getInstance() : StubServer.JSON.readTree(mBody);
    }

    public byte[] body() {
        return mBody;
    }

    /** @return user and password of the Basic Authorization header; 401 when it has none */
    public String[] basic() {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            throw new HttpError(401, "Authorization required");
        }
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? new String[]{pair, ""} : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
    }

    /** @return the session whose token the caller sends as Basic token:token; 401 when it is unknown */
    public Session session() {
        String[] auth = basic();
        Session session = mServer.mSessions.get(auth[0]);
        if (session == null || !auth[0].equals(auth[1])) {
            throw new HttpError(401, "Session unknown or expired");
        }
        return session;
    }

    /** Splits an encoded key=value pair and decodes both parts. */
    private static String[] pair(String raw) {
        int eq = raw.indexOf('=');
        return new String[]{decode(eq < 0 ? raw : raw.substring(0, eq)), eq < 0 ? "" : decode(raw.substring(eq + 1))};
    }

    private static String decode(String raw) {
        try {
            return URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
