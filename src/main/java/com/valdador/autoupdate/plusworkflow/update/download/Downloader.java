/*
 * Fetches a patch archive into the plugin store, reusing any copy already stored under the patch's
 * id. download checks the store first, and only when nothing is there does it stream the patch
 * from the update server into the store and read it back. The resource is returned as an
 * already-completed future, which Spring's async support hands to the caller. A failed transfer
 * deletes the partial entry so it is not reused.
 */
package com.valdador.autoupdate.plusworkflow.update.download;

import com.valdador.autoupdate.server.client.UpdateServerClient;
import com.valdador.autoupdate.server.client.api.Patch;
import com.valdador.autoupdate.server.client.api.Patches;
import com.valdador.plugin.framework.PluginStore;
import com.valdador.plugin.framework.PluginStoreResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Component;

/**
 * Component for downloading future patches units
 */
@Component
@Slf4j
public class Downloader {

    @Autowired
    private PluginStore store;

    /**
     * Spring runs this on its async executor only when it is called through the bean proxy. The
     * returned AsyncResult carries the value that completes the caller's future.
     */
    @Async
    public Future<PluginStoreResource> download(Patch patch, UpdateServerClient client) {
        String path = patchPath(patch);
        PluginStoreResource downloaded = store.read(path);
        if (downloaded == null) {
            log.info("Downloading patch {} from server and storing in {}", patch, path);
            downloadFromServer(client, path, patch);
            // Reads the store again so the returned resource is the copy just written.
            downloaded = store.read(path);
        }
        log.info("Patch {} has been downloaded", patch);
        return new AsyncResult<>(downloaded);
    }

    @SneakyThrows
    private void downloadFromServer(UpdateServerClient client, String path, Patch patch) {
        try {
            client.patches().download(patch, new Patches.PatchStreamConsumer() {
                @Override
                public void accept(InputStream inputStream) throws IOException {
                    log.info("Storing patch {} in plugin store under {}", patch, path);
                    store.store(path, inputStream);
                    log.info("Patch {} stored under {}", patch, path);
                }
            });
        } catch (IOException e) {
            // Removes a partly written entry so a later download call does not find it and treat
            // it as complete, then rethrows the IOException.
            store.delete(path);
            throw e;
        }
    }

    private String patchPath(Patch patch) {
        // The key depends only on the patch's id, so repeated requests for the same patch hit the
        // same stored entry.
        return "downloads/" + patch.getId();
    }

}
