/*
 * Bean info for the step shown as "Set Http Contact Info". It names SetHttpHeaderStepCustomizer as
 * the editor, supplies GIF and BMP icons in 16 and 32 pixel color sizes, and adds the superclass's
 * bean info to its own.
 */
package com.cisco.wf.steps.http;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

public class SetHttpHeaderStepBeanInfo extends SimpleBeanInfo
  implements WFJBStepUISupport
{
  public BeanInfo[] getAdditionalBeanInfo()
  {
    try
    {
      BeanInfo[] bi = new BeanInfo[1];
      // A failed introspection of the superclass is rethrown as an Error that carries only the
      // exception's text.
      bi[0] = Introspector.getBeanInfo(this.beanClass.getSuperclass());
      return bi; } catch (IntrospectionException e) {
      throw new Error(e.toString());
    }
  }

  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor bd = new BeanDescriptor(this.beanClass, SetHttpHeaderStepCustomizer.class);
    bd.setDisplayName("Set Http Contact Info");
    return bd;
  }

  public Image getIcon(int nIconKind)
  {
    if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
      Image img = loadImage("SetHttpHeaderStepIconColor16.gif");

      return img;
    }
    if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
      Image img = loadImage("SetHttpHeaderStepIconColor32.gif");

      return img;
    }

    return null;
  }

  public InputStream getBitmapInputStream(int nIconKind)
  {
    // Other icon kinds get null, and a missing resource also yields null from getResourceAsStream.
    if (nIconKind == BeanInfo.ICON_COLOR_16x16)
    {
      return getClass().getResourceAsStream("SetHttpHeaderStepIconColor16.bmp");
    }

    if (nIconKind == BeanInfo.ICON_COLOR_32x32)
    {
      InputStream fs = getClass().getResourceAsStream("SetHttpHeaderStepIconColor32.bmp");

      return fs;
    }

    return null;
  }

  /**
   * This field is set when the instance is created, before any of the methods above can read it.
   */
  private final Class beanClass = SetHttpHeaderStep.class;
}
