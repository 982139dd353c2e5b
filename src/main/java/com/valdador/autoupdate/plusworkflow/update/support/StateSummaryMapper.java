/*
 * Turns a component State into the one-line summary shown in Updates, using the context's newest
 * version when an update is available.
 */
package com.valdador.autoupdate.plusworkflow.update.support;

import com.valdador.autoupdate.plusworkflow.update.State;

import org.springframework.stereotype.Component;

/**
 * Describes a component's state in one readable line.
 */
@Component
public class StateSummaryMapper {

    public String summaryOf(State state, UpdateContext context) {
        switch (state) {
            case NOT_CONFIGURED:
                return "Updates are not configured";
            case CHECK_FAILED:
                return "Checking for updates failed";
            case UPDATE_AVAILABLE:
                // With patches whose newest version is 1.1, this gives "Update to 1.1 is
                // available". Without a newest version it gives the generic text.
                return context.getNewestVersion().map(version -> "Update to " + version + " is available")
                        .orElse("Updates are available");
            // UP_TO_DATE lands here. A null state throws NullPointerException at the switch.
            default:
                return "Up to date";
        }
    }

}
