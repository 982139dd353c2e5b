/*
 * Keeps the plug-in's single update Config and persists it as autoupdate/config.json in the
 * PluginStore. After construction it reloads that file when present. loadConfiguration writes the
 * new Config before swapping it in. client() builds a fresh UpdateServerClient from the current
 * server URL and token on every call.
 */
package com.valdador.autoupdate.plusworkflow.update.engine;

import com.valdador.autoupdate.plusworkflow.config.Config;
import com.valdador.autoupdate.plusworkflow.util.Safe;
import com.valdador.autoupdate.server.client.UpdateServerClient;
import com.valdador.plugin.framework.PluginStore;
import com.valdador.plugin.framework.PluginStoreResource;

import javax.annotation.PostConstruct;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds the update configuration, saved in the plugin store so that it outlives a restart.
 */
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class UpdateEngine {

    private static final String CONFIG_PATH = "autoupdate/config.json";

    private final PluginStore store;

    private Config config;

    @PostConstruct
    public void loadSavedConfiguration() {
        final PluginStoreResource saved = store.read(CONFIG_PATH);
        // With no saved file, config stays null and isConfigured reports false.
        if (saved != null) {
            config = Safe.withInputStream(saved, Config::load);
        }
    }

    public void loadConfiguration(Config config) {
        // Storing comes first, so a save that throws leaves the previous configuration active.
        config.save(in -> store.store(CONFIG_PATH, in));
        this.config = config;
    }

    public boolean isConfigured() {
        return config != null;
    }

    /**
     * Callers check isConfigured first, as AbstractComponentUpdate.check does; until a
     * configuration exists, config is null here.
     */
    public UpdateServerClient client() {
        return UpdateServerClient.create(config.getServerUrl(), config.getApiToken());
    }

}
