package com.valdador.plugin.framework;

import org.apache.maven.artifact.versioning.ComparableVersion;

/**
 * Stand-in for the host: a comparable plugin version.
 */
public final class Version extends ComparableVersion {

    private Version(String version) {
        super(version);
    }

    public static Version parse(String version) {
        return new Version(version);
    }
}
