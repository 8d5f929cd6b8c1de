package com.cisco.wf.steps.io;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;

/**
 * Class <code>TextSubstitutionStepBeanInfo</code> 
 */
public class TextSubstitutionStepBeanInfo extends java.beans.SimpleBeanInfo implements WFJBStepUISupport
{
	private final Class beanClass = TextSubstitutionStep.class;

	/*
	 * Gets the bean info of the step's superclass.
	 * 
	 * @return BeanInfo array holding the superclass bean info.
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			BeanInfo[] bi = new BeanInfo[1];
			// The superclass's bean info is added so properties inherited from the superclass also
			// show up.
			bi[0] = Introspector.getBeanInfo(beanClass
					.getSuperclass());
			return bi;
		} catch (IntrospectionException e) {
			// IntrospectionException is checked and this method cannot declare it, so it is
			// rethrown as an Error.
			throw new Error(e.toString());
		}
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass,
                                               com.cisco.wf.steps.io.TextSubstitutionStepCustomizer.class);
		bd.setDisplayName(TextSubstitutionStep.STEP_NAME);
		return bd;
	}

	/*
	 * Gets a bean icon.
	 * 
	 * @param nIconKind defines an icon size.
	 * 
	 * @return Image of an icon.
	 */
	public java.awt.Image getIcon(int nIconKind) {
		// Only the 16x16 and 32x32 color icons exist; every other kind returns null.
		if (nIconKind == java.beans.BeanInfo.ICON_COLOR_16x16) {
			return loadImage("TextSubstitutionIconColor16.gif");
		} else if (nIconKind == java.beans.BeanInfo.ICON_COLOR_32x32) {
			return loadImage("TextSubstitutionIconColor32.gif");
		}
		return null;
	}

	/*
	 * Gets a bean icon InputStream.
	 * 
	 * @param nIconKind defines an icon size.
	 * 
	 * @return java.io.InputStream of an icon.
	 */
	public java.io.InputStream getBitmapInputStream(int nIconKind) {
		if (nIconKind == java.beans.BeanInfo.ICON_COLOR_16x16) {
			// The resource is looked up relative to this class's package, and the result is null
			// if it is not found.
			java.io.InputStream fs = this.getClass().getResourceAsStream(
					"TextSubstitutionIconColor16.bmp");
			return fs;
		} else if (nIconKind == java.beans.BeanInfo.ICON_COLOR_32x32) {
			java.io.InputStream fs = this.getClass().getResourceAsStream(
					"TextSubstitutionIconColor32.bmp");
			return fs;
		}
		return null;
	}
}
