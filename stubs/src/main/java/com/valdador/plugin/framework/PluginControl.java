package com.valdador.plugin.framework;

import com.valdador.plugin.framework.requirements.Requirements;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Stand-in for the host: validates a plugin version against the installed plugins.
 */
@AllArgsConstructor
public class PluginControl {

    private final Collection<Plugin> installed;

    /**
     * Valid when an installed plugin meets each mandatory requirement, at its version or newer.
     */
    public Validation validate(Plugin plugin, Version version, Requirements requirements) {
        return new Validation(requirements.getRequirements().stream()
                .allMatch(requirement -> requirement.isOptional() || installed.stream().anyMatch(candidate ->
                        candidate.getKey().equals(requirement.getReference().getId())
                                && Version.parse(candidate.getVersion()).compareTo(requirement.getReference().getVersion()) >= 0)));
    }

    @Value
    public static class Validation {
        boolean valid;
    }
}
