/*
 * Static helpers that swap a failure for a logged default, or apply a function to a plugin
 * resource's stream and close it afterwards.
 */
package com.valdador.autoupdate.plusworkflow.util;

import com.valdador.plugin.framework.PluginStoreResource;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.function.Function;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class Safe {

  public static <T> T safe(Callable<T> callable, T defaultValue) {
    try {
      return callable.call();
    } catch (Exception e) {
      log.error("Exception when invoking safe action", e);
      return defaultValue;
    }
  }

  /**
   * Checked exceptions from opening or closing the stream escape unchecked.
   */
  @SneakyThrows
  public static <T> T withInputStream(PluginStoreResource resource, Function<InputStream, T> fn) {
    try (InputStream in = resource.getInputStream()) {
      return fn.apply(in);
    }
  }

  private Safe() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }
}
