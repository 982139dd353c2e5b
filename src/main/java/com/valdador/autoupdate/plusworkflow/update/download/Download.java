/*
 * Holds the in-flight patch downloads keyed by patch, so callers first await them all and then
 * fetch each finished archive by its patch.
 */
package com.valdador.autoupdate.plusworkflow.update.download;

import com.google.common.base.Preconditions;
import com.valdador.autoupdate.server.client.api.Patch;
import com.valdador.plugin.framework.PluginStoreResource;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;
import lombok.SneakyThrows;
import lombok.Value;
import lombok.val;

/**
 * Simple class holding queued downloads
 */
@Value
@Builder
public class Download {

    @NonNull
    @Singular
    Map<Patch, Future<PluginStoreResource>> tasks;

    @SneakyThrows
    public void await() {
        for (Future<?> task : tasks.values()) {
            try {
                task.get();
            } catch (ExecutionException e) {
                // Rethrows the download's own failure instead of the ExecutionException wrapper;
                // SneakyThrows lets the checked cause pass unchecked.
                throw e.getCause();
            }
        }
    }

    @SneakyThrows
    public PluginStoreResource patchArchive(Patch patch) {
        val task = tasks.get(patch);
        // Requires a prior await(): an unfinished task fails with IllegalStateException instead of
        // blocking.
        Preconditions.checkState(task.isDone());
        return task.get();
    }

}
