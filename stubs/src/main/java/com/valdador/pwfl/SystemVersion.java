package com.valdador.pwfl;

/**
 * Stand-in for the host system: its class loader holds autoupdate.properties and client-version.properties.
 */
public final class SystemVersion {
}
