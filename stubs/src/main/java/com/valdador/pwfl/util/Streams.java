package com.valdador.pwfl.util;

import java.util.function.BinaryOperator;

/**
 * Stand-in for the host system's stream helpers.
 */
public final class Streams {

    /**
     * Reducer that fails when a stream holds a second element.
     */
    public static <T> BinaryOperator<T> noMoreThanOne() {
        return (first, second) -> {
            throw new IllegalStateException("More than one element: " + first + ", " + second);
        };
    }
}
