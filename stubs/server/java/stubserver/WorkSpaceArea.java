package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Workspace endpoints: record searches (by entity, search text, pks or a relation to a record, paged as the request
 * asks), the count of related records, the records linked to one record, and the user's favorites. The records are
 * the rows of records.json; two records are related when one holds a lookup value whose pk is the other's. A
 * relation of relations.json names the entities it joins. favorites.json holds each user's favorite pks.
 */
public class WorkSpaceArea implements Area {

    private StubServer mServer;

    @Override
    public void register(StubServer server, Router router) {
        mServer = server;
        router.add("POST", "workspace/v1/search", this::search);
        router.add("POST", "workspace/v1/count", this::count);
        router.add("POST", "search/v1/dependent/{entity}", this::dependent);
        router.add("POST", "favorites/v1/favorites", this::favorites);
    }

    /** Query params: entity, query (text), pks, first, count; or a body parameter {pk, relation}. */
    private Object search(Request request) throws IOException {
        Session session = request.session();
        JsonNode body = request.json();
        String entity = request.query("entity");
        List<JsonNode> rows = body.path("parameter").isObject() ? related(body.path("parameter"))
                : records(entity, request.queryAll("pks"), request.query("query"));
        if (body.path("parameter").isObject()) {
            entity = relation(body.path("parameter").path("relation").asText()).path("slave").asText();
        }
        int first = request.query("first") != null ? Integer.parseInt(request.query("first")) : 0;
        int count = request.query("count") != null ? Integer.parseInt(request.query("count")) : rows.size();
        ObjectNode workSpace = workSpace(session, entity, body.path("config"));
        ArrayNode elements = workSpace.putArray("elements");
        for (JsonNode row : rows.subList(Math.min(first, rows.size()), Math.min(first + count, rows.size()))) {
            elements.add(element(session, row));
        }
        return workSpace;
    }

    private Object count(Request request) throws IOException {
        request.session();
        JsonNode parameter = request.json().path("parameter");
        ObjectNode result = StubServer.JSON.createObjectNode();
        result.put("count", related(parameter).size());
        result.put("moreData", false);
        result.put("relation", parameter.path("relation").asText());
        return result;
    }

    /** For each asked relation the first topCount records linked to the record pk of the entity. */
    private Object dependent(Request request) throws IOException {
        Session session = request.session();
        String pk = request.query("pk");
        ObjectNode result = StubServer.JSON.createObjectNode();
        ObjectNode relations = result.putObject("entries").putObject(pk).putObject("relations");
        for (JsonNode asked : request.json().path("relations")) {
            JsonNode relation = relation(asked.path("relationName").asText());
            String entity = request.var("entity").equals(relation.path("master").asText()) ? relation.path("slave").asText()
                    : relation.path("master").asText();
            ObjectNode container = StubServer.JSON.createObjectNode();
            container.set("metaData", workSpace(session, entity, asked.path("config")).get("metaData"));
            config(container, asked.path("config"));
            ArrayNode rows = container.putObject("data").putArray("rows");
            for (JsonNode row : linked(pk, entity)) {
                if (rows.size() < asked.path("topCount").asInt(Integer.MAX_VALUE)) {
                    rows.add(element(session, row));
                }
            }
            relations.set(asked.path("relationName").asText(), container);
        }
        return result;
    }

    /**
     * Per entity all favorite pks of the user (newPks) and the rows of those changed after the query param
     * lastSyncDate (updatePks, all without it).
     */
    private Object favorites(Request request) throws IOException {
        Session session = request.session();
        long lastSync = request.query("lastSyncDate") != null ? Long.parseLong(request.query("lastSyncDate")) : 0;
        ObjectNode result = StubServer.JSON.createObjectNode();
        ObjectNode favorites = result.putObject("favorites");
        for (JsonNode pk : favoritePks(session)) {
            JsonNode row = record(pk.asText());
            ObjectNode entityFavorites = (ObjectNode) favorites.get(row.path("entity").asText());
            if (entityFavorites == null) {
                entityFavorites = favorites.putObject(row.path("entity").asText());
                config(entityFavorites, request.json().path("config"));
                entityFavorites.putObject("data").putArray("rows");
                entityFavorites.putArray("newPks");
                entityFavorites.putArray("updatePks");
            }
            ((ArrayNode) entityFavorites.get("newPks")).add(pk.asText());
            if (Timestamp.valueOf(row.path("updateDate").asText()).getTime() > lastSync) {
                ((ArrayNode) entityFavorites.get("updatePks")).add(pk.asText());
                ((ArrayNode) entityFavorites.path("data").get("rows")).add(element(session, row));
            }
        }
        result.put("lastSyncDate", System.currentTimeMillis());
        return result;
    }

    /** @return the records of the entity (any when null), with one of the pks (any when none), containing the text */
    private List<JsonNode> records(String entity, List<String> pks, String text) throws IOException {
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode row : mServer.data("records.json")) {
            if ((entity == null || entity.equals(row.path("entity").asText())) && (pks.isEmpty() || pks.contains(row.path("pk").asText()))
                    && (text == null || contains(row, text.toLowerCase(Locale.ROOT)))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** @return whether the display name or a value of the record contains the lower case text */
    static boolean contains(JsonNode row, String text) {
        StringBuilder content = new StringBuilder(row.path("displayName").asText());
        for (JsonNode value : row.path("values")) {
            content.append('\n').append(value.path("value").isObject() ? value.path("value").path("description").asText() : value.path("value").asText());
        }
        return content.toString().toLowerCase(Locale.ROOT).contains(text);
    }

    private JsonNode record(String pk) throws IOException {
        List<JsonNode> rows = records(null, List.of(pk), null);
        if (rows.isEmpty()) {
            throw new HttpError(404, "Unknown record " + pk);
        }
        return rows.get(0);
    }

    /** @return the records of the relation's slave entity linked to the record parameter.pk */
    private List<JsonNode> related(JsonNode parameter) throws IOException {
        return linked(parameter.path("pk").asText(), relation(parameter.path("relation").asText()).path("slave").asText());
    }

    /** @return the records of the entity that point at the record pk with a lookup value, or that it points at */
    private List<JsonNode> linked(String pk, String entity) throws IOException {
        List<JsonNode> rows = new ArrayList<>();
        JsonNode record = record(pk);
        for (JsonNode row : records(entity, List.of(), null)) {
            if (pointsAt(row, pk) || pointsAt(record, row.path("pk").asText())) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean pointsAt(JsonNode row, String pk) {
        for (JsonNode value : row.path("values")) {
            if ("LookupVO".equals(value.path("_type").asText()) && pk.equals(value.path("value").path("pk").asText())) {
                return true;
            }
        }
        return false;
    }

    private JsonNode relation(String name) throws IOException {
        for (JsonNode relation : mServer.data("relations.json")) {
            if (name.equals(relation.path("relation").asText())) {
                return relation;
            }
        }
        throw new HttpError(400, "Unknown relation " + name);
    }

    private JsonNode favoritePks(Session session) throws IOException {
        return mServer.data("favorites.json").path(session.mUser.path("user").asText());
    }

    /** @return a workspace opened in the session: {metaData: {id, entity, insertAllowed}, config, status} */
    private ObjectNode workSpace(Session session, String entity, JsonNode config) {
        ObjectNode metaData = StubServer.JSON.createObjectNode();
        metaData.put("entity", entity);
        metaData.put("insertAllowed", true);
        session.addWorkSpace(metaData);
        ObjectNode workSpace = StubServer.JSON.createObjectNode();
        workSpace.set("metaData", metaData.deepCopy());
        config(workSpace, config);
        workSpace.putObject("status").putArray("messages");
        return workSpace;
    }

    /** Sets the result config the request sent, if it sent one. */
    private static void config(ObjectNode container, JsonNode config) {
        if (config.isObject()) {
            container.set("config", config);
        }
    }

    /** @return the record as the app reads it, marked as the user's favorite or not */
    private ObjectNode element(Session session, JsonNode row) throws IOException {
        ObjectNode element = row.deepCopy();
        boolean favorite = false;
        for (JsonNode pk : favoritePks(session)) {
            favorite |= pk.asText().equals(row.path("pk").asText());
        }
        element.put("favorite", favorite);
        return element;
    }
}
