/*
 * Integration tests that boot the Host application context over a temporary data folder and check
 * what the plug-in does at startup and through its web endpoints. start is public and static so
 * that PluginUpdateTest can boot the host the same way. Each test gets a fresh host. Some tests
 * close it and start again on the same folder to show that the saved configuration outlives a
 * restart.
 */
package com.valdador.autoupdate.plusworkflow;

import com.valdador.autoupdate.patcher.Context;
import com.valdador.autoupdate.plusworkflow.config.Config;
import com.valdador.autoupdate.plusworkflow.util.Json;
import com.valdador.autoupdate.plusworkflow.util.Safe;
import com.valdador.autoupdate.server.client.ApiToken;
import com.valdador.plugin.framework.PluginStore;
import com.valdador.pwfl.Host;

import java.io.File;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

public class PluginStartTest {

    @Rule
    public final TemporaryFolder data = new TemporaryFolder();

    private AnnotationConfigWebApplicationContext host;

    public static AnnotationConfigWebApplicationContext start(File data) {
        // The data folder is passed as the host.data system property, set before refresh; it stays
        // set for the whole JVM after the test.
        System.setProperty("host.data", data.getPath());
        final AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        context.register(Host.class);
        // The MockServletContext lets the web application context refresh outside a servlet
        // container, which MockMvc needs.
        context.setServletContext(new MockServletContext());
        context.refresh();
        return context;
    }

    @Before
    public void startHost() {
        host = start(data.getRoot());
    }

    @After
    public void stopHost() {
        // Tests that restart reassign host, so this closes the newest context.
        host.close();
    }

    private MockMvc mvc() {
        return MockMvcBuilders.webAppContextSetup(host).build();
    }

    private Config savedConfig() {
        // Reads the file that UpdateEngine persists, at the same path, straight from the store. It
        // shows what was saved, not what UpdateEngine holds in memory.
        return Safe.withInputStream(host.getBean(PluginStore.class).read("autoupdate/config.json"), Config::load);
    }

    @Test
    public void startRegistersATrialOnceAndSetsTheRevision() throws Exception {
        // A fresh host has already saved a configuration with a trial API token, and it has set
        // the current version to 7.0.
        final ApiToken trial = savedConfig().getApiToken();
        assertNotNull(trial);
        assertEquals("7.0", host.getBean(Context.class).getCurrentVersion());

        // Restarting on the same folder must reuse the saved token rather than register another
        // trial.
        host.close();
        host = start(data.getRoot());
        assertEquals(trial, savedConfig().getApiToken());
    }

    @Test
    public void versionIsSet() throws Exception {
        // The endpoint answers 204 No Content and updates the Context bean.
        mvc().perform(post("/configuration/version").param("version", "7.1")).andExpect(status().isNoContent());
        assertEquals("7.1", host.getBean(Context.class).getCurrentVersion());
    }

    @Test
    public void configurationIsKeptAcrossARestart() throws Exception {
        // Only serverUrl and apiToken are set. The config is posted as JSON and, after the
        // restart, read back from the store and compared with equals.
        final Config config = Config.builder().serverUrl(URI.create("http://localhost:8091/")).apiToken(new ApiToken("abc")).build();
        mvc().perform(post("/configuration").contentType(MediaType.APPLICATION_JSON).content(Json.get().writeValueAsBytes(config)))
                .andExpect(status().isNoContent());

        host.close();
        host = start(data.getRoot());
        assertEquals(config, savedConfig());
    }

    @Test
    public void propertiesAreParsed() throws Exception {
        // The multipart part named config carries properties text. The response is the parsed
        // Config as JSON, which is read back with the shared mapper.
        final String json = mvc().perform(multipart("/configuration/parse").file("config", "apiToken=abc".getBytes()))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertEquals(new ApiToken("abc"), Json.get().readValue(json, Config.class).getApiToken());
    }

    @Test
    public void setupPageIsShown() throws Exception {
        // The setup page must point at the configuration/parse endpoint.
        mvc().perform(get("/setup")).andExpect(status().isOk()).andExpect(content().string(containsString("configuration/parse")));
    }
}
