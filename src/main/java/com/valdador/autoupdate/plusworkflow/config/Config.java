/*
 * Holds the update settings as a bean that Jackson can serialize, with builder and copy-with
 * methods. It writes itself as JSON to a stream, or hands a consumer a stream of its JSON bytes.
 * It reads itself back from JSON, restoring the default server address when the input leaves it
 * null. Lombok rethrows Jackson's checked exceptions unchecked.
 */
package com.valdador.autoupdate.plusworkflow.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.autoupdate.plusworkflow.util.Consumer;
import com.valdador.autoupdate.server.client.ApiToken;
import com.valdador.autoupdate.server.client.Environment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.SneakyThrows;
import lombok.ToString;
import lombok.With;

@Data
@AllArgsConstructor
@Builder
@With
@NoArgsConstructor
public class Config {

    public static final String DEFAULT_ADDR = "http://www.updates.example";

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Project for constructing current version.
     */
    private String systemProject;

    /**
     * Channel for constructing current version.
     */
    private String systemChannel;

    /**
     * URI to update server.
     */
    @Builder.Default
    private URI serverUrl = URI.create(DEFAULT_ADDR);

    /**
     * Authorization token to the update server.
     */
    @ToString.Exclude
    private ApiToken apiToken;

    /**
     * Patcher environment.
     */
    private Environment environment;

    @SneakyThrows
    public void save(OutputStream outputStream) {
        OBJECT_MAPPER.writeValue(outputStream, this);
    }

    @SneakyThrows
    public void save(Consumer<InputStream> consumer) {
        // The whole JSON document is built in memory before the consumer reads any byte of it.
        consumer.accept(new ByteArrayInputStream(OBJECT_MAPPER.writeValueAsBytes(this)));
    }

    @SneakyThrows
    @SuppressWarnings("ConstantConditions")
    public static Config load(InputStream inputStream) {
        final Config config = OBJECT_MAPPER.readValue(inputStream, Config.class);
        // A JSON document with no serverUrl, or a null one, ends up with DEFAULT_ADDR, the same
        // value the builder uses by default.
        if (config.getServerUrl() == null) {
            config.setServerUrl(URI.create(DEFAULT_ADDR));
        }

        return config;
    }

}
