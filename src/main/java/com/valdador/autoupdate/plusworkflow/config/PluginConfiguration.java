/*
 * Spring configuration that turns on asynchronous method execution and registers the single
 * patcher Context bean, which the tests fetch from the application context.
 */
package com.valdador.autoupdate.plusworkflow.config;

import com.valdador.autoupdate.patcher.Context;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * The plug-in's own beans; async for the downloads.
 */
@Configuration
@EnableAsync
public class PluginConfiguration {

    @Bean
    public Context context() {
        return new Context();
    }

}
