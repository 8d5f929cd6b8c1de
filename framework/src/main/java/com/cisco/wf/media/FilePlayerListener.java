package com.cisco.wf.media;

import java.util.EventListener;

/**
 * Told by a prompt player when it becomes ready or not ready and when playing starts and stops.
 */
public interface FilePlayerListener extends EventListener {

    void notReady(FilePlayerEvent event);

    void ready(FilePlayerEvent event);

    void started(FilePlayerEvent event);

    void stopped(FilePlayerEvent event);
}
