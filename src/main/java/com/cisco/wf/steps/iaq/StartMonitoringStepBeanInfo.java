/*
 * Describes the Start Monitor step to the JavaBeans introspector. It pairs the step class with its
 * customizer and display name, chains in the superclass's bean info, and supplies 16- and 32-pixel
 * icons either as images or as bitmap streams, returning null for any other icon kind.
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

public class StartMonitoringStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport{
		
	/**
	 * Returns a single entry holding the introspected info of the step's superclass, so properties
	 * described there also appear for this step; an IntrospectionException is rethrown as an
	 * unchecked Error.
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		try
		{
			BeanInfo [] bi = new BeanInfo [1];
			bi[0] = Introspector.getBeanInfo( beanClass.getSuperclass() );
			return bi;
		} catch ( IntrospectionException ex ) {
			throw new Error("HiHi" + ex.toString());
		}
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass, StartMonitoringStepCustomizer.class );
		bd.setDisplayName(StartMonitoringStep.STEP_NAME);
		return bd;
	}
	
	public Image getIcon(int nIconKind)
    {
        if(nIconKind == BeanInfo.ICON_COLOR_16x16) {
	        return loadImage("StartMonitoringIconColor16.gif");
        } else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
	        return loadImage("StartMonitoringIconColor32.gif");
        } else
            return null;
     
    }

    public InputStream getBitmapInputStream(int nIconKind)
    {
        if(nIconKind == BeanInfo.ICON_COLOR_16x16) {
	        return getClass().getResourceAsStream("StepStartMonitoring16.bmp");
        } else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
	        return getClass().getResourceAsStream("StepStartMonitoring32.bmp");
        } else
            return null;
    }
    
	private final Class beanClass = StartMonitoringStep.class;


}
