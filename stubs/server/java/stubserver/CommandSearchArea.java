package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Locale;

/**
 * The command search, its history and MyCRM. POST search/v1/command searches {query, selectedEntities}: each
 * selected entity of metadata.json whose display name contains the text becomes a command ("ENTITY"); its records
 * (records.json) whose display name or a value contains it become hits ("LUCENE_ENTRY"), at most {@link #MAX_HITS}
 * an entity and then a "more matches" item, after a divider. Each search goes to the front of the user's history
 * (GET search/v1/history; searchhistory.json, kept in memory, without repeats). GET mycrm/v1/mycrm answers the
 * MyCRM tree of mycrm.json.
 */
public class CommandSearchArea implements Area {

    static final int MAX_HITS = 3;

    private StubServer mServer;

    @Override
    public void register(StubServer server, Router router) {
        mServer = server;
        router.add("POST", "search/v1/command", this::search);
        router.add("GET", "search/v1/history", r -> StubServer.JSON.createObjectNode().set("data", history(r.session())));
        router.add("GET", "mycrm/v1/mycrm", r -> {
            r.session();
            return mServer.data("mycrm.json");
        });
    }

    private Object search(Request request) throws IOException {
        Session session = request.session();
        JsonNode query = request.json();
        String text = query.path("query").asText().toLowerCase(Locale.ROOT);
        ArrayNode history = history(session);
        ObjectNode search = StubServer.JSON.createObjectNode().set("data", query);
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).equals(search)) {
                history.remove(i);
            }
        }
        history.insert(0, search);

        ArrayNode items = StubServer.JSON.createArrayNode();
        ArrayNode hits = StubServer.JSON.createArrayNode();
        for (JsonNode entity : mServer.data("metadata.json").path("entities")) {
            String id = entity.path("id").asText();
            String displayName = entity.path("displayName").asText();
            if (!query.path("selectedEntities").toString().contains('"' + id + '"')) {
                continue;
            }
            if (displayName.toLowerCase(Locale.ROOT).contains(text)) {
                items.add(item("ENTITY", id, displayName));
            }
            int found = 0;
            for (JsonNode row : mServer.data("records.json")) {
                if (id.equals(row.path("entity").asText()) && WorkSpaceArea.contains(row, text) && ++found <= MAX_HITS) {
                    hits.add(item("LUCENE_ENTRY", id, row.path("displayName").asText()).put("id", row.path("pk").asText()));
                }
            }
            if (found > MAX_HITS) {
                hits.add(item("ENTITY", id, displayName).put("selectable", false).put("moreMatches", true));
            }
        }
        if (hits.size() > 0) {
            items.addObject().put("divider", true);
            items.addAll(hits);
        }
        return StubServer.JSON.createObjectNode().set("commandItems", items);
    }

    private static ObjectNode item(String actionType, String entity, String displayName) {
        return StubServer.JSON.createObjectNode().put("actionType", actionType).put("entity", entity).put("displayName", displayName)
                .put("selectable", true);
    }

    private ArrayNode history(Session session) throws IOException {
        ObjectNode histories = (ObjectNode) mServer.data("searchhistory.json");
        String user = session.mUser.path("user").asText();
        return histories.withArrayProperty(user);
    }
}
