/*
 * Describes NameToAddressStep to the JavaBeans introspector. It adds the superclass's bean info,
 * names the customizer class and the display name, and supplies 16- and 32-pixel color icons both
 * as images and as bitmap streams.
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

/**
* Bean descriptor class for NameToAddressStep
*/

public class NameToAddressStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
   private final Class beanClass = NameToAddressStep.class;
   
   /**
    * Returns a BeanInfo for the superclass
    */
   
   public BeanInfo[] getAdditionalBeanInfo()
   {
      try
      {
         BeanInfo[] bi = new BeanInfo[1];
         // Introspecting the superclass lets inherited properties appear; a failure is rethrown as
         // an Error that carries only the message text.
         bi[0] = Introspector.getBeanInfo( beanClass.getSuperclass() );
         return bi;
      }
      catch (IntrospectionException e)
      {
         throw new Error( e.toString() );
      }
   }
   public BeanDescriptor getBeanDescriptor()
   {
      BeanDescriptor bd = new BeanDescriptor( beanClass,
                                              NameToAddressStepCustomizer.class );
      bd.setDisplayName( "Name To User" );
      return bd;
   }
   public Image getIcon(int nIconKind)
   {
      Image img = null;
      // Only the two color sizes have icons; the other kinds get null, and so does a missing image
      // resource.
      if (nIconKind == BeanInfo.ICON_COLOR_16x16)
         img = loadImage( "NameToAddressStepIconColor16.gif" );
      else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
         img = loadImage( "NameToAddressStepIconColor32.gif" );
      return img;
   }

   public InputStream getBitmapInputStream(int nIconKind)
   {
      InputStream fs = null;
      // Streams are loaded relative to this class's package; the caller owns any stream returned
      // and must close it, and null means there is no bitmap for that kind.
      if(nIconKind == BeanInfo.ICON_COLOR_16x16) 
         fs = this.getClass().getResourceAsStream( "NameToAddressStepIconColor16.bmp" );
      else if(nIconKind == BeanInfo.ICON_COLOR_32x32) 
         fs = this.getClass().getResourceAsStream( "NameToAddressStepIconColor32.bmp" );
      return fs;
   }
}
