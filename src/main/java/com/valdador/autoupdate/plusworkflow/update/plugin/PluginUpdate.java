/*
 * Adapts one installed plugin to the generic component update flow. It reports the plugin's key,
 * name, version and channel, asks the update server for newer and older patches, and marks each
 * patch valid when the plugin control accepts the target version under the patch's requirements.
 * Applying copies the single downloaded archive to a temp file and hands it to the plugin,
 * checking afterwards that the plugin reports the target version. Rollback is not supported, and
 * the nested Factory builds instances on the release channel.
 */
package com.valdador.autoupdate.plusworkflow.update.plugin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Preconditions;
import com.valdador.autoupdate.patch.plugin.PluginPatchProperties;
import com.valdador.autoupdate.plusworkflow.update.Changelog;
import com.valdador.autoupdate.plusworkflow.update.Patches;
import com.valdador.autoupdate.plusworkflow.update.Updates;
import com.valdador.autoupdate.plusworkflow.update.download.DownloadQueue;
import com.valdador.autoupdate.plusworkflow.update.download.Download;
import com.valdador.autoupdate.plusworkflow.update.engine.UpdateEngine;
import com.valdador.autoupdate.plusworkflow.update.support.AbstractComponentUpdate;
import com.valdador.autoupdate.plusworkflow.update.support.StateSummaryMapper;
import com.valdador.autoupdate.plusworkflow.update.system.Rollback;
import com.valdador.autoupdate.plusworkflow.util.Exceptions;
import com.valdador.autoupdate.plusworkflow.util.Json;
import com.valdador.autoupdate.server.client.UpdateServerClient;
import com.valdador.autoupdate.server.client.api.Patch;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.PluginControl;
import com.valdador.plugin.framework.PluginStore;
import com.valdador.plugin.framework.Reference;
import com.valdador.plugin.framework.Version;
import com.valdador.plugin.framework.requirements.Requirement;
import com.valdador.plugin.framework.requirements.Requirements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;
import lombok.val;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * PluginUpdate component.
 * Only release update channel is available for plugin.
 */
public class PluginUpdate extends AbstractComponentUpdate {

    private final Plugin plugin;
    private final PluginControl control;
    private final String channel;

    public PluginUpdate(Plugin plugin, PluginStore store, String channel, UpdateEngine engine, DownloadQueue downloadQueue, StateSummaryMapper summaryMapper, PluginControl control) {
        super(store, engine, downloadQueue, summaryMapper);
        this.plugin = plugin;
        this.control = control;
        this.channel = channel;
        // Called last so the base class's check sees plugin, control and channel already assigned.
        check();
    }

    @Override
    protected boolean autoConfirm() {
        return true;
    }

    @Override
    protected boolean needsValidation() {
        return false;
    }

    @Override
    protected boolean persistentState() {
        return false;
    }

    @Override
    protected boolean validate(List<Patch> patches, Download download) {
        // Accepts any download as is; patch validity is computed per patch in validated() instead.
        return true;
    }

    @Override
    public String key() {
        return plugin.getKey();
    }

    @Override
    protected String getProjectName() {
        // The project name sent to the update server is the plugin key.
        return key();
    }

    @Override
    protected String getProjectDisplayName() {
        return plugin.getName();
    }

    @Override
    protected String getChannelName() {
        return channel;
    }

    @Override
    protected String getVersion() {
        return plugin.getVersion();
    }

    @Override
    public Changelog getPendingChangelog() {
        return Changelog.none();
    }

    @SneakyThrows
    @SuppressWarnings("unchecked")
    private Requirements readRequirements(String raw) {
        // A patch without a requirements property yields no requirements rather than a parse
        // failure.
        if (raw == null) {
            return Requirements.none();
        }
        // The property holds a JSON set of requirement objects. Each becomes a framework
        // requirement on its id and parsed version, optional when the JSON marks it not mandatory.
        // Bad JSON or an unparsable version throws, unchecked via SneakyThrows.
        Set<PluginPatchProperties.PluginRequirement> requirements = Json.get().readValue(raw, new TypeReference<Set<PluginPatchProperties.PluginRequirement>>() {
        });
        return Requirements.of(
                requirements.stream().map(req -> Requirement.builder()
                        .reference(Reference.of(req.getId(), Version.parse(req.getVersion())))
                        .optional(!req.isMandatory())
                        .build()
                ).collect(Collectors.toSet())
        );
    }

    @Override
    protected Patches getAvailablePatches(UpdateServerClient client) {
        // Asks for all patches from the current version on this channel, split by the server into
        // newer and older.
        val patches = client.updates().checkAll(getProjectName(), getChannelName(), getVersion());
        // Validation is passed as a function, so it runs each time PluginUpdates lists its patches
        // rather than once here.
        return new PluginUpdates(patches.getNewer(), patches.getOlder(), this::validated);
    }

    private PluginUpdates.Validated validated(Patch patch) {
        val requirements = readRequirements(patch.getProperties().get(PluginPatchProperties.REQUIREMENTS));
        // Checks whether the plugin could move to the patch's target version given those
        // requirements. The result is wrapped for display rather than thrown.
        val validation = control.validate(plugin, Version.parse(patch.getToVersion()), requirements);
        return new PluginUpdates.Validated(patch, new ValidationView(validation));
    }

    @Override
    public Updates getUpdates() {
        return Updates.builder()
                .name(getProjectName())
                .displayName(getProjectDisplayName())
                .channel(getChannelName())
                .currentVersion(getVersion())
                .newestVersion(getContext().getNewestVersion().orElse(null))
                .stateSummary(summaryMapper.summaryOf(state(), getContext()))
                .state(state())
                .lastCheck(getContext().getLastCheck())
                .updates(getContext().getPatches())
                .properties(getContext().getProperties())
                .build();
    }

    @Override
    @SneakyThrows
    protected boolean applyUpdates(List<Patch> patches, Download download) {
        // Only one patch is applied per call; any other count throws IllegalArgumentException.
        Preconditions.checkArgument(patches.size() == 1);
        val patch = patches.get(0);
        // Throws IllegalStateException if this patch's download has not finished, so the caller
        // must have awaited it.
        val resource = download.patchArchive(patch);
        // The archive is copied to a temp file because plugin.update takes a File, not a stream.
        File temp = File.createTempFile(key(), ".update");
        try {
            try (InputStream inputStream = resource.getInputStream();
                 OutputStream outputStream = new FileOutputStream(temp)) {
                IOUtils.copy(inputStream, outputStream);
            }

            // Runs the update through Exceptions.safe together with a check that the plugin now
            // reports the patch's target version.
            Exceptions.safe(Exceptions.SafeRunnable.safe(() -> plugin.update(temp)), nil -> plugin.getVersion().equals(patch.getToVersion()));
        } finally {
            // Deletes the temp file whether the update succeeded or threw.
            temp.delete();
        }
        return false;
    }

    @Override
    protected void applyRollback(Rollback rollback) {
        // Plugin updates offer no rollback; any call throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * A Spring bean that holds the shared services; each call builds a new PluginUpdate fixed to
     * the release channel.
     */
    @Component
    @AllArgsConstructor(onConstructor = @__(@Autowired))
    public static class Factory {

        private final PluginControl control;
        private final UpdateEngine engine;
        private final PluginStore store;
        private final DownloadQueue downloadQueue;
        private final StateSummaryMapper summaryMapper;

        public PluginUpdate releaseChannel(Plugin plugin) {
            return new PluginUpdate(plugin, store, "release", engine, downloadQueue, summaryMapper, control);
        }

    }

}
