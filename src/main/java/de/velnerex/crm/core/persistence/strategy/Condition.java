package de.velnerex.crm.core.persistence.strategy;

import android.support.annotation.NonNull;

/**
 * Database access abstraction. Represents a condition that can be finally translated to SQLite whereclause
 */
public class Condition {

    private String mKey = null;
    private String mValue = null;
    /**
     * Null until addOperator is called; a condition without an operator is the last one in the
     * chain.
     */
    private Operator mOperator;

    /**
     * Creates a new condition without follow up operator.
     * This will be the last condition parameter added.
     *
     * @param i_Key   Database column name of the query
     * @param i_Value Target value to compare
     */
    public Condition(@NonNull String i_Key, @NonNull String i_Value) {
        mKey = i_Key;
        mValue = i_Value;
    }

    /**
     * Add an operator after this condition.
     *
     * @param i_Operator Operator to use
     */
    public void addOperator(@NonNull Operator i_Operator) {
        // Replaces any operator set earlier. The chain continues through the operator's follow-up
        // condition.
        mOperator = i_Operator;
    }

    /**
     * Get the key for this condition.
     *
     * @return The database column name for this condition.
     */
    public String getKey() {
        return mKey;
    }

    /**
     * Get the value for this condition.
     *
     * @return The value to compare for this condition.
     */
    public String getValue() {
        return mValue;
    }

    public Operator getOperator() {
        return mOperator;
    }
}
