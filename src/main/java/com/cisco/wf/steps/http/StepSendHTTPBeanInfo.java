/*
 * Tells the workflow designer how to show the Send Http Response step: StepSendHTTPCustomizer is
 * its editing dialog, STEP_NAME is its display name, icons come from resources next to this class,
 * and the bean info of the step's superclass is added so inherited properties appear as well.
 */
package com.cisco.wf.steps.http;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Designer UI Support class for the Send Http Response step.
 *
 */

public class StepSendHTTPBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

    /** 
     * @return the bean info of the step's superclass.  
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo [] bi = new BeanInfo[1];
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch(IntrospectionException e) {
            // An introspection failure becomes an Error, so the designer cannot go on with partial
            // bean info.
            throw new Error(e.toString());
        }
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor( beanClass, com.cisco.wf.steps.http.StepSendHTTPCustomizer.class);
        bd.setDisplayName(com.cisco.wf.steps.http.StepSendHTTP.STEP_NAME);
        return bd;
    }

    /**
     * Only the 16x16 and 32x32 color kinds have images; every other kind, such as mono icons, gets
     * null.
     */
    public Image getIcon(int nIconKind) {
        if( nIconKind == BeanInfo.ICON_COLOR_16x16 ) {
            
            return loadImage("StepSendHTTPIconColor16.gif");
        }

        if( nIconKind == BeanInfo.ICON_COLOR_32x32 ) {

            return loadImage("StepSendHTTPIconColor32.gif");
        }
    
        return null;
    }

    public InputStream getBitmapInputStream(int nIconKind) {
        if( nIconKind == BeanInfo.ICON_COLOR_16x16 ) {
            
            // The stream is null if the resource is not found beside this class.
            return this.getClass().getResourceAsStream("StepSendHTTPIconColor16.bmp");
        }

        if( nIconKind == BeanInfo.ICON_COLOR_32x32 ) {

            return this.getClass().getResourceAsStream("StepSendHTTPIconColor32.bmp");
        }
    
        return null;
    }

    private final  Class   beanClass   = com.cisco.wf.steps.http.StepSendHTTP.class;
}
