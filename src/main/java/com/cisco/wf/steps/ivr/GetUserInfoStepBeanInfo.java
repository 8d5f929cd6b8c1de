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
 * Explicit BeanInfo
 * class for GetUserInfoStep.
 */
public class GetUserInfoStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{

    /**
     * The bean described here; its superclass supplies the inherited properties.
     */
    private final Class beanClass = GetUserInfoStep.class;

    /*
     * Provides information about composed beans
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        try {
            BeanInfo[] bi = new BeanInfo[ 1 ];
            // Adds the superclass's introspected info, so its properties appear along with this
            // bean's.
            bi[0] = Introspector.getBeanInfo( beanClass.getSuperclass() );
            return bi;
        }
        catch( IntrospectionException e ) {
            // The method cannot throw a checked exception, so introspection failure becomes an
            // Error.
            throw new Error( e.toString() );
        }
    }

    /**
     * Gets the <CODE>BeanDescriptor</CODE> for this bean:
     * this <CODE>BeanInfo</CODE> returns the customizer for the bean.
     *
     * @return	a <CODE>BeanDescriptor</CODE> object
     */
    public BeanDescriptor getBeanDescriptor()
    {
        // Links the step to its editing panel and shows STEP_NAME as its display name.
        BeanDescriptor   bd = new BeanDescriptor( beanClass, GetUserInfoStepCustomizer.class );
        bd.setDisplayName(GetUserInfoStep.STEP_NAME);
        return bd;
    }

    /**
     * Retrieve the icon for this bean according to the specified
     * <code>nIconKind</code>. The possible values of <code>nIconKind</code> are:<br>
     * <code>BeanInfo.ICON_COLOR_16x16</code><br>
     * <code>BeanInfo.ICON_COLOR_32x32</code>
     *
     * @param	nIconKind	image being retreived
     * @return	a <CODE>java.awt.Image</CODE> object that represents the image
     */
    public Image getIcon(int nIconKind)
    {
        Image img = null;
        // Only the two colour sizes have images; the mono kinds get null.
        if (nIconKind == ICON_COLOR_16x16) {
            img = loadImage("GetUserInfoStepIconColor16.gif");
        } else if (nIconKind == ICON_COLOR_32x32) {
            img = loadImage("GetUserInfoStepIconColor32.gif");
        }
        return img;
    }

    /**
     * Gets an <CODE>InputStream</CODE> for the specified resource to display
     * as an icon image for this bean.<br>
     * The possible values of <code>nIconKind</code> are:
     * <code>BeanInfo.ICON_COLOR_16x16</code>,
     * <code>BeanInfo.ICON_COLOR_32x32</code>,
     * <code>BeanInfo.ICON_MONO_16x16</code> and
     * <code>BeanInfo.ICON_MONO_32x32</code>.
     *
     * @param	nIconKind	image being retreived
     * @return	an <CODE>InputStream</CODE> for the specified resource
     */
    public InputStream getBitmapInputStream(int nIconKind)
    {
        InputStream   fs = null;
        if (nIconKind == ICON_COLOR_16x16) {
            // The resource resolves relative to this class's package. A missing resource or a mono
            // kind gives null.
            fs = this.getClass().getResourceAsStream("GetUserInfoStepIconColor16.bmp");
        } else if (nIconKind == ICON_COLOR_32x32) {
            fs = this.getClass().getResourceAsStream("GetUserInfoStepIconColor32.bmp");
        }
        return fs;
    }
}
