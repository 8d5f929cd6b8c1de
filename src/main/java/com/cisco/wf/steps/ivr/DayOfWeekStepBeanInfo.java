/*
 * Describes the step to the JavaBeans-based editor. It merges in the superclass's bean info, sets
 * the display name, links DayOfWeekStepCustomizer as the editor, and supplies icons as GIF images
 * or BMP streams loaded as resources next to this class.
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
 * Bean info for the Day of Week step.
 */
public class DayOfWeekStepBeanInfo extends SimpleBeanInfo
    implements WFJBStepUISupport {

  private final Class beanClass = DayOfWeekStep.class;

  public BeanInfo[] getAdditionalBeanInfo() {
    try {
      BeanInfo[] bi = new BeanInfo[1];
      // Introspects the superclass so that inherited properties are exposed too; an introspection
      // failure becomes an Error.
      bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
      return bi;
    } catch (IntrospectionException e) {
      throw new Error(e.toString());
    }
  }

  public BeanDescriptor getBeanDescriptor() {

    BeanDescriptor bd = new BeanDescriptor(beanClass,
                                           DayOfWeekStepCustomizer.class);
    // Define a display name for this bean.
    bd.setDisplayName("Day of Week");

    return bd;
  }

  public Image getIcon(int nIconKind) {
    Image img = null;

    // Only the 16x16 and 32x32 colour kinds have icons; any other kind returns null.
    if (nIconKind == BeanInfo.ICON_COLOR_16x16)
      img = loadImage("DayOfWeekStepIconColor16.gif");
    else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
      img = loadImage("DayOfWeekStepIconColor32.gif");

    return img;
  }

    public InputStream getBitmapInputStream(int nIconKind) {

	InputStream fs = null;

	// Resources resolve relative to this class's package; the caller must close the stream, and
	// null comes back for other kinds or a missing resource.
	if (nIconKind == BeanInfo.ICON_COLOR_16x16)
	    fs = this.getClass().getResourceAsStream("DayOfWeekStepIconColor16.bmp");
	else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
	    fs = this.getClass().getResourceAsStream("DayOfWeekStepIconColor32.bmp");

	return fs;
    }
}
