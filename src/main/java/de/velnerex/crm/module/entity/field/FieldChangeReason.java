package de.velnerex.crm.module.entity.field;

/**
 * Why a field value is set. Only user changes fire the mask logic's value change event. DATA_INIT
 * fills a mask with a loaded entry: it fires no value change, but a new entry filled this way runs
 * the mask logic's after-insert step.
 */
public enum FieldChangeReason {
    USER_CHANGE,
    PROGRAMMATIC_CHANGE,
    DATA_INIT;

    public boolean isUserChange() {
        return this == USER_CHANGE;
    }
}
