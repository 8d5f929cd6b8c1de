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
 * Design-time description of GetESDPropertiesStep: its customizer, display name and icons.
 */
public class GetESDPropertiesStepBeanInfo extends SimpleBeanInfo
	implements WFJBStepUISupport {

	/**
	 * This function is required by JavaBeans, and returns
	 * BeanInfo about any superclasses of the bean that we want to make
	 * available to the Studio users.  We'll return the Superclass info.
	 *
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		// Superclass bean info is added so inherited properties also appear. An introspection
		// failure is rethrown as an Error.
		try {
			BeanInfo [] bi = new BeanInfo[1];
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
			return bi;
		}
		catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	/** Describes the step with its customizer and display name.
	 */
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor( beanClass, GetESDPropertiesStepCustomizer.class );
		bd.setDisplayName("GetCSQProperties");
		return bd;
	}

	/**
	 * Only the 16x16 and 32x32 color kinds have icons. Any other kind yields null.
	 */
	public Image getIcon(int nIconKind)
	{
		Image img = null;
		if ( nIconKind == BeanInfo.ICON_COLOR_16x16 )
		{
			img = loadImage("GetESDPropertiesStepIconColor16.gif");
		}
		else if ( nIconKind == BeanInfo.ICON_COLOR_32x32 )
		{
			img = loadImage("GetESDPropertiesStepIconColor32.gif");
		}
		return img;
	}

	public InputStream getBitmapInputStream(int nIconKind)
	{
		if ( nIconKind == BeanInfo.ICON_COLOR_16x16 )
		{
			return getClass().getResourceAsStream("GetESDPropertiesStepIconColor16.bmp");
		}
		else if ( nIconKind == BeanInfo.ICON_COLOR_32x32 )
		{
			return getClass().getResourceAsStream("GetESDPropertiesStepIconColor32.bmp");
		}
		return null;
	}

	/**
	 * Initialized when the instance is built, before any method here can run.
	 */
	private final Class beanClass = GetESDPropertiesStep.class;
}
