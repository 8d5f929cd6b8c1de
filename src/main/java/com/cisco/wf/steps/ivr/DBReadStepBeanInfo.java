/*
 * Supplies JavaBeans metadata for the DB Read step: it pairs DBReadStep with DBReadStepCustomizer
 * under the display name "DB Read", merges in the introspected bean info of the step's superclass,
 * and serves 16x16 and 32x32 color icons as GIF images or BMP streams loaded from resources beside
 * this class.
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

public class DBReadStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
   private final Class beanClass = DBReadStep.class;
   
   /** Adds the bean info of the step's superclass. */
   public BeanInfo[] getAdditionalBeanInfo( )
   {
      try {
         BeanInfo[] bi = new BeanInfo[1];
         bi[0] = Introspector.getBeanInfo(
            beanClass.getSuperclass());
         return bi;
      } catch (IntrospectionException e) {
         // The checked IntrospectionException is rethrown as an Error because the overridden
         // method declares no exceptions.
         throw new Error(e.toString());
      }
   }
   
   /**
    * @return BeanDescriptor with the step's customizer and display name
    */
   public BeanDescriptor getBeanDescriptor( )
   {
      BeanDescriptor bd = new BeanDescriptor(beanClass,DBReadStepCustomizer.class);
      bd.setDisplayName("DB Read");
      return bd;
   }
   
   /**
    * getIcon
    * Loads the step icon of the requested kind from the class resources.
    */
   public Image getIcon(int nIconKind) {
      if(nIconKind==BeanInfo.ICON_COLOR_16x16) {
         return loadImage("DBReadStepIconColor16.gif");
      } else if(nIconKind==BeanInfo.ICON_COLOR_32x32) {
         return loadImage("DBReadStepIconColor32.gif");
      }
      
      // Any other kind, such as a monochrome icon, gets no image.
      return null;
   }
   
   public InputStream getBitmapInputStream(int nIconKind) {
      InputStream fs = null;
      
      if(nIconKind==BeanInfo.ICON_COLOR_16x16) {
         // The name resolves relative to this class's package; a missing resource yields null, and
         // the caller owns closing the stream.
         fs = getClass().getResourceAsStream("DBReadStepIconColor16.bmp");
      } else if(nIconKind==BeanInfo.ICON_COLOR_32x32) {
         fs = getClass().getResourceAsStream("DBReadStepIconColor32.bmp");
      }
      return fs;
   }
}
