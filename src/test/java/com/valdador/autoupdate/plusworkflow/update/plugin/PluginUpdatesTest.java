package com.valdador.autoupdate.plusworkflow.update.plugin;

import com.valdador.autoupdate.server.client.api.Patch;
import com.valdador.plugin.framework.PluginControl;

import java.util.Optional;

import org.junit.Test;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

public class PluginUpdatesTest {

    private final Patch unmet = patch("1.3");
    private final Patch update = patch("1.2");
    private final Patch downgrade = patch("0.9");
    private final PluginUpdates patches = new PluginUpdates(asList(unmet, update), singletonList(downgrade),
            patch -> new PluginUpdates.Validated(patch, new ValidationView(new PluginControl.Validation(patch != unmet))));

    private static Patch patch(String toVersion) {
        final Patch patch = new Patch();
        patch.setToVersion(toVersion);
        return patch;
    }

    @Test
    public void newestSkipsAnUpdateWhoseRequirementIsNotMet() {
        assertEquals(Optional.of("1.2"), patches.getNewestVersion());
    }

    @Test
    public void neededForFindsAnUpdateOrADowngradeByItsVersion() {
        assertEquals(singletonList(update), patches.neededFor("1.2"));
        assertEquals(singletonList(downgrade), patches.neededFor("0.9"));
        assertEquals(emptyList(), patches.neededFor("2.0"));
    }
}
