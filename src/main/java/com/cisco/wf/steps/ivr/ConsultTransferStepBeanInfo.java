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
 * BeanInfo for the ConsultTransferStep.
 */
public class ConsultTransferStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

    /**
     * The step class described here; its superclass's properties are supplied through
     * getAdditionalBeanInfo.
     */
    private final Class beanClass = ConsultTransferStep.class;

    /**
     * Get additional bean information.
     *
     * @return additional bean info.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        // Adds the superclass's bean info. An IntrospectionException becomes an Error because this
        // method cannot declare checked exceptions.
        try {
            BeanInfo [] bi = new BeanInfo[1];
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

    /**
     * Get the BeanDescriptor describing this bean
     *
     * @return the bean descriptor
     */
    public BeanDescriptor getBeanDescriptor() {
        // Ties the step to its customizer and shows STEP_NAME as its display name.
        BeanDescriptor bd = new BeanDescriptor(beanClass, ConsultTransferStepCustomizer.class);
        bd.setDisplayName(ConsultTransferStep.STEP_NAME);
        return bd;
    }

    /**
     * Return the appropriate icon based on the icon constant
     *
     * @param nIconKind the kind of icon
     * @return the loaded icon image
     */
    public Image getIcon(int nIconKind) {
        // Only the 16x16 and 32x32 color kinds have icons; every other kind returns null.
        Image img = null;
        if ( nIconKind == BeanInfo.ICON_COLOR_16x16 ) {
            img = loadImage("ConsultTransferStepIconColor16.gif");
        } else if ( nIconKind == BeanInfo.ICON_COLOR_32x32 ) {
            img = loadImage("ConsultTransferStepIconColor32.gif");
        }
        return img;
    }


    /**
     * Return a bitmap stream for the appropriate icon, if it exists.
     *
     * @param nIconKind the kind of icon
     * @return a bitmap stream for the appropriate icon
     */
    public InputStream getBitmapInputStream(int nIconKind) {
        // Same kinds as getIcon. Returns null for any other kind, or when the resource is not
        // found.
        InputStream fs = null;
        if ( nIconKind == BeanInfo.ICON_COLOR_16x16 ) {
            fs = this.getClass().getResourceAsStream("ConsultTransferStepIconColor16.bmp");
        } else if ( nIconKind == BeanInfo.ICON_COLOR_32x32 ) {
            fs = this.getClass().getResourceAsStream("ConsultTransferStepIconColor32.bmp");
        }
        return fs;
    }
}
