package com.cisco.doc;

import java.io.File;

/**
 * A document held in a file.
 */
public interface FileDocument extends Document {
    File getFile();
}
