/*
 * Supplies JavaBeans metadata for the JSON document step: its display name, its customizer class,
 * the inherited properties described by the superclass's bean info, and icon images and bitmap
 * streams loaded as resources relative to this class.
 */
package com.cisco.wf.steps.io;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * BeanInfo for the CreateJSONDocStep. Provides the Icons and descripion of the step.
 */

public class CreateJSONDocStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{

	public BeanInfo[] getAdditionalBeanInfo()
	{
		try
		{
			BeanInfo[] bi = new BeanInfo[1];
			// Adding the superclass's bean info exposes the step's inherited properties; an
			// introspection failure is treated as fatal and rethrown as an Error.
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
			return bi;
		}
		catch (IntrospectionException e)
		{
			throw new Error(e.toString());
		}
	}

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor bd = new BeanDescriptor(beanClass,
				CreateJSONDocStepCustomizer.class);
		bd.setDisplayName(CreateJSONDocStep.STEP_NAME);
		return bd;
	}

	public java.awt.Image getIcon(int nIconKind)
	{
		Image img = null;
		// Only the two color sizes have images; any other icon kind, such as a monochrome one,
		// yields null.
		if (nIconKind == ICON_COLOR_16x16)
			img = loadImage("CreateXMLDocStepIconColor16.gif");
		else if (nIconKind == ICON_COLOR_32x32)
			img = loadImage("CreateXMLDocStepIconColor32.gif");
		return img;
	}

	/**
	 * The caller receives an open stream, or null for other icon kinds or a missing resource, and
	 * is responsible for closing it.
	 */
	public InputStream getBitmapInputStream(int nIconKind)
	{
		InputStream fs = null;
		if (nIconKind == ICON_COLOR_16x16)
			fs = getClass().getResourceAsStream(
					"CreateXMLDocStepIconColor16.bmp");
		else if (nIconKind == ICON_COLOR_32x32)
			fs = getClass().getResourceAsStream(
					"CreateXMLDocStepIconColor32.bmp");
		return fs;
	}

	// ---- Private members --------------------------------------------------
	private final Class beanClass = CreateJSONDocStep.class;

}
