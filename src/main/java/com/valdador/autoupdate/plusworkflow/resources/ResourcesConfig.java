/*
 * Registers a Commons FileUpload multipart resolver so Spring can bind uploaded files to
 * MultipartFile parameters, as the configuration parse endpoint uses.
 */
package com.valdador.autoupdate.plusworkflow.resources;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Configuration
public class ResourcesConfig {

    @Bean
    public MultipartResolver multipartResolver() {
        return new CommonsMultipartResolver();
    }

}
