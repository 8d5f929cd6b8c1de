package com.cisco.doc;

import com.cisco.app.ApplicationContext;

import java.io.IOException;

/** A document whose content depends on the application context (e.g. its locale). */
public interface Localizable {
    Document resolve(ApplicationContext context) throws IOException;
}
