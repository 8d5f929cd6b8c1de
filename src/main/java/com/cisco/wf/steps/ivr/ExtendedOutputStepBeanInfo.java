/*
 * Supplies JavaBeans metadata for ExtendedOutputStep to a builder tool. It provides a descriptor
 * that binds the step to its customizer under the step's own STEP_NAME, and icons as GIF images
 * and BMP streams for the 16- and 32-pixel color sizes. It adds the superclass's introspected info
 * so inherited properties are exposed as well.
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

public class ExtendedOutputStepBeanInfo 
    extends SimpleBeanInfo implements WFJBStepUISupport
{
    public BeanInfo[] getAdditionalBeanInfo()
      {      
        try {
          BeanInfo[] bi = new BeanInfo[1];
          // Adds the superclass's properties; an IntrospectionException becomes an Error because
          // this override declares no checked exceptions.
          bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
          return bi;
        }
        catch (IntrospectionException ex) {
          throw new Error(ex.toString());
        }
      }

    public BeanDescriptor getBeanDescriptor()
      {
        BeanDescriptor bd = 
	    new BeanDescriptor(beanClass, 
			       ExtendedOutputStepCustomizer.class);
        // Reusing STEP_NAME keeps the palette name identical to the prefix of the step's compile
        // errors.
        bd.setDisplayName(ExtendedOutputStep.STEP_NAME);
        return bd;
      }

    public Image getIcon(int nIconKind)
    {
        Image img = null;
        // Any other icon kind leaves img null, so that is what is returned.
        if (nIconKind == ICON_COLOR_16x16) 
	{
            img = loadImage("ExtendedOutputStepIconColor16.gif");
        }
        else if (nIconKind == ICON_COLOR_32x32) 
	{
            img = loadImage("ExtendedOutputStepIconColor32.gif");
        }

        return img;
    }


    public InputStream getBitmapInputStream(int nIconKind)
    {
        InputStream fs = null;

        if (nIconKind == ICON_COLOR_16x16) 
	{
            // Resolved relative to this class's package; a missing file yields null.
            fs = this.getClass().
		getResourceAsStream("ExtendedOutputStepIconColor16.bmp");
        }
        else if (nIconKind == ICON_COLOR_32x32) 
	{
            fs = this.getClass().
		getResourceAsStream("ExtendedOutputStepIconColor32.bmp");
        }
        return fs;
    }

    private final Class beanClass = ExtendedOutputStep.class;

}
