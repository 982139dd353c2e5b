/*
 * Reads a channel's patch list as JSON from the server URL, sorts it newest target version first
 * by Maven version order, and splits it into patches above and below the given version, so a patch
 * equal to it lands in neither list. A trial registration only makes a random token and calls no
 * server.
 */
package com.valdador.autoupdate.server.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.autoupdate.server.client.api.Client;
import com.valdador.autoupdate.server.client.api.Patch;
import com.valdador.autoupdate.server.client.api.Patches;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;
import lombok.Value;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.artifact.versioning.ComparableVersion;

/**
 * Stand-in for the update server client library. The server is any URL, a file: folder or a static HTTP server:
 * {@code <server>/<project>/<channel>.json} lists a channel's patches, {@code <server>/patches/<id>} is an archive.
 */
@AllArgsConstructor(staticName = "create")
public class UpdateServerClient {

    private final URI server;
    private final ApiToken token;

    public static UpdateServerClient create() {
        return create(URI.create(System.getProperty("autoupdate.server", "http://localhost:8090/")), null);
    }

    public TrialRegistration trialRegistration() {
        return () -> new Client(new ApiToken(UUID.randomUUID().toString()));
    }

    public Updates updates() {
        return this::checkAll;
    }

    public Patches patches() {
        return (patch, consumer) -> {
            try (InputStream in = open("patches/" + patch.getId())) {
                consumer.accept(in);
            }
        };
    }

    @SneakyThrows
    private Check checkAll(String project, String channel, String version) {
        final List<Patch> patches;
        try (InputStream in = open(project + "/" + channel + ".json")) {
            patches = new ObjectMapper().readValue(in, new TypeReference<List<Patch>>() {
            });
        }
        patches.sort(Comparator.comparing((Patch patch) -> new ComparableVersion(patch.getToVersion())).reversed());
        return new Check(select(patches, version, 1), select(patches, version, -1));
    }

    private static List<Patch> select(List<Patch> patches, String version, int sign) {
        final ComparableVersion current = new ComparableVersion(version);
        return patches.stream()
                .filter(patch -> Integer.signum(new ComparableVersion(patch.getToVersion()).compareTo(current)) == sign)
                .collect(Collectors.toList());
    }

    private InputStream open(String path) throws IOException {
        final URLConnection connection = new URL(StringUtils.removeEnd(server.toString(), "/") + "/" + path).openConnection();
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token.getToken());
        }
        return connection.getInputStream();
    }

    public interface TrialRegistration {
        Client registerTrial();
    }

    public interface Updates {
        Check checkAll(String project, String channel, String version);
    }

    @Value
    public static class Check {
        List<Patch> newer;
        List<Patch> older;
    }
}
