package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Record detail endpoints: a new record with its entity's defaults (entries.json: literal values, or minutes from now
 * for times), saving a record into records.json (refused with status messages when a required attribute of
 * metadata.json is empty), lookup suggestions and preselections computed from an attribute's key range or from the
 * records of its lookup entity, and the symbol images of key range values (symbols/{imageId}.png).
 */
public class EntryArea implements Area {

    private static final AtomicInteger sPks = new AtomicInteger();

    private StubServer mServer;

    @Override
    public void register(StubServer server, Router router) {
        mServer = server;
        router.add("POST", "workspace/v1/entry/new", this::newEntry);
        router.add("POST", "workspace/v1/entry/save", this::save);
        router.add("POST", "lookup/v1/suggestions", r -> lookup(r, r.query("query"), "true".equals(r.query("picklistBehavior")),
                "true".equals(r.query("fieldFocusLost"))));
        router.add("POST", "lookup/v1/preselection", r -> lookup(r, null, true, false));
        router.add("GET", "lookup/v1/symbols/{imageId}", this::symbol);
    }

    /** A workspace (the given one or a new one) whose only element is a new record with a value per asked attribute. */
    private Object newEntry(Request request) throws IOException {
        Session session = request.session();
        JsonNode body = request.json();
        String entity = body.path("metaData").path("entity").asText();
        ObjectNode entry = StubServer.JSON.createObjectNode();
        entry.putNull("pk");
        entry.put("entity", entity);
        entry.put("writable", true);
        ObjectNode values = entry.putObject("values");
        JsonNode defaults = mServer.data("entries.json").path("defaults").path(entity);
        for (JsonNode attribute : attributes(entity)) {
            String id = attribute.path("id").asText();
            if (body.path("config").path("additionalFields").isArray() && !contains(body.path("config").path("additionalFields"), id)) {
                continue;
            }
            ObjectNode value = values.putObject(id);
            value.put("_type", valueType(attribute));
            JsonNode preset = defaults.path(id);
            if ("TimeStamp".equals(value.path("_type").asText()) && preset.isNumber()) {
                value.put("value", System.currentTimeMillis() / 60000 * 60000 + preset.asLong() * 60000);
            } else {
                value.set("value", preset.isMissingNode() ? null : preset);
            }
            value.put("writable", !attribute.path("readOnly").asBoolean());
            value.put("readable", true);
        }
        entry.putObject("status").putArray("messages");
        ObjectNode workSpace = workSpace(session, body.path("metaData"), entity);
        workSpace.putArray("elements").add(entry);
        return workSpace;
    }

    /**
     * Stores the entry as a new record (no pk) or over the record of its pk. With an empty required value it is
     * answered unchanged with an error message on the entry and the value.
     */
    private Object save(Request request) throws IOException {
        Session session = request.session();
        JsonNode body = request.json();
        ObjectNode entry = body.path("entry").deepCopy();
        String entity = entry.path("entity").asText();
        ArrayNode messages = entry.putObject("status").putArray("messages");
        // Statuses are answered for the values sent now, not echoed from an earlier answer.
        for (JsonNode value : entry.path("values")) {
            if (value.isObject()) {
                ((ObjectNode) value).remove("status");
            }
        }
        String displayName = null;
        for (JsonNode attribute : attributes(entity)) {
            JsonNode value = entry.path("values").path(attribute.path("id").asText());
            String text = value.path("value").isObject() ? value.path("value").path("key").asText() : value.path("value").asText("");
            if (attribute.path("required").asBoolean() && text.isEmpty()) {
                String message = attribute.path("displayName").asText() + " is required.";
                messages.add(message(message));
                if (value.isObject()) {
                    ((ObjectNode) value).putObject("status").putArray("messages").add(message(message));
                }
            }
            if (displayName == null && value.path("value").isTextual() && !text.isEmpty()) {
                displayName = text;
            }
        }
        ObjectNode workSpace = workSpace(session, body.path("metaData"), entity);
        ArrayNode elements = workSpace.putArray("elements");
        if (messages.size() > 0) {
            elements.add(entry);
            return workSpace;
        }
        ArrayNode records = (ArrayNode) mServer.data("records.json");
        ObjectNode record = null;
        for (JsonNode row : records) {
            if (row.path("pk").asText().equals(entry.path("pk").asText(null))) {
                record = (ObjectNode) row;
            }
        }
        if (record == null) {
            record = records.addObject();
            record.put("pk", "N" + sPks.incrementAndGet());
            record.put("entity", entity);
            record.put("writable", true);
            record.putObject("values");
        }
        ImageArea.storeImages(mServer, entry.path("values"));
        ((ObjectNode) record.get("values")).setAll((ObjectNode) entry.path("values"));
        record.put("displayName", displayName != null ? displayName : record.path("pk").asText());
        record.put("updateDate", new Timestamp(System.currentTimeMillis()).toString().substring(0, 19));
        ObjectNode saved = record.deepCopy();
        saved.set("status", entry.get("status"));
        elements.add(saved);
        return workSpace;
    }

    /**
     * The lookup items of the field (query param): all for a pick list (or no query), else those whose key starts with
     * the query or whose description has a word starting with it (case ignored); after focus loss an exact key first.
     */
    private Object lookup(Request request, String query, boolean all, boolean focusLost) throws IOException {
        request.session();
        JsonNode attribute = attribute(request.query("field"));
        List<ObjectNode> items = new ArrayList<>();
        String lowerQuery = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (JsonNode candidate : candidates(attribute)) {
            JsonNode value = candidate.path("lookupValue").path("value");
            boolean match = all || lowerQuery.isEmpty() || value.path("key").asText().toLowerCase(Locale.ROOT).startsWith(lowerQuery);
            for (String word : value.path("description").asText().toLowerCase(Locale.ROOT).split("\\W+")) {
                match |= !lowerQuery.isEmpty() && word.startsWith(lowerQuery);
            }
            if (match) {
                boolean exact = focusLost && value.path("key").asText().equalsIgnoreCase(query);
                items.add(exact ? 0 : items.size(), (ObjectNode) candidate);
            }
        }
        ObjectNode result = StubServer.JSON.createObjectNode();
        result.putArray("items").addAll(items);
        return result;
    }

    /** The values of the attribute's key range, or the records of its lookup entity, as lookup items. */
    private List<JsonNode> candidates(JsonNode attribute) throws IOException {
        List<JsonNode> items = new ArrayList<>();
        if (attribute.hasNonNull("keyRange")) {
            for (JsonNode keytab : mServer.data("metadata.json").path("keyRanges").path(attribute.path("keyRange").asText())) {
                ObjectNode value = StubServer.JSON.createObjectNode();
                value.put("pk", keytab.path("pk").asText()).put("key", keytab.path("key").asText()).put("description", keytab.path("description").asText());
                value.set("symbol", keytab.get("symbol"));
                items.add(item(keytab.path("pk").asText(), value, !keytab.path("active").asBoolean()));
            }
        } else {
            for (JsonNode row : mServer.data("records.json")) {
                if (row.path("entity").asText().equals(attribute.path("lookupEntity").asText())) {
                    ObjectNode value = StubServer.JSON.createObjectNode();
                    value.put("pk", row.path("pk").asText()).put("key", row.path("pk").asText()).put("description", row.path("displayName").asText());
                    items.add(item(row.path("pk").asText(), value, false));
                }
            }
        }
        return items;
    }

    private Object symbol(Request request) throws IOException {
        request.session();
        File file = mServer.file("symbols/" + request.var("imageId") + ".png");
        if (!file.isFile()) {
            throw new HttpError(404, "Unknown symbol " + request.var("imageId"));
        }
        return Files.readAllBytes(file.toPath());
    }

    private static ObjectNode item(String id, ObjectNode value, boolean disabled) {
        ObjectNode item = StubServer.JSON.createObjectNode();
        item.put("id", id);
        item.put("label", value.path("key").asText() + " - " + value.path("description").asText());
        item.put("disabled", disabled);
        ObjectNode lookupValue = item.putObject("lookupValue");
        lookupValue.put("_type", "LookupVO").put("writable", true).put("readable", true);
        lookupValue.set("value", value);
        return item;
    }

    private static ObjectNode message(String text) {
        return StubServer.JSON.createObjectNode().put("_type", "StatusMessage").put("severity", "ERROR").put("message", text);
    }

    /** The workspace of the request's metadata (its id kept), or a new one of the session. */
    private static ObjectNode workSpace(Session session, JsonNode metaData, String entity) {
        ObjectNode meta = StubServer.JSON.createObjectNode();
        meta.put("entity", entity);
        meta.put("insertAllowed", true);
        if (metaData.hasNonNull("id")) {
            meta.put("id", metaData.path("id").asText());
        } else {
            session.addWorkSpace(meta);
        }
        ObjectNode workSpace = StubServer.JSON.createObjectNode();
        workSpace.set("metaData", meta.deepCopy());
        workSpace.putObject("status").putArray("messages");
        return workSpace;
    }

    /** The value type (_type) of an attribute type. */
    private static String valueType(JsonNode attribute) {
        switch (attribute.path("_type").asText()) {
            case "INTEGER_TEXT_FIELD": return "Integer";
            case "LONG_TEXT_FIELD": return "Long";
            case "DECIMAL_FIELD": return "Double";
            case "JCHECK_BOX": case "JRADIO_BUTTON": return "Boolean";
            case "DATE_TEXT_FIELD": case "SPLITTED_DATE_TIME_FIELD": return "TimeStamp";
            case "LOOKUP_FIELD": return "LookupVO";
            case "IMAGE_SELECTION_FIELD": return "DataDimension";
            default: return "String";
        }
    }

    private JsonNode attributes(String entity) throws IOException {
        for (JsonNode candidate : mServer.data("metadata.json").path("entities")) {
            if (candidate.path("id").asText().equals(entity)) {
                return candidate.path("attributes");
            }
        }
        throw new HttpError(400, "Unknown entity " + entity);
    }

    /** The attribute of metadata.json with the id (its entity follows the last dot). */
    private JsonNode attribute(String id) throws IOException {
        for (JsonNode attribute : attributes(id.substring(id.lastIndexOf('.') + 1))) {
            if (attribute.path("id").asText().equals(id)) {
                return attribute;
            }
        }
        throw new HttpError(400, "Unknown attribute " + id);
    }

    private static boolean contains(JsonNode array, String text) {
        for (JsonNode element : array) {
            if (element.asText().equals(text)) {
                return true;
            }
        }
        return false;
    }
}
