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
 * BeanInfo for the AcceptStep.
 */
public class AcceptStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

	private final Class beanClass = com.cisco.wf.steps.ivr.AcceptStep.class;

    /**
     * Returns an array of additional beans that can be produced
     * using this BeanInfo.
     *
     * @return  An array of BeanInfo objects to be returned as additional
     * 		BeanInfo objects for the bean being described.
     */
	public BeanInfo[]	getAdditionalBeanInfo() {
    	try {
        	BeanInfo[] bi = new BeanInfo[1];
			// Adds the superclass's bean info so that inherited properties are described as well.
			// An introspection failure is raised as an Error.
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
        	return bi;	
    	} catch (IntrospectionException e) {
        	throw new Error(e.toString());
    	}
	}

    /**
     * Get a BeanDescriptor for the target Bean class.
     *
     * @return  BeanDescriptor describing the bean and its customizer.
     */
	public BeanDescriptor getBeanDescriptor() {
    	// Names AcceptStepCustomizer as the editor for this bean, with "Accept" as the display
    	// name.
    	BeanDescriptor bd = new BeanDescriptor(beanClass,com.cisco.wf.steps.ivr.AcceptStepCustomizer.class);
    	bd.setDisplayName("Accept");
    	return bd;
	}

    /**
     * Returns the icon image for the given icon kind, or null
     * if no icon of that kind is available.
     */
	public Image getIcon(int nIconKind) {

		Image img = null;

    	// Only the two colour sizes are provided. Mono kinds and any other value get null.
    	if (nIconKind == ICON_COLOR_16x16) {
        	img = loadImage("AcceptStepIconColor16.gif");
    	} else if (nIconKind == ICON_COLOR_32x32) {
        	img = loadImage("AcceptStepIconColor32.gif");
    	}
    	return img;
	}

    /**
     * Creates an input stream for a bmp image.
     *
     * @param nIconKind	    Kind of icon
     * @return  Icon image
     */    	
	public java.io.InputStream getBitmapInputStream(int nIconKind) {
    	InputStream fs = null;

    	if (nIconKind == ICON_COLOR_16x16) {
        	// Names resolve relative to this class's package. A missing resource yields null. A
        	// non-null stream is newly opened and is the caller's to close.
        	fs = getClass().getResourceAsStream("AcceptStepIconColor16.bmp");
    	} else if (nIconKind == ICON_COLOR_32x32) {
        	fs = getClass().getResourceAsStream("AcceptStepIconColor32.bmp");
    	}
    	return fs;
	}
}
