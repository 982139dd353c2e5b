/*
 * Holds one default-configured ObjectMapper that the code and the tests share for JSON. The
 * private constructor throws, so no instance is ever made.
 */
package com.valdador.autoupdate.plusworkflow.util;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The shared JSON mapper.
 */
public final class Json {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static ObjectMapper get() {
        return OBJECT_MAPPER;
    }

    private Json() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
