package com.valdador.autoupdate.plusworkflow.util;

/**
 * Consumer that may throw.
 */
@FunctionalInterface
public interface Consumer<T> {

    void accept(T t) throws Exception;

}
