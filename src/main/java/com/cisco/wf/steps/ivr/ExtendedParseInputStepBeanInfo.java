/*
 * Describes ExtendedParseInputStep to JavaBeans introspection: it pairs the step with
 * ExtendedParseInputStepCustomizer under a display name, serves 16- and 32-pixel color icons as
 * images or bitmap streams, and adds the introspected BeanInfo of the step's superclass.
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
 * <p>
 * Title: ExtendedParseInputStepBeanInfo
 * </p>
 * <p>
 * Description: This is the bean descriptor for ExtendedParseInput step.
 * </p>
 *
 *
 */
public class ExtendedParseInputStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {
	private final Class beanClass = ExtendedParseInputStep.class;

	public ExtendedParseInputStepBeanInfo() {
	}

	/**
	 * Get additional BeanInfos for parent classes.
	 *
	 * @return an aray of <CODE>BeanInfo</CODE> objects
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			BeanInfo[] bi = new BeanInfo[1];
			// Introspecting the superclass lets the parent step's features be reported with this
			// bean's; an IntrospectionException becomes an unchecked Error carrying only the
			// exception's text.
			bi[0] = Introspector.getBeanInfo(this.beanClass
					.getSuperclass());
			return bi;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(this.beanClass,
				ExtendedParseInputStepCustomizer.class);
		bd.setDisplayName("Extended Get Digit String");
		return bd;
	}

	public Image getIcon(int nIconKind) {
		Image img = null;

		// Only the two color sizes have icons; monochrome or other kinds give null, and loadImage
		// also gives null when the resource is not found next to this class.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			img = loadImage("ExtendedParseInputStepIconColor16.gif");
		} else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
			img = loadImage("ExtendedParseInputStepIconColor32.gif");
		}
		return img;
	}

	public InputStream getBitmapInputStream(int nIconKind) {
		InputStream fs = null;
		// Resources resolve relative to this class's package; an absent file gives null, and the
		// caller owns and must close a non-null stream.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			fs = getClass().getResourceAsStream(
					"ExtendedParseInputStepIconColor16.bmp");
		} else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
			fs = getClass().getResourceAsStream(
					"ExtendedParseInputStepIconColor32.bmp");
		}
		return fs;
	}
}
