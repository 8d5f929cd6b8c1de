/*
 * Bean metadata that lets a workflow editor present the Set ICM Result step. It names the
 * customizer class and the display name, supplies color icons in two sizes, and includes the
 * superclass's bean information.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

public class SetGED125ResultStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

	private final Class beanClass = SetGED125ResultStep.class;

	public BeanInfo[] getAdditionalBeanInfo()
	{
		try
		{
			BeanInfo bi[] = new BeanInfo[1];
			// Chaining to the superclass's BeanInfo lets the editor also see properties declared
			// on CoreIVRStep. An introspection failure is turned into an Error.
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
			return bi;
		}
		catch(IntrospectionException ex)
		{
			throw new Error(ex.toString());
		}
	}
	
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass, SetGED125ResultStepCustomizer.class);
		bd.setDisplayName("Set ICM Result");
		return bd;
	}

	public Image getIcon(int nIconKind) {
		Image img = null;
		// Only the 16x16 and 32x32 color kinds have images; any other kind, such as a monochrome
		// kind, gets null.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16)
			img = loadImage("SetGED125ResultStepIconColor16.gif");
		else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
			img = loadImage("SetGED125ResultStepIconColor32.gif");

		return img;
	}

	public InputStream getBitmapInputStream(int nIconKind) {
		InputStream fs = null;
		// Follows the same two-kind rule as getIcon, but returns raw bitmap streams, or null for
		// other kinds.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16)
			fs = getClass().getResourceAsStream("SetGED125ResultStepIconColor16.bmp");
		else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
			fs = getClass().getResourceAsStream("SetGED125ResultStepIconColor32.bmp");

		return fs;
	}
	
}
