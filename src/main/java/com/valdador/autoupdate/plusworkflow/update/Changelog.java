package com.valdador.autoupdate.plusworkflow.update;

/**
 * Changes that a pending update brings.
 */
public final class Changelog {

    public static Changelog none() {
        return new Changelog();
    }

}
