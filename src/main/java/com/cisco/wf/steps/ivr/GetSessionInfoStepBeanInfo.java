package com.cisco.wf.steps.ivr;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Bean metadata for GetSessionInfoStep. It links the step to its customizer, names it and supplies
 * its icons.
 */
public class GetSessionInfoStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {
    private final Class beanClass = GetSessionInfoStep.class;

	/** Adds the bean info of the step's superclass. */
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo[] bi = new BeanInfo[1];
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        }
        catch (IntrospectionException e) {
            // Introspection failure on the superclass is turned into an Error, since this method
            // cannot throw a checked exception.
            throw new Error(e.toString());
        }
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd =
                new BeanDescriptor(beanClass, GetSessionInfoStepCustomizer.class);
        bd.setDisplayName("Get Call Contact Info");
        return bd;
    }

    /**
     * This method returns an image object that can be used to represent the
     * bean in toolboxes, toolbars, etc.
     * 
     * @param nIconKind The kind of icon requested. This should be one of the
     *            constant values ICON_COLOR_16x16, ICON_COLOR_32x32,
     *            ICON_MONO_16x16, or ICON_MONO_32x32.
     * @return An image object representing the requested icon. May return null
     *         if no suitable icon is available.
     */
    public Image getIcon(int nIconKind) {
        Image img = null;
        // Only color icons exist, so monochrome requests return null.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            img = loadImage("GetSessionInfoStepIconColor16.gif");
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            img = loadImage("GetSessionInfoStepIconColor32.gif");
        }
        return img;
    }

    /**
     * Returns the bitmap icon of the step.
     * 
     * @param nIconKind The kind of icon requested. This should be one of the
     *            constant values BeanInfo.ICON_COLOR_16x16 or
     *            BeanInfo.ICON_COLOR_32x32.
     * @return InputStream An InputStream on the bitmap resource, or null if
     *         no suitable icon is available.
     */
    public InputStream getBitmapInputStream(int nIconKind) {
        InputStream fs = null;
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            // The relative name means the bitmap is looked up in this class's package.
            fs = this.getClass().getResourceAsStream("GetSessionInfoStepIconColor16.bmp");
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            fs = this.getClass().getResourceAsStream("GetSessionInfoStepIconColor32.bmp");
        }
        return fs;
    }
}
