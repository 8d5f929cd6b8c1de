package com.cisco.user.steps;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * This class provides bean information about the Get User step:
 * its descriptor, customizer and icons.
 *
 */
public class GetUserStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {
    /**
     * Every descriptor and the superclass lookup are derived from this class.
     */
    private final Class beanClass = GetUserStep.class;

    /**
     * The superclass's BeanInfo is added so that properties inherited from CoreUserStep and above
     * stay visible. An introspection failure is rethrown as an Error.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            // super class information is also necessary
            BeanInfo [] bi = new BeanInfo[1];

            bi[0] = java.beans.Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }
    
    /**
     * Returns a BeanDescriptor object that describes this step
     *
     * @return a BeanDescriptor object that describes this step
     *
     */
    public  BeanDescriptor getBeanDescriptor() {
        // CoreUserStep.getTypeName returns this display name, and it also appears in STEP_NAME.
        BeanDescriptor bd = new BeanDescriptor(beanClass, GetUserStepCustomizer.class);
        bd.setDisplayName("Get User");

        return bd;
    }


    /** Also from SimpleBeanInfo */
    public Image getIcon(int nIconKind) {
        Image img = null;

        // Only the two color sizes have icons. Any other kind returns null.
        if (nIconKind == ICON_COLOR_16x16) {
            img = loadImage ("GetUserStepIconColor16.gif");
        } else if (nIconKind == ICON_COLOR_32x32) {
            img = loadImage ("GetUserStepIconColor32.gif");
        }

        return img;
    }



    /** getBitmapInputStream method
     * Method needed to access resources (bitmap icons)
     *
     *@param nIconKind - ICON_COLOR_16x16 for the 16x16 color icon or
     *                   ICON_COLOR_32x32 for the 32x32 color icon;
     *                   other kinds return null
     *
     *@return an inputstream reference
     */
    public InputStream getBitmapInputStream(int nIconKind) {
        InputStream fs = null;

        // These are the same two sizes as getIcon, using .bmp resources resolved relative to this
        // class. The result is null when a resource is missing.
        if (nIconKind == ICON_COLOR_16x16) {
            fs = this.getClass().getResourceAsStream("GetUserStepIconColor16.bmp");
        } else if (nIconKind == ICON_COLOR_32x32) {
            fs = this.getClass().getResourceAsStream("GetUserStepIconColor32.bmp");
        }

        return fs;
    }
}
