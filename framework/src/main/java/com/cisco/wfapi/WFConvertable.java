package com.cisco.wfapi;

import com.cisco.wfapi.step.WFStep;

import java.io.IOException;

/**
 * Finishes a step that a {@link WFConverter} inserted.
 */
public interface WFConvertable {

    void convert(WFStep step, WFConverter converter) throws IOException;
}
