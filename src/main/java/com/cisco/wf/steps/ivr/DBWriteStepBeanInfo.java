/*
 * Supplies JavaBeans metadata that lets a design tool present DBWriteStep: a descriptor naming its
 * customizer and display name, GIF icons and BMP streams in two color sizes, and the superclass's
 * bean info so inherited properties are also exposed.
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

public class DBWriteStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
  private final Class beanClass = DBWriteStep.class;

  public BeanInfo[] getAdditionalBeanInfo()
  {
    try
    {
      BeanInfo[] bi = new BeanInfo[1];
      // Introspecting the superclass merges its properties with this bean's own.
      bi[0] = Introspector.getBeanInfo(this.beanClass.getSuperclass());
      return bi;
    }
    catch (IntrospectionException e)
    {
      // Wrapping in Error turns a checked introspection failure into an unchecked one.
      throw new Error(e.toString());
    }
  }

  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor bd = new BeanDescriptor(this.beanClass, DBWriteStepCustomizer.class);
    bd.setDisplayName("DB Write");
    return bd;
  }

  public Image getIcon(int nIconKind)
  {
    if (nIconKind == java.beans.BeanInfo.ICON_COLOR_16x16)
    {
      return loadImage("DBWriteStepIconColor16.gif");
    }
    else if (nIconKind == java.beans.BeanInfo.ICON_COLOR_32x32)
    {
      return loadImage("DBWriteStepIconColor32.gif");
    }
    // Only the two color sizes have images, so monochrome kinds get null.
    return null;
  }

  public InputStream getBitmapInputStream(int nIconKind)
  {
    InputStream fs = null;
    if (nIconKind == java.beans.BeanInfo.ICON_COLOR_16x16)
    {
      // The name resolves relative to this class's package, and null comes back if the resource is
      // absent.
      fs = getClass().getResourceAsStream("DBWriteStepIconColor16.bmp");
    }
    else if (nIconKind == java.beans.BeanInfo.ICON_COLOR_32x32)
    {
      fs = getClass().getResourceAsStream("DBWriteStepIconColor32.bmp");
    }
    return fs;
  }
}
