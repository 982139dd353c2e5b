package com.valdador.plugin.framework;

import lombok.Value;

/**
 * Stand-in for the host: a plugin at a version.
 */
@Value(staticConstructor = "of")
public class Reference {
    String id;
    Version version;
}
