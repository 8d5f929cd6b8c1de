/*
 * Failure of grammar handling, extended by the circular and no-match exceptions; it carries a
 * message and optionally a wrapped cause.
 */
package com.cisco.grammar;

import com.cisco.app.ApplicationException;

public class GrammarException extends ApplicationException {

    public GrammarException(String message) {
        super(message);
    }

    public GrammarException(String message, Throwable cause) {
        super(message, cause);
    }
}
