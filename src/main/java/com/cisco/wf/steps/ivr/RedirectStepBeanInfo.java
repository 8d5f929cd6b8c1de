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
 * Bean info for the Call Redirect step.
 */

public class RedirectStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport{
    private final Class beanClass = RedirectStep.class;

    /**
     * Return the super class info
     */
    @Override
	public BeanInfo[] getAdditionalBeanInfo() {
    try {
		BeanInfo[] bi = new BeanInfo[1];
		bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
			return bi;
    } catch (IntrospectionException e) {
		// IntrospectionException is checked; wrapping it in Error lets it leave this method.
		throw new Error( e.toString());
    }//catch
	}//-- getAdditionalBeanInfo()

    /**
     * Returns the customizer class to be used.
     */
    @Override 
	public BeanDescriptor    getBeanDescriptor(){
		// Ties the step to its customizer panel and shows STEP_NAME as its display name.
		BeanDescriptor bd = new BeanDescriptor(beanClass, RedirectStepCustomizer.class);
		bd.setDisplayName(RedirectStep.STEP_NAME);
		return bd;
    }//-- getBeanDescriptor()

    /**
     * Return the icon for a step, depending on its size
     */ 
    @Override
	public Image getIcon(int nIconKind) {
		Image img = null;

		if(nIconKind == BeanInfo.ICON_COLOR_16x16) {
	
			img = loadImage("RedirectStepIconColor16.gif");

		}
		else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {

			img = loadImage("RedirectStepIconColor32.gif");

		}
		return img;
    }//-- getIcon

/**
    * Return the bitmap for a step, depending on its size
    */
   public InputStream getBitmapInputStream (int nIconKind)
   {
      InputStream fs = null;

      if (nIconKind == BeanInfo.ICON_COLOR_16x16)
      {
         fs = getClass().getResourceAsStream("RedirectStepIconColor16.bmp");
      }
      else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
      {
         fs = getClass().getResourceAsStream("RedirectStepIconColor32.bmp");
      }

      return fs;
   }

}//-- class RedirectStepBeanInfo
