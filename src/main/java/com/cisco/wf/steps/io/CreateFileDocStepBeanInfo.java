/*
 * Supplies JavaBeans metadata for CreateFileDocStep: a descriptor that pairs the step with
 * CreateFileDocStepCustomizer as its editor and gives the display name that CoreIoStep.getTypeName
 * reads, the superclass's bean info so inherited properties are included, and 16- and 32-pixel
 * color icons as images or bitmap streams.
 */
package com.cisco.wf.steps.io;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

/**
* This class provides information on the bean for Create File Document (CreateFileDocStep).  
*/
public class CreateFileDocStepBeanInfo extends java.beans.SimpleBeanInfo implements WFJBStepUISupport {
	@Override
	public java.beans.BeanInfo[] getAdditionalBeanInfo()
		{
			java.beans.BeanInfo [] bi;
			try {
				bi = new java.beans.BeanInfo[1];
				// Introspects CoreIoStep, the direct superclass of the step.
				bi[0] = java.beans.Introspector.getBeanInfo(beanClass.getSuperclass());
			} catch (java.beans.IntrospectionException e) {
				// Rethrows as an unchecked Error, so introspection failure cannot be returned as
				// an empty array.
				throw new Error(e.toString());
			}
			return bi;
		}
        
	@Override
	public java.beans.BeanDescriptor getBeanDescriptor()
		{
			java.beans.BeanDescriptor bd = new java.beans.BeanDescriptor (beanClass, CreateFileDocStepCustomizer.class);
			bd.setDisplayName("Create File Document");
			return bd;
		}
        
	@Override
	public java.awt.Image getIcon(int nIconKind)
        {
            if (nIconKind == java.beans.BeanInfo.ICON_COLOR_16x16) {
                return loadImage("CreateFileDocStepIconColor16.gif");
            }
            if (nIconKind == java.beans.BeanInfo.ICON_COLOR_32x32) {
                return loadImage("CreateFileDocStepIconColor32.gif");
            }
            // Monochrome icon kinds get no icon.
            return null;
        }
        
	public java.io.InputStream getBitmapInputStream(int nIconKind)
        {
            if (nIconKind == java.beans.BeanInfo.ICON_COLOR_16x16) {
                // The resource name resolves relative to this class's package.
                return getClass().getResourceAsStream("CreateFileDocStepIconColor16.bmp");
            }
            if (nIconKind == java.beans.BeanInfo.ICON_COLOR_32x32) {
                return getClass().getResourceAsStream("CreateFileDocStepIconColor32.bmp");
            }
            return null;
        }
	private final Class beanClass = com.cisco.wf.steps.io.CreateFileDocStep.class;
}
