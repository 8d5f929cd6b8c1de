/*
 * Describes CreateEMailStep to the JavaBeans Introspector: its display name, its customizer class,
 * its icons, and its superclass's bean info. The display name set here is what
 * CoreEMailStep.getTypeName reads, so it also becomes the step's default description.
 */
package com.cisco.wf.steps.eMail;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * BeanInfo class for the Create Email step
 */
public class CreateEMailStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
  private final Class beanClass = CreateEMailStep.class;
    
  public BeanInfo[] getAdditionalBeanInfo()
  {
    try
    {
      // Chaining the superclass BeanInfo lets the introspector merge in the properties of the
      // inherited step classes.
      BeanInfo[] bi = new BeanInfo[1];

      // Create additional BeanInfo for the superclass tree
      bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
      return bi;
    }
    catch (IntrospectionException e)
    {
      //should never happen, but if it does..
      throw new Error(e.toString());
    }
  }

  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor bd = new BeanDescriptor(beanClass, CreateEMailStepCustomizer.class);
    bd.setDisplayName(CreateEMailStep.STEP_NAME);
    return bd;
  }

  public Image getIcon(int nIconKind)
  {
    // Only the 16 and 32 pixel color kinds have images; every other kind, such as the monochrome
    // ones, gets null.
    if (nIconKind == BeanInfo.ICON_COLOR_16x16)
    {
      return loadImage("CreateEMailStepIconColor16.gif");
    }

    if (nIconKind == BeanInfo.ICON_COLOR_32x32)
    {
      return loadImage("CreateEMailStepIconColor32.gif");
    }

    return null;
  }

  public InputStream getBitmapInputStream(int nIconKind)
  {
    if (nIconKind == BeanInfo.ICON_COLOR_16x16)
    {
      // Resource names resolve relative to this class's package.
      return this.getClass().getResourceAsStream("CreateEMailStepIconColor16.bmp");
    }

    if (nIconKind == BeanInfo.ICON_COLOR_32x32)
    {
      return this.getClass().getResourceAsStream("CreateEMailStepIconColor32.bmp");
    }

    return null;
  }
}
