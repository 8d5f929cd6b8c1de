package com.cisco.wfapi.step.jbstep;

import java.io.InputStream;

/**
 * Implemented by a step's BeanInfo: the step's icon as a bitmap stream, for editors that
 * cannot use java.awt.Image.
 */
public interface WFJBStepUISupport {

    InputStream getBitmapInputStream(int iconKind);
}
