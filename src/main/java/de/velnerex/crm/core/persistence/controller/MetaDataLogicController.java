package de.velnerex.crm.core.persistence.controller;

import android.util.Log;
import android.util.Pair;

import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;

/**
 * Key/value store of JSON texts in the database, such as "tasklist", "MyCrm" or the entries of a
 * key range under its name.
 */
public class MetaDataLogicController {

    /**
     * Null when the key is unknown.
     */
    public static <T> T resolve(String key, Class<T> type) {
        return ObjectMapperHelper.INSTANCE.getMappedParcelable(resolveJson(key), type);
    }

    /**
     * An unknown or null key, or a text that is no such list, gives an empty list.
     */
    public static <T> ArrayList<T> resolveArrayList(String key, Class<T> type) {
        String json = resolveJson(key);
        if (json != null) {
            try {
                return ObjectMapperHelper.INSTANCE.OBJECT_MAPPER.readValue(json,
                        ObjectMapperHelper.INSTANCE.OBJECT_MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, type));
            } catch (Exception e) {
                Log.e(MetaDataLogicController.class.getName(), "Error while trying to resolve list from " + json, e);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Stores the JSON under the key, replacing an earlier value. With useTransaction the write
     * runs in a transaction of its own.
     */
    public static void set(String key, String json, boolean useTransaction) {
        DatabaseManager.getInstance().create(new Pair<>(key, json), useTransaction);
    }

    private static String resolveJson(String key) {
        Pair<?, ?> entry = DatabaseManager.getInstance().readSingleEntry(Pair.class, new Predicate(new Condition("NAME", key)));
        return entry != null ? (String) entry.second : null;
    }
}
