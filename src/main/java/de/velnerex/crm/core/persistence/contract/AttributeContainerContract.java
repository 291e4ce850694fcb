/*
 * Holds the SQLite schema for the attribute container table as constants: the table and column
 * names that other classes use in their conditions, and the create and drop statements assembled
 * from those names.
 */
package de.velnerex.crm.core.persistence.contract;

import android.provider.BaseColumns;

public final class AttributeContainerContract {

    public AttributeContainerContract() {
    }

	/*
     * Inner class that defines the table
	 * contents
	 */
    public static abstract class AttributeContainerEntry implements
            BaseColumns {
        /**
         * Implementing BaseColumns brings in the _ID and _COUNT names, but the create statement
         * below does not define an _ID column; PK is the key.
         */
        public static final String TABLE_NAME_AC = "ATTRIBUTECONTAINER";
        public static final String COLUMN_NAME_PK = "PK";
        public static final String COLUMN_NAME_RIGHT_PK = "RIGHT_PK";
        public static final String COLUMN_NAME_ENTITYNAME = "ENTITYNAME";
        public static final String COLUMN_NAME_WRITABLE = "WRITABLE";
        public static final String COLUMN_NAME_FAVORITE = "FAVORITE";
        public static final String COLUMN_NAME_UPDATE_DATE = "UPDATE_DATE";
        public static final String COLUMN_NAME_DOWNLOAD_DATE = "DOWNLOAD_DATE";
        public static final String COLUMN_NAME_VALUES = "AC_VALUES";
        public static final String COLUMN_NAME_STATUS = "STATUS";

        /**
         * PK is a TEXT primary key, so it must be unique per row. WRITABLE and FAVORITE use
         * NUMERIC affinity, while both dates and the AC_VALUES column are stored as TEXT.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME_AC + " (" +
                        COLUMN_NAME_PK + " " + "TEXT PRIMARY KEY" + ", " +
                        COLUMN_NAME_RIGHT_PK + " " + "TEXT" + ", " +
                        COLUMN_NAME_ENTITYNAME + " " + "TEXT" + ", " +
                        COLUMN_NAME_WRITABLE + " " + "NUMERIC" + ", " +
                        COLUMN_NAME_FAVORITE + " " + "NUMERIC" + ", " +
                        COLUMN_NAME_UPDATE_DATE + " " + "TEXT" + ", " +
                        COLUMN_NAME_DOWNLOAD_DATE + " " + "TEXT" + ", " +
                        COLUMN_NAME_VALUES + " " + "TEXT" + ", " +
                        COLUMN_NAME_STATUS + " " + "TEXT" +
                        ")";

        /**
         * IF EXISTS lets this statement run even when the table was never created, so it can
         * always come before SQL_CREATE_TABLE when the table is rebuilt.
         */
        public static final String SQL_DROP_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME_AC;

    }


}
