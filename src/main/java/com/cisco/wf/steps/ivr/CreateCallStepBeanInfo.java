package com.cisco.wf.steps.ivr;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

public class CreateCallStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport 
{
    private final Class beanClass = CreateCallStep.class;                //defining the beanClass

    /**
     * Method returns the bean info of the bean's superclass as additional bean info.
     * @return An array of BeanInfo objects.
     */
    public BeanInfo[] getAdditionalBeanInfo() 
    {
        try {
            BeanInfo bi[] = new BeanInfo[1];

            // Includes the superclass bean info so inherited properties remain visible in the
            // designer.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());;

            return bi;
        }catch(IntrospectionException e) {
            // Introspection failure is rethrown as an Error because this method cannot declare a
            // checked exception.
            throw new Error(e.toString());
        }
    }

    /**
     * Method is used to set the attributes of the bean in the design pane.
     * The BeanDescriptor object stores the global attributes of the CreateCall 
     * bean and associates the bean class and the customizer class with the 
     * bean descriptor.
     * @return A BeanDescriptor object.
     */
    public BeanDescriptor getBeanDescriptor()
    {             
        // Links the step to CreateCallStepCustomizer as its editor.
        BeanDescriptor bd = new BeanDescriptor(beanClass, CreateCallStepCustomizer.class); 
        
        bd.setDisplayName("Place Call");
        return bd;
    }

    /**
     * Method is used to set the icons related to the bean in various sizes.
     * @param nIconKind
     * A constant value which indicates the icon size required.
     * @return An Image object.
     */
    public Image getIcon(int nIconKind)
    {
        Image img = null;
        // Only 16x16 and 32x32 color icons exist; any other kind gets null.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
            img = loadImage("CreateCallStepIconColor16.gif");
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
            img = loadImage("CreateCallStepIconColor32.gif");
        return img;
    }
	
    /**
     * Method returns an input stream that is used by the bean to create icons
     * of different sizes.
     * @param nIconKind
     * A constant value which indicates the icon size required.
     * @return A InputStream object.
     */
    public InputStream getBitmapInputStream(int nIconKind)
    {
        InputStream fs = null;
        // Resources are looked up relative to this class's package; unsupported kinds return null.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
            fs = getClass().getResourceAsStream("CreateCallStepIconColor16.bmp");
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
            fs = getClass().getResourceAsStream("CreateCallStepIconColor32.bmp");
        
        return fs;
     }
}
