package com.cisco.wf.steps.http;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * This class specifies properties for the Step XSL Transform Document class. Set the bean's general information such as displayName and icon images.
 */
public class StepXSLTransformDocBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {
    // Include the bean info of the step's superclass.
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo[] bi = new BeanInfo[1];
            // Exposes the base step's properties alongside this bean's. An introspection failure
            // is raised as an Error.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

    public BeanDescriptor getBeanDescriptor() {
        // Ties the step to its customizer panel and shows STEP_NAME as the display name.
        BeanDescriptor bd = new BeanDescriptor(beanClass, com.cisco.wf.steps.http.StepXSLTransformDocCustomizer.class);
        bd.setDisplayName(com.cisco.wf.steps.http.StepXSLTransformDoc.STEP_NAME);
        return bd;
    }

    // Get the appropriate icon used by development tools.
    public java.awt.Image getIcon(int nIconKind) {
        // Only the 16x16 and 32x32 color icons exist; every other kind gets null.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            return loadImage("StepXSLTransformDocIconColor16.gif");
        }
        if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            return loadImage("StepXSLTransformDocIconColor32.gif");
        }
        return null;
    }

    public java.io.InputStream getBitmapInputStream(int nIconKind) {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            return getClass().getResourceAsStream("StepXSLTransformDocIconColor16.bmp");
        }
        if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            return getClass().getResourceAsStream("StepXSLTransformDocIconColor32.bmp");
        }
        return null;
    }

    /**
     * Instance field initializers run at construction, so this is set before any method above is
     * called.
     */
    private final Class beanClass = StepXSLTransformDoc.class;
}
