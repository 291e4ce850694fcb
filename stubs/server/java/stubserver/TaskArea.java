package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The task list: GET tasklist/v1/tasklist/ALL answers a session the tasks of its user in tasks.json, by task type,
 * each from "after" seconds after the session's first task query on; it tells which types changed since the
 * session's last call (sending only their lists) and adds the user's client updates that fell due since. While
 * nothing changed it holds the answer (long polling) until something falls due or {@link #HOLD_MILLIS} passed,
 * within the app's 60 s read time-out.
 */
public class TaskArea implements Area {

    static final long HOLD_MILLIS = 50000;

    private StubServer mServer;

    private final Map<Session, State> mStates = Collections.synchronizedMap(new WeakHashMap<Session, State>());

    /** What a session was sent: the JSON of each type's list and the indices of the client updates. */
    private static class State {

        final long mStart = System.currentTimeMillis();

        final Map<String, String> mSent = new HashMap<>();

        final Set<Integer> mUpdatesSent = new HashSet<>();
    }

    @Override
    public void register(StubServer server, Router router) {
        mServer = server;
        router.add("GET", "tasklist/v1/tasklist/ALL", this::taskList);
    }

    private Object taskList(Request request) throws Exception {
        Session session = request.session();
        State state = mStates.computeIfAbsent(session, s -> new State());
        long end = System.currentTimeMillis() + HOLD_MILLIS;
        while (!answer(session, state, false).path("isAnyChange").asBoolean() && System.currentTimeMillis() < end
                && mServer.mSessions.containsValue(session)) {
            Thread.sleep(100);
        }
        return answer(session, state, true);
    }

    /** @param sent whether the answer is sent, so that the session's state takes it */
    private ObjectNode answer(Session session, State state, boolean sent) throws IOException {
        JsonNode data = mServer.data("tasks.json").path(session.mUser.path("user").asText());
        Map<String, ArrayNode> lists = new TreeMap<>();
        for (JsonNode task : data.path("tasks")) {
            if (due(task, state)) {
                ObjectNode item = task.deepCopy();
                item.remove("after");
                lists.computeIfAbsent(item.path("taskType").asText(), k -> StubServer.JSON.createArrayNode()).add(item);
            }
        }
        ObjectNode result = StubServer.JSON.createObjectNode();
        ObjectNode changes = result.putObject("changesMap");
        ObjectNode tasks = result.putObject("tasks");
        Set<String> types = new HashSet<>(lists.keySet());
        types.addAll(state.mSent.keySet());
        boolean anyChange = false;
        for (String type : types) {
            ArrayNode list = lists.getOrDefault(type, StubServer.JSON.createArrayNode());
            boolean changed = !list.toString().equals(state.mSent.get(type));
            changes.put(type, changed);
            if (changed) {
                tasks.set(type, list);
                anyChange = true;
                if (sent) {
                    state.mSent.put(type, list.toString());
                }
            }
        }
        ArrayNode updates = result.putArray("clientUpdates");
        for (int i = 0; i < data.path("clientUpdates").size(); i++) {
            JsonNode update = data.path("clientUpdates").get(i);
            if (due(update, state) && !state.mUpdatesSent.contains(i)) {
                updates.add(((ObjectNode) update.deepCopy()).without("after"));
                if (sent) {
                    state.mUpdatesSent.add(i);
                }
            }
        }
        result.put("isAnyChange", anyChange || updates.size() > 0);
        return result;
    }

    private static boolean due(JsonNode node, State state) {
        return System.currentTimeMillis() - state.mStart >= node.path("after").asLong() * 1000;
    }
}
