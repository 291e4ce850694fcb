package de.velnerex.crm.module.session;

/**
 * State of the login, sent to observers through the DefaultObservable.
 */
public enum LoginStatus {
    LOGIN_IN_PROGRESS, LOGIN_FAILED, LOGIN_UPDATED
}
