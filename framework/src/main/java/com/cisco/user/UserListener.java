package com.cisco.user;

import java.util.EventListener;

/**
 * Told of changes to users.
 */
public interface UserListener extends EventListener {

    void userCreated(UserEvent event);

    void userModified(UserEvent event);

    void userDeleted(UserEvent event);
}
