/*
 * Defines the RELATIONMETADATA table as six columns held in a ColumnContractInfo. From those
 * columns createTable builds the CREATE statement, and the same list can feed the column list of
 * DatabaseManager.createBulk.
 */
package de.velnerex.crm.core.persistence.contract;

import de.velnerex.crm.util.Triple;

public final class RelationMetaDataContract {
    public static final String TABLE_NAME_RMD = "RELATIONMETADATA";
    /**
     * The order is the order of RelationMetaDataBaseStrategy.getRawValues, which bulk inserts use.
     */
    public static ColumnContractInfo columnInfo;

    static {
        columnInfo = new ColumnContractInfo();
        columnInfo.addColumnInfo("COLUMN_NAME_ENTITY", "ENTITY", "TEXT");
        // Looked up by the key COLUMN_NAME_RELATION_NAME, while the SQL column itself is RELATION.
        columnInfo.addColumnInfo("COLUMN_NAME_RELATION_NAME", "RELATION", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_MASTER", "MASTER", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_SLAVE", "SLAVE", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_DISPLAYNAME", "DISPLAYNAME", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_HIDDEN_IN_SUBVIEW", "HIDDENINSUBVIEW", "NUMERIC");
    }

    /**
     * No key: the table is emptied and filled again as a whole.
     */
    public static String createTable() {
        StringBuilder builder = new StringBuilder();
        for (Triple<String, String, String> contract : columnInfo.getColumnContractInfo()) {
            // The separator is added only once the builder holds text, so there is no trailing
            // comma; the first two columns give "ENTITY TEXT, RELATION TEXT".
            builder.append(builder.length() > 0 ? ", " : "").append(contract.getSecond()).append(" ").append(contract.getThird());
        }
        return "CREATE TABLE " + TABLE_NAME_RMD + " (" + builder + ")";
    }
}
