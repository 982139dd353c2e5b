package com.valdador.autoupdate.plusworkflow.update;

import java.util.Date;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

/**
 * A component's update state, as shown to the user.
 */
@Value
@Builder
public class Updates {
    String name;
    String displayName;
    String channel;
    String currentVersion;
    String newestVersion;
    String stateSummary;
    State state;
    Date lastCheck;
    Patches updates;
    Map<String, String> properties;
}
