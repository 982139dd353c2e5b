package com.valdador.autoupdate.server.client;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the update server client library: a client's authorization token.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ApiToken {
    private String token;
}
