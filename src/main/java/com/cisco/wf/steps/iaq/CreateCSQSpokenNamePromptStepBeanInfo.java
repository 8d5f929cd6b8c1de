/*
 * Bean info that links the step to its customizer and sets its display name, which
 * CoreIAQStep.getTypeName reads. Superclass bean info is added so inherited properties stay
 * visible. The 16 and 32 pixel color icons are supplied both as images and as bitmap streams.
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

public class CreateCSQSpokenNamePromptStepBeanInfo extends SimpleBeanInfo
  implements WFJBStepUISupport
{
  private final Class beanClass = CreateCSQSpokenNamePromptStep.class;
  
  public BeanInfo[] getAdditionalBeanInfo()
  {
    try
    {
      BeanInfo[] bi = new BeanInfo[1];
      bi[0] = Introspector.getBeanInfo(this.beanClass.getSuperclass());
      return bi;
    }
    catch (IntrospectionException e)
    {
      // An introspection failure here is turned into an Error.
      throw new Error(e.toString());
    }
  }
  
  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor bd = new BeanDescriptor(this.beanClass, CreateCSQSpokenNamePromptStepCustomizer.class);
    bd.setDisplayName("Create CSQ Prompt");
    return bd;
  }
  
  /**
   * Only the 16x16 and 32x32 color kinds have images, and any other kind returns null. loadImage
   * resolves the name relative to this class.
   */
  public Image getIcon(int nIconKind)
  {
    Image img = null;
    if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
      img = loadImage("CreateCSQSpokenNameStepIconColor16.gif");
    } else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
      img = loadImage("CreateCSQSpokenNameStepIconColor32.gif");
    }
    return img;
  }
  
  public InputStream getBitmapInputStream(int nIconKind) {
    InputStream fs = null;
    if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
      fs = getClass().getResourceAsStream("CreateCSQSpokenNameStepIconColor16.bmp");
    } else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
      fs = getClass().getResourceAsStream("CreateCSQSpokenNameStepIconColor32.bmp");
    }
    return fs;
  }
}
