/*
 * Describes the Get XML Document Data step to the JavaBeans introspector: its display name, the
 * customizer class that edits it, and icons in two sizes. Superclass bean info is added so that
 * inherited properties stay visible.
 */
package com.cisco.wf.steps.io;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * BeanInfo for the Get XML Document Data step.
 */
public class GetXMLDocValueStepBeanInfo extends SimpleBeanInfo implements
        WFJBStepUISupport {

    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo[] bi = new BeanInfo[1];
            // A failure to introspect the superclass is turned into an Error, since this method
            // cannot throw a checked exception.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass,
                GetXMLDocValueStepCustomizer.class);
        bd.setDisplayName("Get XML Document Data");

        return bd;
    }

    public Image getIcon(int nIconKind) {
        // Only 16x16 and 32x32 color icons exist; the monochrome kinds get null.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            Image img = loadImage(
                    "GetXMLDocValueStepIconColor16.gif");
            return img;
        }
        if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            Image img = loadImage(
                    "GetXMLDocValueStepIconColor32.gif");
            return img;
        }
        return null;
    }

    public InputStream getBitmapInputStream(int nIconKind) {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            // Resources are looked up relative to this class's package, and getResourceAsStream
            // returns null when a file is absent.
            InputStream fs = this.getClass().getResourceAsStream(
                    "GetXMLDocValueStepIconColor16.bmp");
            return fs;
        }
        if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            InputStream fs = this.getClass().getResourceAsStream(
                    "GetXMLDocValueStepIconColor32.bmp");
            return fs;
        }
        return null;
    }

    /**
     * Although it is declared last, this field is initialized at construction, before any method
     * uses it.
     */
    private final Class beanClass = GetXMLDocValueStep.class;

}
