/*
 * Describes the entity metadata table through a column registry that a static block fills once.
 * The create statement is generated from that registry, so a new column needs only one more
 * addColumnInfo call. Other classes reach column names through the shared columnInfo by key.
 */
package de.velnerex.crm.core.persistence.contract;

import de.velnerex.crm.util.Triple;

public final class EntityMetadataContract {
    public static final String TABLE_NAME_EMD = "ENTITYMETADATA";
    public static ColumnContractInfo columnInfo;

    static {
        // Each entry holds a lookup key, the SQL column name and its column type. Callers ask for
        // a name by key, as createTable does for the ID column.
        columnInfo = new ColumnContractInfo();
        columnInfo.addColumnInfo("COLUMN_NAME_CREATABLE", "CREATABLE", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_EDITABLE", "EDITABLE", "NUMERIC");

        columnInfo.addColumnInfo("COLUMN_NAME_ID", "ID", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_DISPLAYNAME", "DISPLAYNAME", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_SHORTCUT", "SHORTCUT", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_SEARCH_SHORTCUT", "SEARCHSHORTCUT", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_MASK", "MASK", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_MASK_ICON", "ICON", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_QUICKMASK", "QUICKMASK", "TEXT");
    }

    public static String createTable() {
        StringBuilder builder = new StringBuilder();
        for (Triple<String, String, String> contract : columnInfo.getColumnContractInfo()) {
            // A comma follows every column, including the last, because the UNIQUE clause appended
            // afterwards closes the list. For example, the text reads "... QUICKMASK TEXT,  UNIQUE
            // (ID) ON CONFLICT REPLACE)".
            builder.append(contract.getSecond()).append(" ").append(contract.getThird()).append(", ");
        }
        // ON CONFLICT REPLACE makes an insert with an ID that already exists remove the old row
        // first, so writing the same entity again overwrites it instead of failing.
        return "CREATE TABLE " + TABLE_NAME_EMD + " (" + builder +
                              " UNIQUE (" + columnInfo.getColumnName("COLUMN_NAME_ID") + ") ON CONFLICT REPLACE)";
    }

    public static String createDropTable() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME_EMD ;
    }



}
