package com.valdador.plugin.framework.requirements;

import java.util.Collections;
import java.util.Set;

import lombok.Value;

/**
 * Stand-in for the host: the requirements of a plugin version.
 */
@Value(staticConstructor = "of")
public class Requirements {

    Set<Requirement> requirements;

    public static Requirements none() {
        return of(Collections.emptySet());
    }
}
