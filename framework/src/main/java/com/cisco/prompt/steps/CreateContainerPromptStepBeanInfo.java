/*
 * Builds a new bean descriptor for the step on each request, and answers every icon lookup with
 * nothing.
 */
package com.cisco.prompt.steps;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Design-time data of CreateContainerPromptStep: its display name; it has no icons.
 */
public class CreateContainerPromptStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

    public BeanDescriptor getBeanDescriptor() {
        // A new descriptor on each call, so changes a caller makes to one do not carry over.
        BeanDescriptor bd = new BeanDescriptor(CreateContainerPromptStep.class);
        bd.setDisplayName("Create Container Prompt");
        return bd;
    }

    public InputStream getBitmapInputStream(int iconKind) {
        // Null for every icon kind requested.
        return null;
    }
}
