/*
 * Supplies JavaBeans metadata for the recognition-interpretation step. It adds the superclass's
 * bean info, a descriptor that ties the step to its customizer panel with a display name, and
 * icons for the 16x16 and 32x32 color sizes.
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

public class GetRecoInterpretationStepBeanInfo extends SimpleBeanInfo
   implements WFJBStepUISupport {
   private final Class beanClass = GetRecoInterpretationStep.class;

   public BeanInfo[] getAdditionalBeanInfo() {
      try {
         BeanInfo[] bi = new BeanInfo[1];
         // Introspecting the superclass brings in its inherited properties; an
         // IntrospectionException becomes an Error, since this method cannot throw it.
         bi[0] = Introspector.getBeanInfo(this.beanClass.getSuperclass());
         return bi;
      } catch (IntrospectionException e) {
         throw new Error(e.toString());
      }
   }

   public BeanDescriptor getBeanDescriptor() {
      BeanDescriptor bd = new BeanDescriptor(this.beanClass, GetRecoInterpretationStepCustomizer.class);
      bd.setDisplayName("Get Recognition Interpretation");
      return bd;
   }

   /**
    * Loads images relative to this class; other icon kinds get null.
    */
   public Image getIcon(int nIconKind) {
      if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
         return loadImage("GetRecoInterpretationStepIconColor16.gif"); } else {
         if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            return loadImage("GetRecoInterpretationStepIconColor32.gif");
         }

         return null;
      }
   }

   /**
    * Returns bitmap streams for the same two sizes as getIcon; other kinds, or a resource that is
    * not found, give null.
    */
   public InputStream getBitmapInputStream(int nIconKind)
   {
      InputStream fs = null;
      if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
         fs = getClass().getResourceAsStream("GetRecoInterpretationStepIconColor16.bmp");
      }
      else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
         fs = getClass().getResourceAsStream("GetRecoInterpretationStepIconColor32.bmp");
      }

      return fs;
   }
}
