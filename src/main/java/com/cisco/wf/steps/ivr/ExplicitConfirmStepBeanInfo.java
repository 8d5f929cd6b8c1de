/*
 * Supplies JavaBeans metadata for ExplicitConfirmStep to a builder tool. It provides a descriptor
 * that pairs the step with its customizer panel under a display name, and GIF icons and BMP
 * streams at 16- and 32-pixel color sizes. It also adds the superclass's introspected info, so
 * inherited properties show up next to the step's own.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

public class ExplicitConfirmStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
    public BeanInfo[] getAdditionalBeanInfo()
    {      
       BeanInfo bi[];
       try
       {
          bi = new BeanInfo[1];
          // Introspects the step's superclass so its properties are merged in; an
          // IntrospectionException is rethrown as an Error because this override declares no
          // checked exceptions.
          bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
          return bi;
       }
       catch (IntrospectionException ex)
       {
          throw new Error(ex.toString());
       }
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass, ExplicitConfirmStepCustomizer.class);
        bd.setDisplayName("Explicit Confirmation");
        return bd;
    }

    public Image getIcon(int nIconKind)
    {
        Image img = null;

        // Only the two color sizes have artwork; monochrome kinds, or any other value, give null.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            img = loadImage("ExplicitConfirmStepIconColor16.gif");
            return img;
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            img = loadImage("ExplicitConfirmStepIconColor32.gif");
            return img;    
        }
        else
        {
            return null;
        }
    }

	    public InputStream getBitmapInputStream(int nIconKind)
	    {
	        InputStream fs = null;

	        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
	            // The resource name is resolved relative to this class's package, and
	            // getResourceAsStream yields null if the file is absent, so callers must handle a
	            // null stream.
	            fs = this.getClass().getResourceAsStream("ExplicitConfirmStepIconColor16.bmp");
	            return fs;
	        }
	        else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
	            fs = this.getClass().getResourceAsStream("ExplicitConfirmStepIconColor32.bmp");
	            return fs;
	        }
	        else
	        {
	            return null;
	        }
	    }
    
    /**
     * Declared below the methods but initialized at construction, so it is set before any method
     * here can read it.
     */
    private final Class beanClass = ExplicitConfirmStep.class;
}
