/*
 * Holds the newer and older patches found for a plugin and pairs each with its validation result
 * on demand. The validator function runs on every call to getUpdates, getDowngrades or newest, so
 * results are recomputed rather than cached. newest and getNewestVersion use the first valid
 * update in the order given, while neededFor picks a patch by target version from either list.
 */
package com.valdador.autoupdate.plusworkflow.update.plugin;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.valdador.autoupdate.plusworkflow.update.Patches;
import com.valdador.autoupdate.server.client.api.Patch;
import com.valdador.pwfl.util.Streams;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Value;

/**
 * Plugin update temporary list of patches (update/downgrade)
 * Contains Patch and Validation for it.
 * description: Lista aktualizacji/downgrade pluginu z walidacja
 */
@Value
public class PluginUpdates implements Patches {

    List<Patch> updates;
    List<Patch> downgrades;
    Function<Patch, Validated> validator;

    public List<Validated> getUpdates() {
        // Maps every patch through the validator on each call; nothing is stored.
        return updates.stream().map(validator).collect(Collectors.toList());
    }

    public List<Validated> getDowngrades() {
        return downgrades.stream().map(validator).collect(Collectors.toList());
    }

    public Optional<Validated> newest() {
        // Takes the first valid update in list order. If none is valid the result is empty, even
        // when hasAny is true.
        return getUpdates().stream().filter(Validated::isValid).findFirst();
    }

    @Override
    public boolean hasAny() {
        // Looks only at updates and ignores validity, so a list with only downgrades reports none.
        return !updates.isEmpty();
    }

    @Override
    public Optional<String> getNewestVersion() {
        return newest().map(Validated::getToVersion);
    }

    @Override
    public List<Patch> neededFor(String version) {
        // Searches updates before downgrades and keeps the first patch whose target equals
        // version, so noMoreThanOne never sees a second element. Example: if both lists hold a
        // patch to 2.0, the update wins. No match gives an empty list.
        return Stream.of(updates, downgrades)
                .flatMap(Collection::stream)
                .filter(patch -> patch.getToVersion().equals(version))
                .limit(1)
                .reduce(Streams.noMoreThanOne())
                .map(Collections::singletonList)
                .orElse(Collections.emptyList());
    }

    /**
     * Pairs a patch with its validation. JSON shows the patch's fields plus a valid flag, while
     * the patch object itself is hidden.
     */
    @Value
    public static class Validated {
        Patch patch;
        ValidationView validation;

        @JsonInclude
        public boolean isValid() {
            return validation.isValid();
        }

        @JsonIgnore
        public Patch getPatch() {
            return patch;
        }

        public UUID getId() {
            return getPatch().getId();
        }

        public String getFromVersion() {
            return getPatch().getFromVersion();
        }

        public String getToVersion() {
            return getPatch().getToVersion();
        }

        public Date getUploaded() {
            return getPatch().getUploaded();
        }

        public String getChecksum() {
            return getPatch().getChecksum();
        }

        public Map<String, String> getProperties() {
            return getPatch().getProperties();
        }

        /**
         * The setters write through to the wrapped patch, which is the same object held in the
         * updates and downgrades lists.
         */
        public void setId(UUID id) {
            getPatch().setId(id);
        }

        public void setFromVersion(String fromVersion) {
            getPatch().setFromVersion(fromVersion);
        }

        public void setToVersion(String toVersion) {
            getPatch().setToVersion(toVersion);
        }

        public void setUploaded(Date uploaded) {
            getPatch().setUploaded(uploaded);
        }

        public void setChecksum(String checksum) {
            getPatch().setChecksum(checksum);
        }

        public void setProperties(Map<String, String> properties) {
            getPatch().setProperties(properties);
        }
    }

}
