package com.valdador.plugin.framework.requirements;

import com.valdador.plugin.framework.Reference;

import lombok.Builder;
import lombok.Value;

/**
 * Stand-in for the host: a plugin that another requires, at that version or newer.
 */
@Value
@Builder
public class Requirement {
    Reference reference;
    boolean optional;
}
