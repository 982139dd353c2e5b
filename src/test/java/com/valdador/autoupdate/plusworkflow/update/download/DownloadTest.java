package com.valdador.autoupdate.plusworkflow.update.download;

import com.valdador.autoupdate.server.client.api.Patch;
import com.valdador.plugin.framework.PluginStoreResource;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

public class DownloadTest {

    @Test(expected = IOException.class)
    public void awaitThrowsTheCauseOfAFailedDownload() {
        final CompletableFuture<PluginStoreResource> failed = new CompletableFuture<>();
        failed.completeExceptionally(new IOException("failed"));
        Download.builder().task(new Patch(), failed).build().await();
    }
}
