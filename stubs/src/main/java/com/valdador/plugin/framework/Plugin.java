package com.valdador.plugin.framework;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the host's installed plugin.
 */
@Getter
@AllArgsConstructor
public class Plugin {

    private final String key;
    private final String name;
    private String version;

    /**
     * Installs the archive: the plugin takes the version of its jar manifest.
     */
    public void update(File archive) throws IOException {
        try (JarFile jar = new JarFile(archive)) {
            version = jar.getManifest().getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
        }
    }
}
