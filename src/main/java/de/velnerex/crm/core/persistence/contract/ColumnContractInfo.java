package de.velnerex.crm.core.persistence.contract;

import de.velnerex.crm.util.Triple;

import java.util.ArrayList;

/**
 * Column definitions of one table: each logical key (such as "COLUMN_NAME_ID") maps to an SQL
 * column name and type. The columns keep the order in which they were added, which is the order
 * of createTable and of bulk inserts.
 */
public class ColumnContractInfo {

    private final ArrayList<Triple<String, String, String>> mColumns = new ArrayList<>();

    public void addColumnInfo(String key, String sqlName, String sqlType) {
        mColumns.add(new Triple<>(key, sqlName, sqlType));
    }

    /**
     * Each triple holds the key, the SQL column name and the SQL type, in insertion order.
     */
    public Iterable<Triple<String, String, String>> getColumnContractInfo() {
        return mColumns;
    }

    /**
     * Returns null for an unknown key.
     */
    public String getColumnName(String key) {
        for (Triple<String, String, String> column : mColumns) {
            if (column.getFirst().equals(key)) {
                return column.getSecond();
            }
        }
        return null;
    }
}
