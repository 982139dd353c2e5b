/*
 * Exposes HTTP POST endpoints under /configuration for changing the update setup at runtime. One
 * sets the shared context's current version, and one applies a JSON request body to the update
 * engine. The third parses an uploaded file with the properties loader and returns the resulting
 * Config as the response body without applying it.
 */
package com.valdador.autoupdate.plusworkflow.resources;

import com.valdador.autoupdate.patcher.Context;
import com.valdador.autoupdate.plusworkflow.config.Config;
import com.valdador.autoupdate.plusworkflow.config.PropertiesConfigLoader;
import com.valdador.autoupdate.plusworkflow.update.engine.UpdateEngine;

import java.io.InputStream;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/configuration")
public class ConfigurationResource {

    @Autowired
    Context context;

    @Autowired
    UpdateEngine engine;

    @Autowired
    PropertiesConfigLoader configLoader;

    @RequestMapping(value = "version", method = RequestMethod.POST)
    public ResponseEntity<Void> setVersion(@RequestParam String version) {
        // Any string is accepted as it is; both write endpoints answer 204 with no body.
        context.setCurrentVersion(version);
        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

    @RequestMapping(method = RequestMethod.POST)
    public ResponseEntity<Void> change(@RequestBody Config config) {
        // Have to load configuration into engine
        engine.loadConfiguration(config);

        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

    @RequestMapping(value = "parse", method = RequestMethod.POST)
    public @ResponseBody Config parse(MultipartFile config) {
        // Parsing only: the engine and context stay unchanged, so a client can inspect the result
        // and then post it to the base path to apply it.
        return parseConfig(config);
    }

    @SneakyThrows
    private Config parseConfig(MultipartFile config) {
        // The upload stream is closed after loading; an IOException escapes unchecked through
        // SneakyThrows.
        try (final InputStream inputStream = config.getInputStream()) {
            return configLoader.load(inputStream);
        }
    }

}
