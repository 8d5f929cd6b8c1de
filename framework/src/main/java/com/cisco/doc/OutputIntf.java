package com.cisco.doc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/** A document whose content is produced by writing it out (see util.OutputPipe). */
public interface OutputIntf {

    void output(OutputStream out) throws IOException;

    void output(Writer out) throws IOException;
}
