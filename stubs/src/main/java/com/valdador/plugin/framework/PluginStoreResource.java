package com.valdador.plugin.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.AllArgsConstructor;

/**
 * Stand-in for the host: a file of the plugin store.
 */
@AllArgsConstructor
public class PluginStoreResource {

    private final File file;

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }
}
