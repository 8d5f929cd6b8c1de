package com.cisco.wf.steps.iaq;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Bean metadata for DequeueStep: it names DequeueStepCustomizer as the editor, "Dequeue" as the
 * display name, and the icons.
 */
public class DequeueStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

	private static final String ICON_NAME = "Dequeue";

	private final Class beanClass = DequeueStep.class;

	/**
	 * Adds the superclass's BeanInfo so inherited properties are exposed. An introspection failure
	 * becomes an Error.
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			BeanInfo[] bi = new BeanInfo[1];
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
			return bi;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd;

		bd = new BeanDescriptor(beanClass, DequeueStepCustomizer.class);
		bd.setDisplayName(ICON_NAME);
		return bd;
	}

	public Image getIcon(int nIconKind) {
		Image img = null;

		// Only 16x16 and 32x32 color icons exist; any other kind returns null.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16)
			img = loadImage("DequeueStepIconColor16.gif");
		else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
			img = loadImage("DequeueStepIconColor32.gif");

		return img;
	}

	/**
	 * Provides a bitmap image of an icon that represents this bean.
	 * 
	 * @param nIconKind
	 *            An integer representing the <code>BeanInfo</code> constant
	 *            indicating the icon that best represents the bean.
	 * @return java.io.InputStream An appropriate bitmap icon. If no icon is
	 *         available, <code>null</code> is returned.
	 */
	public InputStream getBitmapInputStream(int nIconKind) {
		InputStream fs = null;

		// Resources resolve relative to this class's package; other icon kinds return null.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			fs = getClass().getResourceAsStream("DequeueStepIconColor16.bmp");
		} else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
			fs = getClass().getResourceAsStream("DequeueStepIconColor32.bmp");
		}
		return fs;
	}
}
