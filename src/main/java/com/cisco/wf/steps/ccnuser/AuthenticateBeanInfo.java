package com.cisco.wf.steps.ccnuser;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * BeanInfo for Authenticate
 *  
 */

public class AuthenticateBeanInfo extends SimpleBeanInfo implements
        WFJBStepUISupport {

    /**
     * The bean class that every descriptor in this BeanInfo refers to.
     */
    private final Class beanClass = Authenticate.class;

    /**
     * Gets the list of additional beanInfos used by this bean
     * 
     * @return BeanInfo[]
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        // Adds the superclass's BeanInfo so inherited step properties are still exposed.
        try {
            BeanInfo[] bi = new BeanInfo[1];
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch (IntrospectionException e) {
            // Introspection failure becomes an Error, so callers cannot recover from it.
            throw new Error(e.toString());
        }
    }

    /**
     * Gets the beanDescriptor - basic info about this step bean, Used by the
     * UI for some basic branding of step
     * 
     * @return BeanDescriptor - contains basic info about the step
     */
    public BeanDescriptor getBeanDescriptor() {
        // Links the step to its customizer. Authenticate.getTypeName reads this display name.
        final BeanDescriptor bd = new BeanDescriptor(beanClass,
                AuthenticateCustomizer.class);
        bd.setDisplayName("Authenticate User");
        return bd;
    }

    /**
     * Returns the icon
     * 
     * @param nIconKind
     *            the icon type
     * @return Image the icon image
     */
    public Image getIcon(int nIconKind) {
        // Only the 16x16 and 32x32 colour icons exist; any other kind gets null.
        if (nIconKind == ICON_COLOR_16x16) {
            return loadImage("AuthenticateIconColor16.gif");
        }
        if (nIconKind == ICON_COLOR_32x32) {
            return loadImage("AuthenticateIconColor32.gif");
        }
        return null;
    }

    public java.io.InputStream getBitmapInputStream(int nIconKind) {
        if (nIconKind == ICON_COLOR_16x16) {
            // Resolved relative to this class's package. The result is null if the resource is
            // missing.
            InputStream fs = getClass().getResourceAsStream(
                    "AuthenticateIconColor16.bmp");

            return fs;
        }
        if (nIconKind == ICON_COLOR_32x32) {
            InputStream fs = getClass().getResourceAsStream(
                    "AuthenticateIconColor32.bmp");

            return fs;
        }
        return null;
    }

}
