package com.cisco.wf.steps.http;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Http Forward step BeanInfo
 */

public class ApplyJSPBeanInfo
    extends SimpleBeanInfo
    implements WFJBStepUISupport
{
  /**
   * Return class objects of this bean's superclass
   *
   * @return BeanInfo[] Bean Info
   */
  public BeanInfo[] getAdditionalBeanInfo()
  {
    try
    {
      BeanInfo[] bi = new BeanInfo[1];
      // Including the superclass bean info exposes the inherited step properties as well. An
      // introspection failure is rethrown as an Error.
      bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
      return bi;
    }
    catch (IntrospectionException e)
    {
      throw new Error(e.toString());
    }
  }


  /**
   * Specify the BeanDescriptor for the bean
   *
   * @return BeanDescriptor Bean Descriptor
   */
  public BeanDescriptor getBeanDescriptor()
  {
    // Ties the step to ApplyJSPCustomizer as its editor and shows STEP_NAME as its name.
    BeanDescriptor bd = new BeanDescriptor(beanClass,
          ApplyJSPCustomizer.class);
    bd.setDisplayName(ApplyJSP.STEP_NAME);
    return bd;
  }


  /**
   * provide icons for Workflow display
   */
  public Image getIcon(int nIconKind)
  {
    // Only 16x16 and 32x32 colour icons exist; any other kind gets null.
    if (nIconKind == BeanInfo.ICON_COLOR_16x16)
    {
      return loadImage("ApplyJSPIconColor16.gif");
    }
    else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
    {
      return loadImage("ApplyJSPIconColor32.gif");
    }
    return null;
  }
  /**
   * provide BMP icons for Workflow display on the toolbox
   * @return the icon stream, or null for an unsupported icon kind
   */
  public java.io.InputStream getBitmapInputStream(int nIconKind)
  {
    // Same sizes as getIcon, but as BMP streams. The caller owns the returned stream.
    if (nIconKind == BeanInfo.ICON_COLOR_16x16)
    {
      java.io.InputStream fs =
          getClass().getResourceAsStream("ApplyJSPIconColor16.bmp");
      return fs;
    }
    else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
    {
      java.io.InputStream fs =
          getClass().getResourceAsStream("ApplyJSPIconColor32.bmp");
      return fs;
    }
    return null;
  }

  /**
   * Instance initializers run before any method can be called, so this is set wherever it is
   * declared.
   */
  private final Class beanClass = ApplyJSP.class;
}
