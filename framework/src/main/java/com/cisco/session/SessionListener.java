package com.cisco.session;

import java.util.EventListener;

/**
 * Told of sessions created, idle and disposed.
 */
public interface SessionListener extends EventListener {

    void sessionCreated(SessionEvent event);

    void sessionDisposed(SessionEvent event);

    void sessionIdle(SessionEvent event);
}
