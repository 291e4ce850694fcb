package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * What the login loads after the session is opened: the licence check of a module (always refused: this stand-in
 * licenses nothing), and the metadata of metadata.json (entities with their attributes, masks built from those,
 * icons, key ranges, searches, the app settings) and relations.json, each for the entities the request names.
 */
public class MetaDataArea implements Area {

    private StubServer mServer;

    @Override
    public void register(StubServer server, Router router) {
        mServer = server;
        router.add("GET", "license/v1/modules/{module}", this::module);
        router.add("GET", "metadata/v1/entities/filter", this::entities);
        router.add("GET", "metadata/v1/entities/icons", r -> perEntity(r, "icons", e -> e.path("icon")));
        router.add("GET", "metadata/v1/attributes", r -> perEntity(r, "metaData", this::attributes));
        router.add("GET", "metadata/v1/masks/app", this::masks);
        router.add("GET", "metadata/v1/relations", this::relations);
        router.add("GET", "metadata/v1/searches/cockpit", this::cockpitSearches);
        router.add("GET", "lookup/v1/keyranges", this::keyRanges);
        router.add("GET", "settings/v1/user/app", this::settings);
        router.add("GET", "settings/v1/user/information", this::userInformation);
    }

    private Object module(Request request) {
        request.session();
        throw new HttpError(403, "The module " + request.var("module") + " is not licensed.");
    }

    /** The entities the app may use (matrix param filter;display=app): each without its attributes. */
    private Object entities(Request request) throws IOException {
        request.session();
        ObjectNode result = StubServer.JSON.createObjectNode();
        ArrayNode list = result.putArray("metaData");
        for (JsonNode entity : metaData().path("entities")) {
            ObjectNode row = entity.deepCopy();
            row.remove(List.of("attributes", "icon"));
            list.add(row);
        }
        return result;
    }

    /** @return {key: {entity: value of the entity}} for each known entity of the query param entities */
    private Object perEntity(Request request, String key, Function<JsonNode, JsonNode> value) throws IOException {
        request.session();
        ObjectNode result = StubServer.JSON.createObjectNode();
        ObjectNode map = result.putObject(key);
        for (JsonNode entity : entities(request.queryAll("entities"))) {
            map.set(entity.path("id").asText(), value.apply(entity));
        }
        return result;
    }

    /** The attributes of an entity, readable and visible unless they say otherwise. */
    private JsonNode attributes(JsonNode entity) {
        ArrayNode attributes = StubServer.JSON.createArrayNode();
        for (JsonNode attribute : entity.path("attributes")) {
            ObjectNode copy = StubServer.JSON.createObjectNode().put("readable", true).put("visible", true);
            copy.setAll((ObjectNode) attribute);
            attributes.add(copy);
        }
        return attributes;
    }

    /** Per entity a mask of one column with all attributes (one row high unless heightFactor), and a quick mask with the required ones. */
    private Object masks(Request request) throws IOException {
        request.session();
        ObjectNode result = StubServer.JSON.createObjectNode();
        ObjectNode masks = result.putObject("masks");
        ObjectNode quickMasks = result.putObject("quickMasks");
        for (JsonNode entity : entities(request.queryAll("entities"))) {
            masks.set(entity.path("id").asText(), mask(entity, false));
            quickMasks.set(entity.path("id").asText(), mask(entity, true));
        }
        return result;
    }

    private ObjectNode mask(JsonNode entity, boolean requiredOnly) {
        ObjectNode mask = StubServer.JSON.createObjectNode();
        ObjectNode column = mask.putArray("tabs").addObject().putArray("groups").addObject().putArray("columns").addObject();
        column.put("title", entity.path("displayName").asText()).put("width", 1).put("verticalPos", -1);
        ArrayNode fields = column.putArray("fields");
        for (JsonNode attribute : entity.path("attributes")) {
            if (!requiredOnly || attribute.path("required").asBoolean()) {
                fields.addObject().put("attributeName", attribute.path("id").asText()).put("type", attribute.path("maskType").asText("DEFAULT")).put("heightFactor", attribute.path("heightFactor").asInt(1));
            }
        }
        return mask;
    }

    /** Per master entity the relations of relations.json to one of the slave entities. */
    private Object relations(Request request) throws IOException {
        request.session();
        ObjectNode result = StubServer.JSON.createObjectNode();
        ObjectNode map = result.putObject("metaData");
        for (String master : request.queryAll("master")) {
            ArrayNode list = map.putArray(master);
            for (JsonNode relation : mServer.data("relations.json")) {
                if (master.equals(relation.path("master").asText()) && request.queryAll("slave").contains(relation.path("slave").asText())) {
                    list.add(relation);
                }
            }
        }
        return result;
    }

    /** Per entity of the query param entities its cockpit searches. */
    private Object cockpitSearches(Request request) throws IOException {
        request.session();
        ObjectNode result = StubServer.JSON.createObjectNode();
        for (JsonNode search : metaData().path("searches")) {
            if (search.path("cockpit").asBoolean() && request.queryAll("entities").contains(search.path("entity").asText())) {
                result.withArrayProperty(search.path("entity").asText()).add(search(search));
            }
        }
        return result;
    }

    private Object keyRanges(Request request) throws IOException {
        request.session();
        ObjectNode result = StubServer.JSON.createObjectNode();
        ObjectNode map = result.putObject("keyRanges");
        for (String range : request.queryAll("ranges")) {
            if (metaData().path("keyRanges").has(range)) {
                map.set(range, metaData().path("keyRanges").get(range));
            }
        }
        return result;
    }

    /** The settings of metadata.json with the entities of the query param, the searches and the default one. */
    private Object settings(Request request) throws IOException {
        request.session();
        ObjectNode result = metaData().path("settings").deepCopy();
        ArrayNode entities = result.putArray("mainMenuEntities");
        for (JsonNode entity : entities(request.queryAll("entities"))) {
            entities.add(entity.path("id").asText());
        }
        result.set("luceneEntities", entities.deepCopy());
        ArrayNode searches = result.putArray("circumSearches");
        for (JsonNode search : metaData().path("searches")) {
            searches.add(search(search));
            if (search.path("default").asBoolean()) {
                result.set("defaultCockpitSearch", search(search));
            }
        }
        return result;
    }

    private Object userInformation(Request request) {
        JsonNode user = request.session().mUser;
        return StubServer.JSON.createObjectNode().put("fullUserName", user.path("fullName").asText(user.path("user").asText()));
    }

    private static ObjectNode search(JsonNode search) {
        return StubServer.JSON.createObjectNode().put("entity", search.path("entity").asText()).put("displayName", search.path("displayName").asText());
    }

    private JsonNode metaData() throws IOException {
        return mServer.data("metadata.json");
    }

    /** @return the entities of metadata.json with one of the given ids, in the file's order */
    private List<JsonNode> entities(List<String> ids) throws IOException {
        List<JsonNode> result = new ArrayList<>();
        for (JsonNode entity : metaData().path("entities")) {
            if (ids.contains(entity.path("id").asText())) {
                result.add(entity);
            }
        }
        return result;
    }
}
