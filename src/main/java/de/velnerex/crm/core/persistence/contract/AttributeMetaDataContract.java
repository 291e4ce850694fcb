package de.velnerex.crm.core.persistence.contract;

import de.velnerex.crm.util.Triple;

public final class AttributeMetaDataContract {
    public static final String TABLE_NAME_AMD = "ATTRIBUTEMETADATA";
    /**
     * ID, ENTITYNAME, TYPE and LOOKUP_ENTITY are the columns queries select on; JSON holds the
     * whole attribute metadata. The order is the order of the strategy's raw values.
     */
    public static ColumnContractInfo columnInfo;

    static {
        columnInfo = new ColumnContractInfo();
        columnInfo.addColumnInfo("COLUMN_NAME_ID", "ID", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_ENTITYNAME", "ENTITYNAME", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_TYPE", "TYPE", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_LOOKUP_ENTITY", "LOOKUP_ENTITY", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_JSON", "JSON", "TEXT");
    }

    /**
     * Attribute ids are unique over all entities, so inserting a known ID replaces its row.
     */
    public static String createTable() {
        StringBuilder builder = new StringBuilder();
        for (Triple<String, String, String> contract : columnInfo.getColumnContractInfo()) {
            builder.append(contract.getSecond()).append(" ").append(contract.getThird()).append(", ");
        }
        return "CREATE TABLE " + TABLE_NAME_AMD + " (" + builder +
                " UNIQUE (" + columnInfo.getColumnName("COLUMN_NAME_ID") + ") ON CONFLICT REPLACE)";
    }
}
