/*
 * Supplies JavaBeans design-time metadata for RouteRequestStep. It gives the superclass's bean
 * info as additional info and a descriptor naming the customizer class and display name. Icons and
 * bitmap streams are looked up by a shared name prefix for the 16 and 32 pixel color kinds.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

public class RouteRequestStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
   private final static String ICON_NAME = "RouteRequest";
   private final Class beanClass = RouteRequestStep.class;

   public BeanInfo[] getAdditionalBeanInfo()
   {
      try
      {
         BeanInfo[] bi = new BeanInfo[1];
         bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
         return bi;
      }
      catch (IntrospectionException e)
      {
         // A failure to introspect the superclass is turned into an Error, so callers never see a
         // checked exception.
         throw new Error (e.toString());
      }
   }

   public BeanDescriptor getBeanDescriptor()
   {
      BeanDescriptor bd = new BeanDescriptor(beanClass, RouteRequestStepCustomizer.class);                   
      bd.setDisplayName(RouteRequestStep.STEP_NAME);
      return bd;
   }

   public Image getIcon(int nIconKind)
   {
      Image img = null;
      // Only the two color icon kinds are served; monochrome kinds return null.
      if( nIconKind == BeanInfo.ICON_COLOR_16x16 )
      {
         img = loadImage(ICON_NAME + "StepIconColor16.gif");
      }
      else if( nIconKind == BeanInfo.ICON_COLOR_32x32 )
      {
         img = loadImage(ICON_NAME + "StepIconColor32.gif");
      }
      return img;
   }

   public InputStream getBitmapInputStream(int nIconKind) {
		InputStream fs = null;
		// The bitmap is read as a class resource relative to this package, and an unmatched kind
		// or absent resource gives null.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16)
			fs = this.getClass().getResourceAsStream(ICON_NAME + "StepIconColor16.bmp");
		else 
			if (nIconKind == BeanInfo.ICON_COLOR_32x32) 
				fs = this.getClass().getResourceAsStream(ICON_NAME + "StepIconColor32.bmp");
		return fs;
	}

}
