/*
 * Tests Exceptions.safe on three outcomes: an exception forgiven by a passing check, an exception
 * rethrown by a failing check, and a failing check with no exception.
 */
package com.valdador.autoupdate.plusworkflow.util;

import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.assertNull;

public class ExceptionsTest {

    /**
     * Throws a checked IOException, which safe rethrows as is when the check fails.
     */
    private static final Exceptions.SafeRunnable FAILING = () -> {
        throw new IOException("failed");
    };

    @Test
    public void exceptionIsForgivenWhenTheCheckHolds() {
        assertNull(Exceptions.safe(Exceptions.SafeRunnable.safe(FAILING), nil -> true));
    }

    @Test(expected = IOException.class)
    public void exceptionIsRethrownWhenTheCheckFails() {
        Exceptions.safe(Exceptions.SafeRunnable.safe(FAILING), nil -> false);
    }

    @Test(expected = IllegalStateException.class)
    public void failedCheckWithoutExceptionThrows() {
        // The result 1.0 fails the check for 1.1 and nothing was thrown, so IllegalStateException
        // follows.
        Exceptions.safe(() -> "1.0", version -> version.equals("1.1"));
    }
}
