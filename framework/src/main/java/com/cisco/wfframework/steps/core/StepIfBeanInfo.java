package com.cisco.wfframework.steps.core;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Design-time data of StepIf: its display name; it has no icons.
 */
public class StepIfBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(StepIf.class);
        bd.setDisplayName("If");
        return bd;
    }

    public InputStream getBitmapInputStream(int iconKind) {
        return null;
    }
}
