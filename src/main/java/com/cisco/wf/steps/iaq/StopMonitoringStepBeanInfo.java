/*
 * Describes StopMonitoringStep to bean introspection and the workflow editor. It names
 * StopMonitoringStepCustomizer as the editor panel, sets the display name, and serves GIF icons
 * and BMP bitmap streams for the 16x16 and 32x32 color sizes only.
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

public class StopMonitoringStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

public StopMonitoringStepBeanInfo(){
}

public BeanInfo[]	getAdditionalBeanInfo() {

	try	 {
		BeanInfo[] bi = new BeanInfo[1];
		// Introspecting the superclass lets the editor also show properties the step inherits, and
		// the checked IntrospectionException is rethrown as an unchecked Error carrying its text.
		bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
		return bi;		
	} catch (IntrospectionException e) {
		throw new Error("HiHi" + e.toString());
	}
}
 
public BeanDescriptor getBeanDescriptor() {
	BeanDescriptor bd = new BeanDescriptor(beanClass,
										   com.cisco.wf.steps.iaq.StopMonitoringStepCustomizer.class);
	bd.setDisplayName("Stop Monitor(Unsupported)");
	return bd;
}

public Image getIcon(int nIconKind) {
	if (nIconKind == ICON_COLOR_16x16) {
		return loadImage("StopMonitoringIconColor16.gif");
	} else  {
		if (nIconKind == ICON_COLOR_32x32) {
			return loadImage("StopMonitoringIconColor32.gif");
		}
		return null;
	}
}

public java.io.InputStream getBitmapInputStream(int nIconKind) {
	if (nIconKind == ICON_COLOR_16x16) {
		// The resource name resolves relative to this class's package, so the BMP file must sit
		// beside it, and a missing file gives null.
		return getClass().getResourceAsStream("StepStopMonitoring16.bmp");
	} 
	else if (nIconKind == ICON_COLOR_32x32) {
		return getClass().getResourceAsStream("StepStopMonitoring32.bmp");
	}
	return null;
}

private final Class beanClass = com.cisco.wf.steps.iaq.StopMonitoringStep.class;
}
