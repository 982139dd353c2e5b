package com.valdador.autoupdate.server.client.api;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the update server client library: the server's patch archives.
 */
public interface Patches {

    void download(Patch patch, PatchStreamConsumer consumer) throws IOException;

    interface PatchStreamConsumer {
        void accept(InputStream inputStream) throws IOException;
    }
}
