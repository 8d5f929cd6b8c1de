/*
 * Describes the URL document step to the JavaBeans introspector: its display name, the customizer
 * class that edits it, its 16 and 32 pixel icons as images or bitmap streams, and the superclass
 * bean info so that inherited properties are still found.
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

public class CreateURLDocStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
	/**
	 * Introspects the superclass so its properties are merged in; an introspection failure is
	 * turned into an Error.
	 */
	public BeanInfo[] getAdditionalBeanInfo()
	{
		try // to get the superclasses bean info
		{
			BeanInfo[] bi = new BeanInfo[1];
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
	    BeanDescriptor bd = new BeanDescriptor(beanClass, CreateURLDocStepCustomizer.class);
	    bd.setDisplayName(CreateURLDocStep.STEP_NAME);
		return bd;
	}

	public Image getIcon(int nIconKind)
	{	
		// Only the colour 16x16 and 32x32 kinds have icons; every other kind returns null.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16)
		{
			return loadImage("CreateURLDocStepIconColor16.gif");
		}
		
		if (nIconKind == BeanInfo.ICON_COLOR_32x32)
		{
			return loadImage("CreateURLDocStepIconColor32.gif");
		}
		return null;
	}

	public InputStream getBitmapInputStream( int nIconKind )
	{	
		if (nIconKind == BeanInfo.ICON_COLOR_16x16)
		{
			// Looked up relative to this class's package by getResourceAsStream.
			return getClass().getResourceAsStream( "CreateURLDocStepIconColor16.bmp" );
		}
		
		if (nIconKind == BeanInfo.ICON_COLOR_32x32)
		{
			return getClass().getResourceAsStream( "CreateURLDocStepIconColor32.bmp" );
		}
		return null;
	}


	/**
	 * An instance field, so it is set when the object is built and the methods above can use it.
	 */
	private final Class beanClass = CreateURLDocStep.class;
}
