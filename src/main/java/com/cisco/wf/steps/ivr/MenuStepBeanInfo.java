/*
 * Describes the menu step to bean tooling. It pairs MenuStep with its customizer panel under the
 * display name "Menu", supplies 16- and 32-pixel colour icons as GIF images or BMP streams, and
 * adds the superclass's introspection.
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

public class MenuStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport{
	
    private final Class beanClass  = com.cisco.wf.steps.ivr.MenuStep.class;
  
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			BeanInfo bi[] = new BeanInfo[1];
			// Returning the superclass's BeanInfo as additional info lets inherited properties
			// merge with this class's. An IntrospectionException is rethrown as an unchecked Error
			// that carries only the exception's text.
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
			return bi;
		}
		catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor( beanClass, MenuStepCustomizer.class );
        bd.setDisplayName("Menu");        
        return ( bd );
    }

    public Image getIcon(int nIconKind)
    {
		Image img = null;

		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			img = loadImage("MenuStepIconColor16.gif");
		}
		else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
			img = loadImage("MenuStepIconColor32.gif");
		}
		// Stays null for any icon kind other than the two colour sizes, which means no icon is
		// available.
		return img;
    }

    public InputStream getBitmapInputStream(int nIconKind)
    {
		InputStream fs = null;

		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			// The resource name resolves relative to this class's package, and the stream is null
			// if the file is absent.
			fs = getClass().getResourceAsStream("MenuStepIconColor16.bmp");
		}
		else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
			fs = getClass().getResourceAsStream("MenuStepIconColor32.bmp");
		}				
        return fs;
    }
}
