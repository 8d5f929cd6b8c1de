/*
 * Describes OutputStep to the JavaBeans introspector for the workflow editor. Its descriptor pairs
 * the step with OutputStepCustomizer under the display name "Play Prompt", getAdditionalBeanInfo
 * adds the superclass's bean info, and icons come as GIF images or BMP streams in 16 and 32 pixel
 * colour sizes.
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

public class OutputStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

    private final Class beanClass = OutputStep.class;
    
	public OutputStepBeanInfo() {
		super();
	}
	
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			BeanInfo result[] = new BeanInfo[1];
			result[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
			return result;
		} catch (IntrospectionException e) {
			// An introspection failure on the superclass is turned into an Error that carries only
			// the exception's text.
			throw new Error(e.toString());
		}
	}
	
	public BeanDescriptor getBeanDescriptor () {
		BeanDescriptor bd = new BeanDescriptor(beanClass, OutputStepCustomizer.class);
		bd.setDisplayName("Play Prompt");
		return bd;
	}
	
	public Image getIcon(int nIconKind) {
		Image img = null;
		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			img = loadImage("OutputStepIconColor16.gif");
		}  else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
			img = loadImage("OutputStepIconColor32.gif");
		}
		return img;
	}
	
	public InputStream getBitmapInputStream(int nIconKind) {
		// Resources are looked up relative to this class; other icon kinds, and missing files,
		// yield null.
		InputStream fs = null;
		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			fs = getClass().getResourceAsStream("OutputStepIconColor16.bmp");
		}  else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
			fs = getClass().getResourceAsStream("OutputStepIconColor32.bmp");
		}
	  return fs;
	
	}

}
