package com.valdador.autoupdate.server.client.api;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import lombok.Data;

/**
 * Stand-in for the update server client library: a patch from one version to another.
 */
@Data
public class Patch {
    private UUID id;
    private String fromVersion;
    private String toVersion;
    private Date uploaded;
    private String checksum;
    private Map<String, String> properties;
}
