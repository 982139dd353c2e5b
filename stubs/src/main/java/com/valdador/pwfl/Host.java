/*
 * Starts Jetty on system property host.port (default 8080) with one DispatcherServlet whose Spring
 * context is built from this class, which scans the plug-in package, keeps the PluginStore in
 * folder host.data (default data) and renders FreeMarker templates from classpath:/templates/.
 */
package com.valdador.pwfl;

import com.valdador.plugin.framework.PluginControl;
import com.valdador.plugin.framework.PluginStore;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer;

/**
 * Stand-in for the host system's start: Jetty on setting host.port, the plug-in's Spring web context with the
 * host's PluginStore (folder setting host.data) and PluginControl, and FreeMarker views.
 */
@Configuration
@EnableWebMvc
@ComponentScan("com.valdador.autoupdate.plusworkflow")
public class Host implements WebMvcConfigurer {

    @Bean
    public PluginStore pluginStore() {
        return new PluginStore(new File(System.getProperty("host.data", "data")));
    }

    @Bean
    public PluginControl pluginControl() {
        return new PluginControl(new ArrayList<>());
    }

    @Bean
    public FreeMarkerConfigurer freeMarkerConfigurer() {
        final FreeMarkerConfigurer configurer = new FreeMarkerConfigurer();
        configurer.setTemplateLoaderPath("classpath:/templates/");
        return configurer;
    }

    @Override
    public void configureViewResolvers(ViewResolverRegistry registry) {
        registry.freeMarker();
    }

    public static void main(String[] args) throws Exception {
        final AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        context.register(Host.class);
        final ServletHolder dispatcher = new ServletHolder(new DispatcherServlet(context));
        dispatcher.setInitOrder(0);
        final ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(dispatcher, "/");
        final Server server = new Server(Integer.getInteger("host.port", 8080));
        server.setHandler(handler);
        server.start();
        server.join();
    }
}
