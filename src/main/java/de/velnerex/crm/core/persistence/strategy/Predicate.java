package de.velnerex.crm.core.persistence.strategy;

import java.util.ArrayList;

/**
 * Database access abstraction. Turns a chain of conditions, or a plain SQL text, into a SQLite
 * where clause. Condition values become bind arguments; a null value is compared with IS NULL.
 */
public class Predicate {

    /**
     * Set for reads of an offline work space: attribute container reads then leave the drafts out.
     */
    public boolean usedInOfflineWsp;

    private Condition mCondition;
    private String mPlainSql;

    /**
     * Creates a predicate that selects every row.
     */
    public Predicate() {
    }

    /**
     * Creates a predicate from the first condition of a chain.
     *
     * @param condition First condition; further ones follow through its operators
     */
    public Predicate(Condition condition) {
        mCondition = condition;
    }

    /**
     * Sets a where clause that is used as written, in place of the conditions.
     *
     * @param plainSql SQL where clause without the WHERE keyword
     */
    public void setPlainSql(String plainSql) {
        mPlainSql = plainSql;
    }

    /**
     * Get the where clause with a ? for each value.
     *
     * @return The where clause, or null for all rows.
     */
    public String getWhereClause() {
        if (mPlainSql != null) {
            return mPlainSql;
        }
        StringBuilder where = new StringBuilder();
        for (Condition condition = mCondition; condition != null; condition = next(condition)) {
            where.append(condition.getKey()).append(condition.getValue() == null ? " IS NULL" : " = ?");
            if (condition.getOperator() != null) {
                where.append(' ').append(condition.getOperator().getOperator().name()).append(' ');
            }
        }
        return where.length() > 0 ? where.toString() : null;
    }

    /**
     * Get the values that belong to the ? of the where clause, in the same order.
     *
     * @return The bind arguments, or null when there are none.
     */
    public String[] getWhereArgs() {
        ArrayList<String> args = new ArrayList<>();
        for (Condition condition = mPlainSql == null ? mCondition : null; condition != null; condition = next(condition)) {
            if (condition.getValue() != null) {
                args.add(condition.getValue());
            }
        }
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }

    private static Condition next(Condition condition) {
        return condition.getOperator() != null ? condition.getOperator().getCondition() : null;
    }
}
