package com.cisco.text;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThrowableFormat {
    private ThrowableFormat() {
    }

    /** The throwable's stack trace, as printStackTrace writes it. */
    public static String getStackTrace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString();
    }
}
