/*
 * Describes AttachToEMailStep to the JavaBeans introspector and the workflow editor. It adds the
 * superclass's bean info, names AttachToEMailStepCustomizer as the customizer with STEP_NAME as
 * the display name, and supplies icons as GIF images or BMP streams loaded as resources next to
 * this class.
 */
package com.cisco.wf.steps.eMail;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.io.InputStream;

public class AttachToEMailStepBeanInfo
    extends java.beans.SimpleBeanInfo
    implements WFJBStepUISupport
{
  private final Class beanClass = AttachToEMailStep.class;

  public BeanInfo[] getAdditionalBeanInfo() {
    try {
      BeanInfo[] bi = new BeanInfo[1];
      // Introspecting the superclass makes inherited properties visible; an IntrospectionException
      // becomes an Error because this method cannot throw checked exceptions.
      bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
      return bi;
    } catch (IntrospectionException e) {
      throw new Error(e.toString());
    }
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass, AttachToEMailStepCustomizer.class);
    bd.setDisplayName(AttachToEMailStep.STEP_NAME);
    return bd;
  }

  /**
   * Gets the appropriate icon for the step bean.
   *
   * @param     nIconKind       must be ICON_COLOR_16x16 or ICON_COLOR_32x32
   */
  public java.awt.Image getIcon(int nIconKind)
  {
      // Only the 16x16 and 32x32 color kinds have icons; any other kind, such as a mono icon,
      // returns null.
      if (nIconKind == BeanInfo.ICON_COLOR_16x16)
      {
        return loadImage("AttachToEMailStepIconColor16.gif");
      }

      if (nIconKind == BeanInfo.ICON_COLOR_32x32)
      {
        return loadImage("AttachToEMailStepIconColor32.gif");
      }

      return null;
  }

  //-----------------------------------------------------------------------
  // WFJBStepUISupport implementation
  //-----------------------------------------------------------------------

  /**
   * Gets the appropriate bitmap for the step bean.
   *
   * @param     nIconKind       must be ICON_COLOR_16x16 or ICON_COLOR_32x32
   */
  public InputStream getBitmapInputStream(int nIconKind)
  {
      if (nIconKind == BeanInfo.ICON_COLOR_16x16)
      {
        // The resource name is resolved against this class's package; getResourceAsStream returns
        // null if it is missing, and the caller must close a returned stream.
        return getClass().getResourceAsStream("AttachToEMailStepIconColor16.bmp");
      }

      if (nIconKind == BeanInfo.ICON_COLOR_32x32)
      {
        return getClass().getResourceAsStream("AttachToEMailStepIconColor32.bmp");
      }

      return null;
  }
}
