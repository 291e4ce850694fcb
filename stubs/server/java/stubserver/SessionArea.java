package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * Session endpoints: login with the user's Basic credentials (checked against users.json), logout, and session
 * recovery, which opens a new session and re-creates the caller's workspaces under new ids.
 */
public class SessionArea implements Area {

    private StubServer mServer;

    @Override
    public void register(StubServer server, Router router) {
        mServer = server;
        router.add("GET", "session/v1/session", this::login);
        router.add("DELETE", "session/v1/session", this::logout);
        router.add("POST", "session/v1/session/recovery", this::recover);
    }

    private Object login(Request request) throws IOException {
        String[] credentials = request.basic();
        return answer(open(user(credentials[0], credentials[1]), request));
    }

    private Object logout(Request request) {
        mServer.mSessions.remove(request.session().mToken);
        return null;
    }

    /** A token caller gets its session replaced; a credentials caller (after a 401) gets a new one. */
    private Object recover(Request request) throws IOException {
        String[] auth = request.basic();
        Session old = auth[0].equals(auth[1]) ? mServer.mSessions.remove(auth[0]) : null;
        Session session = open(old != null ? old.mUser : user(auth[0], auth[1]), request);
        ObjectNode result = StubServer.JSON.createObjectNode();
        result.set("newSession", answer(session));
        ArrayNode recovered = result.putArray("workSpacesToRecover");
        for (JsonNode workSpace : request.json().path("workSpacesToRecover")) {
            JsonNode oldMetaData = workSpace.path("oldMetaData");
            String oldId = oldMetaData.path("id").asText();
            ObjectNode state = old != null && old.mWorkSpaces.containsKey(oldId) ? old.mWorkSpaces.get(oldId) : find(oldId);
            ObjectNode entry = recovered.addObject();
            entry.set("oldMetaData", oldMetaData);
            entry.put("newId", session.addWorkSpace((state != null ? state : oldMetaData).deepCopy()));
        }
        return result;
    }

    /** @return the user of users.json with this name (case ignored) and password; 401 otherwise */
    private JsonNode user(String name, String password) throws IOException {
        for (JsonNode user : mServer.data("users.json")) {
            if (user.path("user").asText().equalsIgnoreCase(name) && user.path("password").asText().equals(password)) {
                return user;
            }
        }
        throw new HttpError(401, "Wrong user name or password");
    }

    /** @return the state a running session keeps for the workspace id, or null */
    private ObjectNode find(String workSpaceId) {
        for (Session session : mServer.mSessions.values()) {
            ObjectNode state = session.mWorkSpaces.get(workSpaceId);
            if (state != null) {
                return state;
            }
        }
        return null;
    }

    private Session open(JsonNode user, Request request) {
        Session session = new Session(user, request.header("Accept-Language"));
        mServer.mSessions.put(session.mToken, session);
        return session;
    }

    private ObjectNode answer(Session session) {
        ObjectNode answer = StubServer.JSON.createObjectNode();
        answer.put("sessionToken", session.mToken);
        answer.put("shortCut", session.mUser.path("shortCut").asText());
        answer.put("locale", session.mLocale);
        return answer;
    }
}
