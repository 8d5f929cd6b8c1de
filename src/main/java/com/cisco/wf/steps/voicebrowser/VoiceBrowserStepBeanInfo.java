package com.cisco.wf.steps.voicebrowser;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * BeanInfo provides any information to a builder tool not revealed automatically by using Introspector class. This
 * tells the builder tool which customizer to use for this bean, what display name to use for this bean and what icon
 * image to use to represent the bean.
 */
public class VoiceBrowserStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {
  // The class for the bean (so we can introspect the superclass)
  private final Class beanClass = VoiceBrowserStep.class;

  // Returns the BeanInfo object for the Superclass.
  public BeanInfo[] getAdditionalBeanInfo() {
    try {
      BeanInfo bi[] = new BeanInfo[1];
      // Get beanInfo object for the superclass
      bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
      return bi;
    } catch (IntrospectionException e) {
      // IntrospectionException is checked and this method cannot declare it, so it is rethrown as
      // an unchecked Error.
      throw new Error(e.toString());
    }
  }

  /**
   * @return a BeanDescriptor providing overall information for the Voice Browser step. This BeanDescriptor specifies
   * the Class VoiceBrowserStep and the Class VoiceBrowserStepCustomizer. The display name for the bean is defined to
   * be "Voice Browser".
   */
  public BeanDescriptor getBeanDescriptor() {
    // The builder tool creates VoiceBrowserStepCustomizer through its no-arg constructor and then
    // passes the step to setObject.
    BeanDescriptor bd = new BeanDescriptor(beanClass, VoiceBrowserStepCustomizer.class);
    bd.setDisplayName("Voice Browser");
    return bd;
  }

  /**
   * Returns the Voice Browser step icon for the given icon specification.
   * <P>
   * 
   * @param nIconKind
   *                one of the defined Beans constants identifying the type of icon that is sought:<br>
   *                ICON_COLOR_16x16 or ICON_COLOR_32x32.
   * @return an <code>Image</code> usable as an icon of the given kind, or null if no such icon is available.
   * @see java.beans.Beans
   */
  public Image getIcon(int nIconKind) {
    Image img = null;

    if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
      // loadImage resolves the name relative to this class's package, so the GIF files must sit
      // beside this BeanInfo. Other icon kinds, such as the mono ones, return null.
      img = loadImage("VoiceBrowserStepIconColor16.gif");
    } else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
      img = loadImage("VoiceBrowserStepIconColor32.gif");
    }
    return img;
  }

  /**
   * Returns the bitmap inputstream for the given icon specification.
   * <P>
   * 
   * @param nIconKind
   *                one of the defined Beans constants identifying the type of icon that is sought:<br>
   *                ICON_COLOR_16x16 or ICON_COLOR_32x32.
   * @return an <code>InputStream</code> associated with bitmap which could be converted into an icon, or null if no
   * such bitmap is available.
   * @see java.beans.Beans
   */
  public InputStream getBitmapInputStream(int nIconKind) {
    InputStream fs = null;

    if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
      // A relative resource name resolves against this class's package, and a missing file yields
      // null. The caller owns the stream and must close it.
      fs = this.getClass().getResourceAsStream("VoiceBrowserStepIconColor16.bmp");
    } else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
      fs = this.getClass().getResourceAsStream("VoiceBrowserStepIconColor32.bmp");
    }
    return fs;
  }
}
