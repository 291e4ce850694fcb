/*
 * Maps a Pair of name and JSON text to a METADATA row with columns NAME and VALUE, and back.
 * MetaDataLogicController.set writes such pairs, and its reads select a row by NAME and take the
 * Pair's second element as the JSON.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

/**
 * Database strategy for the key/value store of MetaDataLogicController: a name and its JSON text.
 */
public class KeyValueDataBaseStrategy extends DefaultDataBaseStrategy<Pair<String, String>> {

    public static KeyValueDataBaseStrategy INSTANCE;

    private KeyValueDataBaseStrategy() {}

    /**
     * Creates the single instance lazily on first use. The method is synchronized so that
     * concurrent first calls still get one instance.
     */
    public static synchronized KeyValueDataBaseStrategy getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KeyValueDataBaseStrategy();
        }
        return INSTANCE;
    }

    @Override
    public Pair<String, String> createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        // Each read builds a new Pair, with NAME as first and VALUE as second, mirroring
        // getContentValues.
        return new Pair<>(cursor.getString(cursor.getColumnIndex("NAME")), cursor.getString(cursor.getColumnIndex("VALUE")));
    }

    @Override
    public ContentValues getContentValues(Pair<String, String> entry) {
        ContentValues result = new ContentValues();
        result.put("NAME", entry.first);
        result.put("VALUE", entry.second);
        return result;
    }

    @Override
    public String getTableName() {
        return "METADATA";
    }
}
