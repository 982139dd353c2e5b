package com.valdador.autoupdate.plusworkflow.update;

import com.valdador.autoupdate.server.client.api.Patch;

import java.util.List;
import java.util.Optional;

/**
 * Patches that a component's check found.
 */
public interface Patches {

    boolean hasAny();

    Optional<String> getNewestVersion();

    /**
     * Patches that bring the component to the given version.
     */
    List<Patch> neededFor(String version);

}
