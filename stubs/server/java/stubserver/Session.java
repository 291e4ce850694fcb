package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A session of the stand-in server: its token, its user (an entry of users.json) and the workspaces it opened.
 */
public class Session {

    private static final AtomicInteger sWorkSpaceIds = new AtomicInteger();

    public final String mToken = UUID.randomUUID().toString().replace("-", "");

    public final JsonNode mUser;

    /** The user's locale, else the one the caller asked for (Accept-Language), as language_COUNTRY. */
    public final String mLocale;

    /** Workspace id to its metadata ({id, entity, insertAllowed}); areas may keep more of its state in the node. */
    public final Map<String, ObjectNode> mWorkSpaces = new ConcurrentHashMap<>();

    public Session(JsonNode user, String acceptLanguage) {
        mUser = user;
        mLocale = user.path("locale").asText(String.valueOf(acceptLanguage).replace('-', '_'));
    }

    /**
     * Opens a workspace in this session: gives the node a new id and keeps it.
     *
     * @return the new workspace id
     */
    public String addWorkSpace(ObjectNode metaData) {
        String id = "W" + sWorkSpaceIds.incrementAndGet();
        metaData.put("id", id);
        mWorkSpaces.put(id, metaData);
        return id;
    }
}
