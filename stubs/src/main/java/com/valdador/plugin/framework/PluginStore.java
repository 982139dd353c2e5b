package com.valdador.plugin.framework;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import lombok.AllArgsConstructor;

import org.apache.commons.io.FileUtils;

/**
 * Stand-in for the host: the plugins' file store, on a folder.
 */
@AllArgsConstructor
public class PluginStore {

    private final File folder;

    /**
     * The stored file, or null when there is none.
     */
    public PluginStoreResource read(String path) {
        final File file = new File(folder, path);
        return file.isFile() ? new PluginStoreResource(file) : null;
    }

    public void store(String path, InputStream inputStream) throws IOException {
        FileUtils.copyInputStreamToFile(inputStream, new File(folder, path));
    }

    public void delete(String path) {
        FileUtils.deleteQuietly(new File(folder, path));
    }
}
