/*
 * Describes UnholdStep to JavaBeans introspection and to the step palette. The bean descriptor
 * pairs the step class with UnholdStepCustomizer and shows UnholdStep.STEP_NAME as its name. The
 * superclass's bean info is chained in through getAdditionalBeanInfo. Icons come back as GIF
 * images or BMP streams for the 16x16 and 32x32 color kinds, and as null for any other kind.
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
 * Bean info for the UnholdStep, it returns the Bean's Descriptor.
 * It will also return Icons for the palette.
 */
public class UnholdStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
	private final Class beanClass = UnholdStep.class;

	/**
	 * all bean info objects should return their super info class
	 */
	public BeanInfo[] getAdditionalBeanInfo()
	{
		try
		{
			BeanInfo[] bi = new BeanInfo[1];
			// Introspecting the superclass lets the properties it declares merge with this class's
			// info; an IntrospectionException is rethrown as an Error, so callers handle no
			// checked exception.
			bi[0] = Introspector.getBeanInfo( beanClass.getSuperclass() );
			return bi;
		}
		catch( IntrospectionException e )
		{
			throw new Error( e.toString() );
		}
	}
	public BeanDescriptor getBeanDescriptor()
	{
        // Naming the customizer class here is what lets a bean editor open UnholdStepCustomizer
        // for this step.
        BeanDescriptor bd = new BeanDescriptor(beanClass,
                                               UnholdStepCustomizer.class);
        bd.setDisplayName(UnholdStep.STEP_NAME);
		return bd;
	}
	public Image getIcon(int nIconKind)
	{
		Image img = null;

		// Only the two color kinds have images; mono or other kinds fall through and return null.
		if (nIconKind == ICON_COLOR_16x16)
		{
			img = loadImage( "UnholdStepIconColor16.gif"); //$NON-NLS-1$
		}
		else if (nIconKind == ICON_COLOR_32x32)
		{
			img = loadImage( "UnholdStepIconColor32.gif"); //$NON-NLS-1$
		}

		return img;
	}


	public InputStream getBitmapInputStream(int nIconKind)
	{
		InputStream fs = null;
		if (nIconKind == ICON_COLOR_16x16)
		{
			// getResourceAsStream resolves the name relative to this class's package and yields
			// null if the resource is absent.
			fs = getClass().getResourceAsStream("UnholdStepIconColor16.bmp"); //$NON-NLS-1$
		}
		else if (nIconKind == ICON_COLOR_32x32)
		{
			fs = getClass().getResourceAsStream("UnholdStepIconColor32.bmp"); //$NON-NLS-1$
		}
		return fs;		
	}
}
