package com.cisco.doc;

import java.net.URL;

/** A document read from a URL. */
public interface URLDocument extends Document {
    URL getURL();
}
