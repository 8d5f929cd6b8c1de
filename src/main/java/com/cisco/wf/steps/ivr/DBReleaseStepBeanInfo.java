/*
 * Supplies the bean metadata the scripting editor uses for the DB Release step. It pairs
 * DBReleaseStep with DBReleaseStepCustomizer under the display name "DB Release" and chains to the
 * superclass's introspected info so inherited properties still show. It also serves 16x16 and
 * 32x32 color icons, as GIF images or as BMP streams.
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
 * DBRelease  Step Bean Manager
 *
 */
public class DBReleaseStepBeanInfo  extends SimpleBeanInfo implements WFJBStepUISupport
{
    private final Class beanClass = DBReleaseStep.class;

    /*
     * Override superclass behavior, so that other BeanInfos will be found.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            BeanInfo [] bi = new BeanInfo[1];
            // The superclass info returned here is merged by introspection with this class's own,
            // so inherited properties stay visible.
            bi[0] = Introspector.getBeanInfo(this.beanClass.getSuperclass());
            return bi;
        }
        catch (IntrospectionException e)
        {
            // A checked introspection failure becomes an unchecked Error, since this override
            // cannot declare it.
            throw new Error(e.toString());
        }
    }

    /**
     *      Return the BeanDescriptor defining this Bean.
     **/
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd;

        bd = new BeanDescriptor( beanClass, DBReleaseStepCustomizer.class);
        bd.setDisplayName("DB Release");
        return bd;
    }

    /**
     *      Return an Icon
     **/
    public Image getIcon(int nIconKind)
    {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            return loadImage("DBReleaseStepIconColor16.gif");
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            return loadImage("DBReleaseStepIconColor32.gif");

        }

        // Any other kind, such as the monochrome ones, gets no icon.
        return null;
    }

    /**
     * Returns an input stream that contains a bitmap for the
     * specified nIconKind.
     */
    public InputStream getBitmapInputStream(int nIconKind)
    {
        InputStream fs = null;

        if (nIconKind == ICON_COLOR_16x16)
        {
            fs = this.getClass().getResourceAsStream("DBReleaseStepIconColor16.bmp");
        }
        else if (nIconKind == ICON_COLOR_32x32)
        {
            fs = this.getClass().getResourceAsStream("DBReleaseStepIconColor32.bmp");
        }

        // Stays null when the kind is unsupported or the bitmap is not found beside this class.
        return fs;
    }
}
