/*
 * Integration tests for plugin updates against a file-based update server built in a temporary
 * folder. Before each test, serveUpdates lists three patches, to 0.9, 1.1 and 1.2, in the reports
 * plugin's release channel. It writes one jar per patch whose manifest carries the target version.
 * It then boots the host and configures UpdateEngine with that folder as the server URL. The tests
 * check, update and download through the Spring beans, starting from a Reports plugin at version
 * 1.0.
 */
package com.valdador.autoupdate.plusworkflow.update.plugin;

import com.sun.net.httpserver.HttpServer;
import com.valdador.autoupdate.patch.plugin.PluginPatchProperties;
import com.valdador.autoupdate.plusworkflow.PluginStartTest;
import com.valdador.autoupdate.plusworkflow.config.Config;
import com.valdador.autoupdate.plusworkflow.update.State;
import com.valdador.autoupdate.plusworkflow.update.Updates;
import com.valdador.autoupdate.plusworkflow.update.download.DownloadQueue;
import com.valdador.autoupdate.plusworkflow.update.engine.UpdateEngine;
import com.valdador.autoupdate.plusworkflow.update.support.StateSummaryMapper;
import com.valdador.autoupdate.plusworkflow.util.Json;
import com.valdador.autoupdate.server.client.UpdateServerClient;
import com.valdador.autoupdate.server.client.api.Patch;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.PluginStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ConfigurableApplicationContext;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

public class PluginUpdateTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Compared with version 1.0, 0.9 is a downgrade and 1.1 an update. 1.2 is an update that
     * carries a mandatory requirement of crm 2.0, which the tests expect to fail validation.
     */
    private final Patch downgrade = patch("0.9", null);
    private final Patch update = patch("1.1", null);
    private final Patch unmet = patch("1.2", "[{\"id\":\"crm\",\"version\":\"2.0\",\"mandatory\":true}]");
    private final Plugin plugin = new Plugin("reports", "Reports", "1.0");
    private ConfigurableApplicationContext host;
    private PluginStore store;

    /**
     * The random id names the patch's archive file. A null requirements value still puts the key
     * into the properties map.
     */
    private static Patch patch(String toVersion, String requirements) {
        final Patch patch = new Patch();
        patch.setId(UUID.randomUUID());
        patch.setToVersion(toVersion);
        patch.setProperties(Collections.singletonMap(PluginPatchProperties.REQUIREMENTS, requirements));
        return patch;
    }

    private static List<String> versions(List<PluginUpdates.Validated> patches) {
        return patches.stream().map(PluginUpdates.Validated::getToVersion).collect(Collectors.toList());
    }

    @Before
    public void serveUpdates() throws Exception {
        final File server = folder.newFolder("server");
        // The server folder follows the <project>/<channel>.json layout, here
        // reports/release.json, with the archives under patches/<id>.
        Json.get().writeValue(new File(folder.newFolder("server", "reports"), "release.json"), asList(downgrade, update, unmet));
        folder.newFolder("server", "patches");
        for (Patch patch : asList(downgrade, update, unmet)) {
            final Manifest manifest = new Manifest();
            manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
            manifest.getMainAttributes().putValue("Implementation-Version", patch.getToVersion());
            // Each jar holds only a manifest. Installing reads its Implementation-Version as the
            // plugin's new version.
            new JarOutputStream(new FileOutputStream(new File(server, "patches/" + patch.getId())), manifest).close();
        }
        host = PluginStartTest.start(folder.newFolder("data"));
        // The server URL is the folder's file: URI, and no API token is set.
        host.getBean(UpdateEngine.class).loadConfiguration(Config.builder().serverUrl(server.toURI()).build());
        store = host.getBean(PluginStore.class);
    }

    @After
    public void stopHost() {
        host.close();
    }

    private PluginUpdate releaseChannel(Plugin plugin) {
        return host.getBean(PluginUpdate.Factory.class).releaseChannel(plugin);
    }

    @Test
    public void checkFindsTheNewestUpdateWhoseRequirementsAreMet() {
        final Updates updates = releaseChannel(plugin).getUpdates();
        // The newest version is 1.1 rather than 1.2 because 1.2's requirement is not met. The
        // summary text comes from StateSummaryMapper.
        assertEquals(asList("reports", "Reports", "release", "1.0", "1.1", State.UPDATE_AVAILABLE, "Update to 1.1 is available"),
                asList(updates.getName(), updates.getDisplayName(), updates.getChannel(), updates.getCurrentVersion(),
                        updates.getNewestVersion(), updates.getState(), updates.getStateSummary()));
        assertNotNull(updates.getLastCheck());
        final PluginUpdates patches = (PluginUpdates) updates.getUpdates();
        // Updates are listed newest first and include the invalid 1.2. The downgrades hold only
        // 0.9.
        assertEquals(asList("1.2", "1.1"), versions(patches.getUpdates()));
        assertFalse(patches.getUpdates().get(0).isValid());
        assertEquals(asList("0.9"), versions(patches.getDowngrades()));
    }

    @Test
    public void checkWithoutConfigurationOrServerSaysSo() {
        final UpdateEngine engine = new UpdateEngine(new PluginStore(folder.getRoot()));
        // A new UpdateEngine over a folder without autoupdate/config.json has no configuration, so
        // the expected state is NOT_CONFIGURED.
        assertEquals(State.NOT_CONFIGURED, new PluginUpdate(plugin, store, "release", engine, null, new StateSummaryMapper(), null).state());
        // The server has no listing for the key "unknown", so the check fails with CHECK_FAILED.
        assertEquals(State.CHECK_FAILED, releaseChannel(new Plugin("unknown", "Unknown", "1.0")).state());
    }

    @Test
    public void updateAndDowngradeInstallTheVersion() {
        final PluginUpdate pluginUpdate = releaseChannel(plugin);
        // Updating to 1.1 leaves the archive in the store under downloads/<id>, and the reported
        // current version becomes 1.1.
        pluginUpdate.update("1.1");
        assertEquals("1.1", pluginUpdate.getUpdates().getCurrentVersion());
        assertNotNull(store.read("downloads/" + update.getId()));

        // A downgrade goes through the same update call, and the Plugin object itself then reports
        // 0.9.
        pluginUpdate.update("0.9");
        assertEquals("0.9", plugin.getVersion());
    }

    @Test(expected = IllegalArgumentException.class)
    public void updateToAVersionWithoutPatchFails() {
        // No listed patch targets 3.0, and the test expects IllegalArgumentException.
        releaseChannel(plugin).update("3.0");
    }

    @Test
    public void storedArchiveIsNotFetchedAgain() throws Exception {
        final Patch absent = patch("2.0", null);
        // Patch absent is not on the server; only a one-byte archive is stored for it. A
        // successful await therefore shows that the stored archive was used instead of a fetch.
        store.store("downloads/" + absent.getId(), new ByteArrayInputStream(new byte[1]));
        host.getBean(DownloadQueue.class).queue(asList(absent), host.getBean(UpdateEngine.class).client()).await();
    }

    @Test
    public void failedFetchThrowsItsCauseAndLeavesNothingStored() throws Exception {
        // A loopback HTTP server on a free port sends a 200 status and ten bytes, then breaks the
        // exchange with an IOException, so the fetch fails partway.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            throw new IOException("connection broken");
        });
        server.start();
        final URI address = URI.create("http://localhost:" + server.getAddress().getPort());
        try {
            // await must throw with the IOException as its cause, and no partial archive may
            // remain under downloads/<id>.
            host.getBean(DownloadQueue.class).queue(asList(update), UpdateServerClient.create(address, null)).await();
            fail("fetch did not fail");
        } catch (Exception e) {
            assertTrue(e.getCause() instanceof IOException);
            assertNull(store.read("downloads/" + update.getId()));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }
}
