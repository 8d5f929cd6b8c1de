package com.cisco.call;

/**
 * The settings a call data context is made with: the separator between the tokens of one value.
 */
public interface CallDataParameters {
    String getSeparator();
}
