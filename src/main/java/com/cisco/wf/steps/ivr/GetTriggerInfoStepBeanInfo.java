/*
 * Describes the step to the JavaBeans tooling of the workflow editor. It links the step to its
 * customizer panel under the step's display name, merges in the bean info of the step's
 * superclass, and supplies 16 and 32 pixel icons from resources stored beside the class.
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

public class GetTriggerInfoStepBeanInfo extends SimpleBeanInfo
	implements WFJBStepUISupport
{
	private final Class beanClass = GetTriggerInfoStep.class;

	//--------------------------------------------------------------------------
	// Additional Bean Info
	//--------------------------------------------------------------------------
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			// Inherited properties come from introspecting the superclass; a failure there becomes
			// an Error because this method declares no checked exception.
			BeanInfo[] bi = { Introspector.getBeanInfo(beanClass.getSuperclass()) };
			return bi;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	//--------------------------------------------------------------------------
	// Bean Descriptor
	//--------------------------------------------------------------------------
	public BeanDescriptor getBeanDescriptor() {
		// Pairs the step with its customizer and reuses STEP_NAME, so the editor and the step
		// descriptions show the same label.
		BeanDescriptor bd = new BeanDescriptor(beanClass,GetTriggerInfoStepCustomizer.class);
		bd.setDisplayName ( GetTriggerInfoStep.STEP_NAME ) ;
		return bd;
	}

	//--------------------------------------------------------------------------
	// Icon Support
	//--------------------------------------------------------------------------
	public Image getIcon(int nIconKind) {
		Image img = null;
		// Any other icon kind returns null, which the BeanInfo contract treats as having no icon.
		if (nIconKind == java.beans.BeanInfo.ICON_COLOR_16x16) {
			img = loadImage("GetTriggerInfoStepIconColor16.gif");
		} else if (nIconKind == java.beans.BeanInfo.ICON_COLOR_32x32) {
			img = loadImage("GetTriggerInfoStepIconColor32.gif");
		}
		return img;
	}

	/**
	 * Offers the same two sizes as getIcon but as raw BMP streams; the caller owns any stream
	 * returned and must close it.
	 */
	public InputStream getBitmapInputStream(int nIconKind) {     
		InputStream fs = null;
		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			fs = getClass().getResourceAsStream("GetTriggerInfoStepIconColor16.bmp");
		} else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
			fs = getClass().getResourceAsStream("GetTriggerInfoStepIconColor32.bmp");
		}
		return fs;
	}

}
