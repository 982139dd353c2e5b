package com.valdador.autoupdate.plusworkflow.update;

/**
 * What the last check of a component found.
 */
public enum State {
    NOT_CONFIGURED,
    CHECK_FAILED,
    UP_TO_DATE,
    UPDATE_AVAILABLE
}
