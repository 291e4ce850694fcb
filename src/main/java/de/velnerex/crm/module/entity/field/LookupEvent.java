package de.velnerex.crm.module.entity.field;

import android.os.Parcelable;

/**
 * A lookup answer for a field of the level tagged fragmentTag: a result list (LOOKUP_RESULT), or
 * the news that the field's linked records are stored offline (RESOLVE_LINKED_ENTITY).
 */
public class LookupEvent {

    public enum Kind {
        LOOKUP_RESULT,
        RESOLVE_LINKED_ENTITY
    }

    private final String mFieldName;
    private final Parcelable mResult;
    private final Kind mKind;
    private final boolean mFieldFocusLost;
    private final String mFragmentTag;

    public LookupEvent(String fieldName, Parcelable result, Kind kind, boolean fieldFocusLost, String fragmentTag) {
        mFieldName = fieldName;
        mResult = result;
        mKind = kind;
        mFieldFocusLost = fieldFocusLost;
        mFragmentTag = fragmentTag;
    }

    public LookupEvent(String fieldName, Kind kind, boolean fieldFocusLost, String fragmentTag) {
        this(fieldName, null, kind, fieldFocusLost, fragmentTag);
    }

    public String getFieldName() {
        return mFieldName;
    }

    public Parcelable getResult() {
        return mResult;
    }

    public Kind getKind() {
        return mKind;
    }

    public boolean isFieldFocusLost() {
        return mFieldFocusLost;
    }

    public String getFragmentTag() {
        return mFragmentTag;
    }
}
