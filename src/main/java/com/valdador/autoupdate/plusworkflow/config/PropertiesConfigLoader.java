/*
 * Builds a Config from properties text, reading the keys systemProject, systemChannel, serverUrl,
 * apiToken and environment into Config's builder.
 */
package com.valdador.autoupdate.plusworkflow.config;

import com.valdador.autoupdate.server.client.ApiToken;
import com.valdador.autoupdate.server.client.Environment;

import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Reads a Config from an autoupdate.properties file whose keys are Config's field names.
 */
@Component
public class PropertiesConfigLoader {

    /**
     * SneakyThrows rethrows the IOException from Properties.load without declaring it; the stream
     * is read but not closed here, so the caller owns it.
     */
    @SneakyThrows
    public Config load(InputStream inputStream) {
        final Properties properties = new Properties();
        properties.load(inputStream);

        final String apiToken = properties.getProperty("apiToken");
        final String environment = properties.getProperty("environment");
        // A missing serverUrl falls back to Config.DEFAULT_ADDR. A blank apiToken or environment
        // gives null, so "apiToken= " yields no token. An environment that names no Environment
        // constant makes valueOf throw IllegalArgumentException.
        return Config.builder()
                .systemProject(properties.getProperty("systemProject"))
                .systemChannel(properties.getProperty("systemChannel"))
                .serverUrl(URI.create(properties.getProperty("serverUrl", Config.DEFAULT_ADDR).trim()))
                .apiToken(StringUtils.isBlank(apiToken) ? null : new ApiToken(apiToken.trim()))
                .environment(StringUtils.isBlank(environment) ? null : Environment.valueOf(environment.trim()))
                .build();
    }

}
