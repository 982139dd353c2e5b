/*
 * Fills in the update engine's configuration once the Spring bean is built, unless the engine
 * already has one. It reads autoupdate.properties from the classpath through the properties
 * loader. When the shared context has no version, it takes the revision from
 * client-version.properties. When the config lacks an API token, it gets one by trial registration
 * with the update server. A missing or unreadable resource makes it log and stop without touching
 * the engine.
 */
package com.valdador.autoupdate.plusworkflow.config;

import com.valdador.autoupdate.patcher.Context;
import com.valdador.autoupdate.plusworkflow.update.engine.UpdateEngine;
import com.valdador.autoupdate.server.client.UpdateServerClient;
import com.valdador.autoupdate.server.client.api.Client;
import com.valdador.pwfl.SystemVersion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;

import javax.annotation.PostConstruct;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class AutoConfiguration {

    private final Context context;
    private final UpdateEngine engine;
    private final PropertiesConfigLoader configLoader;

    /**
     * Runs once after injection; an engine configured earlier keeps its settings, and nothing here
     * is read or registered.
     */
    @PostConstruct
    public void configure() {
        if (engine.isConfigured()) {
            return;
        }

        configureTrial();
    }

    private void configureTrial() {
        // Load the configuration
        final Optional<Config> config = autoUpdateConfig();
        if (!config.isPresent()) {
            log.info("Skipping auto-configuration since no config available");
            return;
        }

        // Set the revision, if not set up
        final Optional<String> revision;
        // A version already in the context wins over the bundled revision. Setup is abandoned only
        // when both are absent, and that check comes before any trial registration is attempted.
        if (!context.hasVersion()) {
            revision = clientRevision();
            if (!revision.isPresent()) {
                log.info("Skipping auto-configuration since no revision information provided");
                return;
            } else {
                context.setCurrentVersion(revision.get());
            }
        }

        // Add trial registration, if not provided
        final Config finalConfig = withTrial(config.get());
        engine.loadConfiguration(finalConfig);
        // The API token is excluded from the config's toString, so this line logs the other
        // settings but not the token.
        log.info("Configured updates with config {} and version {}", finalConfig, context.getCurrentVersion());
    }

    private Config withTrial(Config config) {
        final UpdateServerClient client = UpdateServerClient.create();

        // Only a null token triggers registration; each call with a null token registers a new
        // trial client with the server.
        if (config.getApiToken() == null) {
            // No token configured, register as TRIAL
            final Client trial = client.trialRegistration().registerTrial();
            log.info("Registered new TRIAL auto-update client {}", trial);
            return config.withApiToken(trial.getApiToken());
        }

        // No need for trial
        return config;
    }

    private Optional<String> clientRevision() {
        return mapResource("client-version.properties", inputStream -> {
            final Properties properties = new Properties();
            try {
                properties.load(inputStream);
            } catch (IOException e) {
                // The IOException is wrapped so the lambda fits Function; mapResource catches it,
                // logs it and returns an empty Optional.
                throw new RuntimeException(e);
            }

            final String revision = properties.getProperty("revision");
            // A blank or missing revision maps to null, which mapResource turns into an empty
            // Optional; a value such as " 42 " becomes "42".
            return StringUtils.isBlank(revision) ? null : revision.trim();
        });
    }

    private Optional<Config> autoUpdateConfig() {
        return mapResource("autoupdate.properties", configLoader::load);
    }

    private <T> Optional<T> mapResource(String path, Function<InputStream, T> mapper) {
        // Resources are looked up through the class loader that loaded SystemVersion, not through
        // this class's own loader.
        final ClassPathResource resource = new ClassPathResource(path, SystemVersion.class.getClassLoader());

        if (resource.exists()) {
            try (final InputStream in = resource.getInputStream()) {
                return Optional.ofNullable(mapper.apply(in));
            } catch (Exception e) {
                log.error("Could not read system resource {}", resource, e);
            }
        }

        return Optional.empty();
    }

}
