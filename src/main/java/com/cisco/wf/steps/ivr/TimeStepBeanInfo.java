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
 * Step BeanInfo
 */
public class TimeStepBeanInfo  extends SimpleBeanInfo implements WFJBStepUISupport
{
    /**
     * The JavaBean class for which this class is providing BeanInfo.
     */
    private final Class beanClass = TimeStep.class;

    /**
     * This method is from the BeanInfo interface.
     * @return The additional BeanInfo's for this bean.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        try {
    	    BeanInfo[] bi = new BeanInfo[1];
	        // Introspecting the superclass hands back its properties and events, so this BeanInfo
	        // only has to describe what TimeStep adds.
	        bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
     	} catch(IntrospectionException e) {
	        // Wraps the checked exception in an Error, so a failed introspection stops the tool
	        // instead of leaving the bean half described.
	        throw new Error(e.toString());
	    }
    }


    /**
     * This method is from the BeanInfo interface.
     * @return The descriptor for this bean.
     */
    public BeanDescriptor getBeanDescriptor()
    {
        // Linking TimeStepCustomizer here is what lets builder tools open that editor for this
        // step.
        BeanDescriptor bd = new BeanDescriptor(beanClass, TimeStepCustomizer.class);
        bd.setDisplayName("Time of Day");
        return bd;
    }

    /**
     * This method is from the BeanInfo interface.
     * @return The icon for the bean
     */
    public Image getIcon(int nIconKind)
    {
        Image img = null;
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            img = loadImage("TimeStepIconColor16.gif");
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            img = loadImage("TimeStepIconColor32.gif");
        }
        // Monochrome kinds get null, meaning no icon.
        return img;
    }

    /**
     * @return A stream of the bitmap icon for the given icon kind, or null
     * if that kind has no bitmap.
     */
    public InputStream getBitmapInputStream(int nIconKind)
    {
        InputStream fs = null;
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            // The name resolves in this class's package and gives null when absent; the caller
            // owns and must close the stream.
            fs = this.getClass().getResourceAsStream("TimeStepIconColor16.bmp");
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            fs = this.getClass().getResourceAsStream("TimeStepIconColor32.bmp");
        }
        return fs;
    }
}
