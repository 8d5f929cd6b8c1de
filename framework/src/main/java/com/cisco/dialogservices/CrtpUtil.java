package com.cisco.dialogservices;

import com.cisco.grammar.GrammarContext;

import java.net.URL;

/**
 * URL helpers for what is sent to a speech server.
 */
public class CrtpUtil {

    private CrtpUtil() {
    }

    /** The URL as the server fetches it: its external form (the context's locales do not change it). */
    public static String resolveURL(URL url, GrammarContext context) {
        return url.toExternalForm();
    }
}
