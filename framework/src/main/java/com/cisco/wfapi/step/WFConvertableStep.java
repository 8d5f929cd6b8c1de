package com.cisco.wfapi.step;

import com.cisco.wfapi.WFConverter;

import java.io.IOException;

/**
 * A step that, read from an old script, rewrites itself (and its neighbours) through the
 * editor's converter.
 */
public interface WFConvertableStep {

    void convert(WFConverter converter) throws IOException;
}
