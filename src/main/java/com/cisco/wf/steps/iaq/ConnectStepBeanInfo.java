/*
 * Describes the Connect step to the JavaBeans introspector and the design tool: its display name,
 * its customizer, its 16x16 and 32x32 colour icons as GIF images or BMP streams, and the bean info
 * of its superclass.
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

/**
 * <code>ConnectStepBeanInfo</code> is the BeanInfo implementation for the Connect step.
 */

public class ConnectStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {
	// Bean class (conforms to method signatures) for which this BeanInfo is for
	private final Class beanClass = ConnectStep.class;

	private static final String ICON_NAME = ConnectStep.STEP_NAME;

	@Override
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			BeanInfo[] bi = new BeanInfo[1];
			// Adds the superclass's bean info so that properties inherited by ConnectStep are also
			// exposed.
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
			return bi;
		} catch (IntrospectionException e) {
			// The checked introspection failure is rethrown as an Error, so callers need no
			// handler.
			throw new Error(e.toString());
		}
	}

	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass, ConnectStepCustomizer.class);
		bd.setDisplayName(ConnectStep.STEP_NAME);
		return bd;
	}

	@Override
	public Image getIcon(int nIconKind) {
		Image img = null;
		// Other icon kinds, such as the monochrome ones, get null.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16)
			img = loadImage(ICON_NAME + "StepIconColor16.gif");
		else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
			img = loadImage(ICON_NAME + "StepIconColor32.gif");
		return img;
	}

	public InputStream getBitmapInputStream(int nIconKind) {
		InputStream fs = null;
		if (nIconKind == BeanInfo.ICON_COLOR_16x16)
			fs = this.getClass().getResourceAsStream(ICON_NAME + "StepIconColor16.bmp");
		else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
			fs = this.getClass().getResourceAsStream(ICON_NAME + "StepIconColor32.bmp");

		return fs;
	}

}
