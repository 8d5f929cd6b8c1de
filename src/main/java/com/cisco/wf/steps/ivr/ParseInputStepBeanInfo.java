/*
 * Describes ParseInputStep to the JavaBeans introspector. It pairs the step with
 * ParseInputStepCustomizer as its editor, names it "Get Digit String", supplies its icons as GIF
 * images or BMP streams, and chains in the bean info of the step's superclass.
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

public class ParseInputStepBeanInfo
	extends SimpleBeanInfo
	implements WFJBStepUISupport
{
  private final Class beanClass = ParseInputStep.class;

  public BeanInfo[] getAdditionalBeanInfo()
  {
    try {
      BeanInfo[] bi = new BeanInfo[1];
      // Inherited properties are exposed by adding the superclass's introspected info. An
      // IntrospectionException is rethrown as an Error with the exception's text only.
      bi[0] = Introspector.getBeanInfo(this.beanClass.getSuperclass());
      return bi; } catch (IntrospectionException e) {
      throw new Error(e.toString());
    }
  }

  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor bd = new BeanDescriptor(this.beanClass, ParseInputStepCustomizer.class);

    bd.setDisplayName("Get Digit String");
    return bd;
  }

  public Image getIcon(int nIconKind)
  {
    Image img = null;
    // Only the 16x16 and 32x32 colour kinds have icons; every other kind, including the mono ones,
    // returns null.
    if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
      img = loadImage("ParseInputStepIconColor16.gif");
    }
    else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
      img = loadImage("ParseInputStepIconColor32.gif");
    }
    return img;
  }

  public InputStream getBitmapInputStream(int nIconKind)
  {
    InputStream fs = null;
    // Uses the same kind mapping as getIcon, but with BMP resources resolved relative to this
    // class.
    if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
      fs = getClass().getResourceAsStream("ParseInputStepIconColor16.bmp");
    }
    else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
      fs = getClass().getResourceAsStream("ParseInputStepIconColor32.bmp");
    }
    return fs;
  }
}
