/*
 * Base for one updatable component: subclasses say how to list its patches and install them, and
 * this class runs the check and update flow. check asks the UpdateEngine's server client for
 * patches, then records them and the check time in the component's UpdateContext and sets the
 * State. update takes the patches needed for a version from that context and downloads them
 * through the DownloadQueue. It waits for the downloads, validates them if the subclass asks for
 * that, applies them and checks again.
 */
package com.valdador.autoupdate.plusworkflow.update.support;

import com.google.common.base.Preconditions;
import com.valdador.autoupdate.plusworkflow.update.Changelog;
import com.valdador.autoupdate.plusworkflow.update.Patches;
import com.valdador.autoupdate.plusworkflow.update.State;
import com.valdador.autoupdate.plusworkflow.update.Updates;
import com.valdador.autoupdate.plusworkflow.update.download.Download;
import com.valdador.autoupdate.plusworkflow.update.download.DownloadQueue;
import com.valdador.autoupdate.plusworkflow.update.engine.UpdateEngine;
import com.valdador.autoupdate.plusworkflow.update.system.Rollback;
import com.valdador.autoupdate.plusworkflow.util.Safe;
import com.valdador.autoupdate.server.client.UpdateServerClient;
import com.valdador.autoupdate.server.client.api.Patch;
import com.valdador.plugin.framework.PluginStore;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A component that checks the update server for its patches and applies them.
 */
@RequiredArgsConstructor
public abstract class AbstractComponentUpdate {

    protected final PluginStore store;
    protected final UpdateEngine engine;
    protected final DownloadQueue downloadQueue;
    protected final StateSummaryMapper summaryMapper;

    @Getter
    private final UpdateContext context = new UpdateContext();

    /**
     * Null until check first runs.
     */
    private State state;

    public abstract String key();

    public abstract Changelog getPendingChangelog();

    public abstract Updates getUpdates();

    protected abstract boolean autoConfirm();

    protected abstract boolean needsValidation();

    protected abstract boolean persistentState();

    protected abstract boolean validate(List<Patch> patches, Download download);

    protected abstract String getProjectName();

    protected abstract String getProjectDisplayName();

    protected abstract String getChannelName();

    protected abstract String getVersion();

    protected abstract Patches getAvailablePatches(UpdateServerClient client);

    protected abstract boolean applyUpdates(List<Patch> patches, Download download);

    protected abstract void applyRollback(Rollback rollback);

    public State state() {
        return state;
    }

    public void check() {
        if (!engine.isConfigured()) {
            state = State.NOT_CONFIGURED;
            return;
        }

        // A null result, which Safe.safe gives here as its fallback, means CHECK_FAILED. In that
        // case the earlier patches and lastCheck stay in the context.
        final Patches patches = Safe.safe(() -> getAvailablePatches(engine.client()), null);
        if (patches == null) {
            state = State.CHECK_FAILED;
            return;
        }

        context.setPatches(patches);
        context.setLastCheck(new Date());
        state = patches.hasAny() ? State.UPDATE_AVAILABLE : State.UP_TO_DATE;
    }

    public void update(String version) {
        // Needs an earlier successful check, since the patches come from the context that check
        // filled.
        final List<Patch> patches = context.getPatches().neededFor(version);
        final Download download = downloadQueue.queue(patches, engine.client());
        // Waiting comes before validation and applying, which both work on the downloaded
        // archives.
        download.await();
        // Validation runs only when needsValidation is true. A false result throws
        // IllegalStateException naming the version, before anything is applied.
        Preconditions.checkState(!needsValidation() || validate(patches, download), "Patches to %s are not valid", version);
        applyUpdates(patches, download);
        // The closing check refreshes the patches and the state for the newly installed version.
        check();
    }

}
