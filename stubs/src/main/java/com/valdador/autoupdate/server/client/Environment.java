package com.valdador.autoupdate.server.client;

/**
 * Stand-in for the update server client library: the patcher's environment.
 */
public enum Environment {
    PRODUCTION,
    TEST
}
