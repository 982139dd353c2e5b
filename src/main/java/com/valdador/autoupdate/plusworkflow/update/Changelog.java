package com.valdador.autoupdate.plusworkflow.update;

/**
 * Changes that a pending update brings.
 */
public final class Changelog {

    private static final Changelog NONE = new Changelog();

    public static Changelog none() {
        return NONE;
    }

}
