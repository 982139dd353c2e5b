package com.valdador.autoupdate.patcher;

import lombok.Data;

/**
 * Stand-in for the patcher library: the system's current version.
 */
@Data
public class Context {

    private String currentVersion;

    public boolean hasVersion() {
        return currentVersion != null;
    }
}
