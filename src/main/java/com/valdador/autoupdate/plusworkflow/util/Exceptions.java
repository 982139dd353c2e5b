/*
 * Runs actions and judges them by their result rather than by whether they threw. SafeRunnable
 * adapts a void action that may throw into a Callable that returns null, so that it can pass
 * through safe.
 */
package com.valdador.autoupdate.plusworkflow.util;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class Exceptions {

    /**
     * Runs the action; when succeeded holds for its result (null when it threw), an exception is forgiven.
     */
    @SneakyThrows
    public static <T> T safe(Callable<T> action, Predicate<T> succeeded) {
        T result = null;
        Exception failure = null;
        try {
            result = action.call();
        } catch (Exception e) {
            failure = e;
        }
        // After an exception the predicate sees null. If the predicate fails, the original
        // exception is rethrown as is through SneakyThrows; with no exception, an
        // IllegalStateException is thrown instead.
        if (!succeeded.test(result)) {
            throw failure != null ? failure : new IllegalStateException("Action did not succeed");
        }
        if (failure != null) {
            // A forgiven exception is still logged as a warning.
            log.warn("Action succeeded despite an exception", failure);
        }
        return result;
    }

    public interface SafeRunnable {

        void run() throws Exception;

        static Callable<Void> safe(SafeRunnable runnable) {
            return () -> {
                runnable.run();
                return null;
            };
        }
    }

    private Exceptions() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
