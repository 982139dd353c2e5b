/*
 * Unit tests for PropertiesConfigLoader that feed it properties text as UTF-8 bytes and compare
 * the resulting Config.
 */
package com.valdador.autoupdate.plusworkflow.config;

import com.valdador.autoupdate.server.client.ApiToken;
import com.valdador.autoupdate.server.client.Environment;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PropertiesConfigLoaderTest {

    private static Config load(String properties) {
        return new PropertiesConfigLoader().load(new ByteArrayInputStream(properties.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void keysAreRead() {
        // All five keys are set. The expected Config's constructor takes the project, channel,
        // server URL, token and environment, in that order.
        assertEquals(new Config("pwfl", "stable", URI.create("http://localhost:8091/"), new ApiToken("abc"), Environment.TEST),
                load("systemProject=pwfl\nsystemChannel=stable\nserverUrl=http://localhost:8091/\napiToken=abc\nenvironment=TEST"));
    }

    @Test
    public void blankTokenGivesNoneAndServerUrlDefaults() {
        // A token of only a space is blank, so it becomes null. The absent serverUrl falls back to
        // DEFAULT_ADDR.
        final Config config = load("apiToken= ");
        assertNull(config.getApiToken());
        assertEquals(URI.create(Config.DEFAULT_ADDR), config.getServerUrl());
    }
}
