/*
 * Per-component record of the last successful check: the patches found, when the check ran, and a
 * mutable property map that callers fill through its getter.
 */
package com.valdador.autoupdate.plusworkflow.update.support;

import com.valdador.autoupdate.plusworkflow.update.Patches;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

/**
 * What the last check of a component learned.
 */
@Getter
public class UpdateContext {

    @Setter
    private Patches patches;

    @Setter
    private Date lastCheck;

    private final Map<String, String> properties = new HashMap<>();

    public Optional<String> getNewestVersion() {
        // Empty while no check has stored patches, and also when the patches report no newest
        // version.
        return Optional.ofNullable(patches).flatMap(Patches::getNewestVersion);
    }

}
