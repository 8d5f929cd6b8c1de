/*
 * Describes GetReportingStatStep to the JavaBeans introspector. It pairs the step with
 * GetReportingStatStepCustomizer under a display name, adds the superclass's bean info, and
 * supplies 16- and 32-pixel icons both as images and as bitmap streams.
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

/**
 * This class provides the bean information for GetReportingStatStep workflow step class.
 */
public class GetReportingStatStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

    private final Class beanClass = GetReportingStatStep.class;

    /**
     * Introspection failure on the superclass is turned into an Error that carries only the
     * exception's text.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo[] bi = new BeanInfo[1];
            bi[0] = Introspector.getBeanInfo( beanClass.getSuperclass() );
            return bi;
        }
        catch ( IntrospectionException e ) {
            throw new Error( e.toString() );
        }
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor( beanClass, GetReportingStatStepCustomizer.class );
        bd.setDisplayName( "Get Reporting Statistic" );
        return bd;
    }
    
    /**
     * Icon kinds other than the two color sizes return null.
     */
    public Image getIcon( int nIconKind ) {
    	Image img = null;
    
    	if ( nIconKind == java.beans.BeanInfo.ICON_COLOR_16x16 ) {
    		img = loadImage( "GetReportingStatStepIconColor16.gif" );
    	} else if ( nIconKind == java.beans.BeanInfo.ICON_COLOR_32x32 ) {
    		img = loadImage( "GetReportingStatStepIconColor32.gif" );
    	}
    
    	return( img );
    }
    
    /**
     * Returns null for other icon kinds or a missing resource; the caller owns the returned stream
     * and must close it.
     */
    public InputStream getBitmapInputStream( int nIconKind ) {
    	InputStream fs = null;
    
    	if( nIconKind == java.beans.BeanInfo.ICON_COLOR_16x16 ) {
    		fs = getClass().getResourceAsStream( "GetReportingStatStepIconColor16.bmp" );
    	} else if ( nIconKind == java.beans.BeanInfo.ICON_COLOR_32x32 ) {
    		fs = getClass().getResourceAsStream( "GetReportingStatStepIconColor32.bmp" );
    	}
    
    	return( fs );
    }
}
