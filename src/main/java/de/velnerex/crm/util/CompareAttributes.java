package de.velnerex.crm.util;

/**
 * Compares attribute values; two nulls are equal, a null never equals a value.
 */
public class CompareAttributes {

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
