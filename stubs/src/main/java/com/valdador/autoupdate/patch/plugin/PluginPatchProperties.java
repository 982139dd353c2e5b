package com.valdador.autoupdate.patch.plugin;

import lombok.Data;

/**
 * Stand-in for the patch library: properties of a plugin's patch.
 */
public interface PluginPatchProperties {

    /**
     * JSON array of the plugins that the patched version requires.
     */
    String REQUIREMENTS = "requirements";

    @Data
    class PluginRequirement {
        private String id;
        private String version;
        private boolean mandatory;
    }
}
