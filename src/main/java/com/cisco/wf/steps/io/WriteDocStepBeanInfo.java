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
 * A BeanInfo for the Write Document Step
 */
public class WriteDocStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

    private final Class beanClass = WriteDocStep.class;

    /**
     * Gets the BeanInfo objects which explicitly describe related beans.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo[] bi = new BeanInfo[1];
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return (bi);
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

    /**
     * A bean may have a BeanDescriptor that provides overall information
     * about the bean, such as its displayName, its customizer, etc.
     *
     * @return The BeanDescriptor.
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd =
                new BeanDescriptor(beanClass, WriteDocStepCustomizer.class);
        bd.setDisplayName(WriteDocStep.STEP_NAME);
        return bd;
    }

    /**
     * This method returns an image object that can be used to
     * represent the bean in toolboxes, toolbars, etc.
     * <p>
     * Only the 16 x 16 color and 32 x 32 color icons are provided;
     * null is returned for any other kind.
     *
     * @param nIconKind  The kind of icon required.
     * @return  An image object representing the requested icon.  May
     *	 return null if no suitable icon is available.
     */
    public Image getIcon(int nIconKind) {
        if (nIconKind == ICON_COLOR_16x16) {
            return loadImage("WriteDocStepIconColor16.gif");
        } else if (nIconKind == ICON_COLOR_32x32) {
            return loadImage("WriteDocStepIconColor32.gif");
        } else {
            return null;
        }
    }

    public InputStream getBitmapInputStream(int nIconKind) {
        if (nIconKind == ICON_COLOR_16x16) {
            return getClass().getResourceAsStream("WriteDocStepIconColor16.bmp");
        } else if (nIconKind == ICON_COLOR_32x32) {
            return getClass().getResourceAsStream("WriteDocStepIconColor32.bmp");
        } else {
            return null;
        }
    }
}
