package com.valdador.autoupdate.server.client.api;

import com.valdador.autoupdate.server.client.ApiToken;

import lombok.Value;

/**
 * Stand-in for the update server client library: a registered client.
 */
@Value
public class Client {
    ApiToken apiToken;
}
