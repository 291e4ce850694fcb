package de.velnerex.crm.core.persistence;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import de.velnerex.crm.core.persistence.contract.AttributeContainerContract;
import de.velnerex.crm.core.persistence.contract.AttributeMetaDataContract;
import de.velnerex.crm.core.persistence.contract.ColumnContractInfo;
import de.velnerex.crm.core.persistence.contract.EntityMetadataContract;
import de.velnerex.crm.core.persistence.contract.RelationMetaDataContract;
import de.velnerex.crm.core.persistence.strategy.AttributeContainerDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.AttributeContainerDisplayNameDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.AttributeMetaDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.DefaultDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.DraftDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.EntityMetaDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.KeyValueDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.core.persistence.strategy.RelationMetaDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.RelationWspAcDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.WorkSpaceDataBaseStrategy;
import de.velnerex.crm.module.search.parcelable.AttributeContainerDisplayNameParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.RelationWspAcParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;
import de.velnerex.crm.util.Triple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the app's SQLite database, creates all its tables and hands each parcelable class to its
 * database strategy. The class is looked up exactly, so a DraftParcelable goes to the draft
 * strategy and not to the one of its super class. init must have run before getInstance is used;
 * the application does that when the process starts.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "crm.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The tables of the strategies that have no contract; the column names are those the
     * strategies read.
     */
    private static final String[] SQL_CREATE_TABLES = {
            "CREATE TABLE DRAFT (PK TEXT PRIMARY KEY, AC TEXT, WSP_ID TEXT, ENTITYNAME TEXT, WRITABLE NUMERIC, LOCKED NUMERIC, "
                    + "DRAFT_DATE TEXT, UPDATE_DATE TEXT, FAILURE_DATE TEXT, STATUS TEXT, CONFIG TEXT, AC_VALUES TEXT)",
            "CREATE TABLE RELATION_WSP_AC (acPK TEXT, wspID TEXT, REL_ORDER INTEGER, UNIQUE (acPK, wspID) ON CONFLICT REPLACE)",
            "CREATE TABLE AC_DISPLAYNAME (acPK TEXT, wspID TEXT, DISPLAYNAME TEXT, UNIQUE (acPK, wspID) ON CONFLICT REPLACE)",
            "CREATE TABLE WORKSPACE (ID TEXT PRIMARY KEY, LOOKUP_PARENT_PK TEXT, LOOKUP_RELATION TEXT, METADATA TEXT, CONFIG TEXT, STATUS TEXT)",
            "CREATE TABLE METADATA (NAME TEXT PRIMARY KEY, VALUE TEXT)"};

    private static DatabaseManager INSTANCE;

    private final Map<Class<?>, DefaultDataBaseStrategy<?>> mStrategies = new HashMap<>();

    private DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mStrategies.put(AttributeContainerParcelable.class, AttributeContainerDataBaseStrategy.getInstance());
        mStrategies.put(DraftParcelable.class, DraftDataBaseStrategy.getInstance());
        mStrategies.put(EntityMetaDataParcelable.class, EntityMetaDataBaseStrategy.getInstance());
        mStrategies.put(RelationMetaDataParcelable.class, RelationMetaDataBaseStrategy.getInstance());
        mStrategies.put(AttributeMetaDataParcelable.class, AttributeMetaDataBaseStrategy.getInstance());
        mStrategies.put(RelationWspAcParcelable.class, RelationWspAcDataBaseStrategy.getInstance());
        mStrategies.put(AttributeContainerDisplayNameParcelable.class, AttributeContainerDisplayNameDataBaseStrategy.getInstance());
        mStrategies.put(WorkSpaceParcelable.class, WorkSpaceDataBaseStrategy.getInstance());
        mStrategies.put(Pair.class, KeyValueDataBaseStrategy.getInstance());
    }

    /**
     * Opens the database helper on the application context. Called once when the application starts; the
     * database of an earlier start is closed.
     */
    public static synchronized void init(Context context) {
        if (INSTANCE != null) {
            INSTANCE.close();
        }
        INSTANCE = new DatabaseManager(context.getApplicationContext());
    }

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AttributeContainerContract.AttributeContainerEntry.SQL_CREATE_TABLE);
        db.execSQL(EntityMetadataContract.createTable());
        db.execSQL(AttributeMetaDataContract.createTable());
        db.execSQL(RelationMetaDataContract.createTable());
        for (String sql : SQL_CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    /**
     * Everything stored is a copy of server data, so an older schema is dropped and created anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DefaultDataBaseStrategy<?> strategy : mStrategies.values()) {
            db.execSQL("DROP TABLE IF EXISTS " + strategy.getTableName());
        }
        onCreate(db);
    }

    /**
     * Begins a transaction on the shared database; transactions nest. Each call needs its
     * closeTransaction, which commits it.
     */
    public SQLiteDatabase openTransaction() {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        return database;
    }

    public void closeTransaction(SQLiteDatabase database) {
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Never null.
     */
    public <T> ArrayList<T> readEntries(Class<T> type, Predicate predicate) {
        return this.<T>getStrategy(type).readEntries(getWritableDatabase(), predicate);
    }

    /**
     * The first matching row, or null when there is none.
     */
    public <T> T readSingleEntry(Class<? extends T> type, Predicate predicate) {
        ArrayList<? extends T> entries = readEntries(type, predicate);
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * Inserts the object's row or replaces the row with its key. With useTransaction the write
     * runs in a transaction of its own.
     */
    public <T> long create(T object, boolean useTransaction) {
        SQLiteDatabase database = useTransaction ? openTransaction() : getWritableDatabase();
        long rowId = this.<T>getStrategy(object.getClass()).insertOrUpdateEntry(database, object);
        if (useTransaction) {
            closeTransaction(database);
        }
        return rowId;
    }

    /**
     * The template only selects the strategy; returns the number of rows deleted.
     */
    public <T> int deleteEntry(T parcelTemplate, Predicate predicate, boolean useTransaction) {
        SQLiteDatabase database = useTransaction ? openTransaction() : getWritableDatabase();
        int rows = this.<T>getStrategy(parcelTemplate.getClass()).deleteEntries(database, parcelTemplate, predicate);
        if (useTransaction) {
            closeTransaction(database);
        }
        return rows;
    }

    /**
     * Inserts the raw values of each object into the columns of columnInfo, in their order. A row
     * with the same unique key is replaced; null elements are skipped.
     */
    public <T> void createBulk(SQLiteDatabase database, List<T> objects, ColumnContractInfo columnInfo) {
        StringBuilder columns = new StringBuilder();
        StringBuilder parameters = new StringBuilder();
        for (Triple<String, String, String> column : columnInfo.getColumnContractInfo()) {
            columns.append(columns.length() > 0 ? ", " : "").append(column.getSecond());
            parameters.append(parameters.length() > 0 ? ", ?" : "?");
        }
        SQLiteStatement statement = null;
        for (T object : objects) {
            if (object == null) {
                continue;
            }
            DefaultDataBaseStrategy<T> strategy = getStrategy(object.getClass());
            if (statement == null) {
                statement = database.compileStatement("INSERT OR REPLACE INTO " + strategy.getTableName()
                        + " (" + columns + ") VALUES (" + parameters + ")");
            }
            statement.clearBindings();
            Serializable[] values = strategy.getRawValues(object);
            for (int i = 0; i < values.length; i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, values[i]);
            }
            statement.executeInsert();
        }
        if (statement != null) {
            statement.close();
        }
    }

    public void truncateTable(String tableName, SQLiteDatabase database) {
        database.delete(tableName, null, null);
    }

    @SuppressWarnings("unchecked")
    private <T> DefaultDataBaseStrategy<T> getStrategy(Class<?> type) {
        return (DefaultDataBaseStrategy<T>) mStrategies.get(type);
    }
}
