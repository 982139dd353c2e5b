/*
 * Starts one Downloader call per patch and gathers each patch with its pending result into a
 * single Download, which callers await before they use the archives.
 */
package com.valdador.autoupdate.plusworkflow.update.download;

import com.valdador.autoupdate.server.client.UpdateServerClient;
import com.valdador.autoupdate.server.client.api.Patch;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Queues the downloads of patches.
 */
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DownloadQueue {

    private final Downloader downloader;

    public Download queue(List<Patch> patches, UpdateServerClient client) {
        final Download.DownloadBuilder download = Download.builder();
        // The downloader is called in list order. An empty list builds a Download with no tasks.
        patches.forEach(patch -> download.task(patch, downloader.download(patch, client)));
        return download.build();
    }

}
