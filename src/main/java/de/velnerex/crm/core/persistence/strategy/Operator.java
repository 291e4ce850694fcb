package de.velnerex.crm.core.persistence.strategy;

import android.support.annotation.NonNull;

/**
 * Database access abstraction. Represents an operator that can be finally translated to SQLite whereclause
 */
public class Operator {

    private Op operator;
    private Condition condition;

    /**
     * Creates a new Operator
     *
     * @param operator  Operator of type Operator
     * @param condition Follow up condition for this operator
     */
    public Operator(Op operator, @NonNull Condition condition) {
        // The operator type links this operator to the condition that follows it, so a chain runs
        // condition, operator, condition.
        this.operator = operator;
        this.condition = condition;
    }

    /**
     * Get the follow up condition for this operator.
     *
     * @return Condition that is the follow up for this operator.
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * Get the type of operator, that is AND, OR or just the query itself.
     *
     * @return Operator type
     */
    public Op getOperator() {
        return operator;
    }

    /**
     * WHERE marks the operator that starts the query; AND and OR join further conditions.
     */
    public enum Op {
        AND, OR, WHERE
    }
}
