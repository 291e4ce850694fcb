package de.velnerex.crm.util;

/**
 * Three values kept together, e.g. a column's logical key, its SQL name and its SQL type.
 */
public class Triple<A, B, C> {

    private final A mFirst;
    private final B mSecond;
    private final C mThird;

    public Triple(A first, B second, C third) {
        mFirst = first;
        mSecond = second;
        mThird = third;
    }

    public A getFirst() {
        return mFirst;
    }

    public B getSecond() {
        return mSecond;
    }

    public C getThird() {
        return mThird;
    }
}
