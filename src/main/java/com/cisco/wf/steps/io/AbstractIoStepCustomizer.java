/*
 * Reads the variables of a workflow context definition, which each subclass supplies through
 * getContext, and turns them into arrays of names, values and types for a step customizer panel.
 * The three single-purpose getters each walk the context's name enumeration and return null when
 * there is no context. getVariableInfoFromContext builds all three arrays together, sorted by
 * name, and stores them in the shared transient fields. When the panel is added to a Dialog,
 * addNotify registers it as that dialog's window listener, but every listener method is empty.
 */
package com.cisco.wf.steps.io;

import com.cisco.wfapi.WFContextDefinition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

public abstract class AbstractIoStepCustomizer extends JPanel implements 
Customizer, 
WindowListener 
{

    
    
    /**
     * Only getVariableInfoFromContext fills these three fields, and always together, so the same
     * index refers to one variable in each array; they stay null until that method runs with a
     * non-null context.
     */
    transient String[] variableNames = null;
    transient Object[] variableValues = null;
    transient Class[] variableTypes = null;
    
    
    public AbstractIoStepCustomizer()
    {
        // BorderLayout lets a subclass add a single component, such as a tabbed pane, that fills
        // the whole panel.
        super(new BorderLayout());
    }
    
    
    //////////////////////////////////////////////////    
    // Logic implementation    
    //////////////////////////////////////////////////    
    
    abstract WFContextDefinition getContext();
    
    /**
     * Returns names in the context's enumeration order: null when getContext returns null, and an
     * empty array when the context has no names; each element is cast to String.
     */
    String[] getVariableNamesFromContext() 
    {
        String[] retVal = null;
        WFContextDefinition context = getContext();
        if(context != null)
        {
            Vector buf = new Vector();
            Enumeration enumeration = context.getNames();
            while(enumeration.hasMoreElements())
            {
                buf.addElement(enumeration.nextElement());
            }
            int numElements = buf.size();
            retVal = new String[numElements];
            for(int i=0; i<numElements; i++)
            {
                retVal[i] = (String)buf.elementAt(i); 
            }
        }
        return retVal;
    }
    
    /**
     * This method calls getNames again, so its result lines up with getVariableNamesFromContext
     * only if both enumerations yield the same order.
     */
    Object[] getVariableValuesFromContext() 
    {
        Object[] retVal = null;
        WFContextDefinition context = getContext();
        if(context != null)
        {
            Vector buf = new Vector();
            Enumeration enumeration = context.getNames();
            while(enumeration.hasMoreElements())
            {
                Object obj = 
                    context.getValue((String)enumeration.nextElement());
                buf.addElement(obj);
            }
            retVal = new Object[buf.size()];
            buf.copyInto(retVal);
        }
        return retVal;
    }
    
    
    Class[] getVariableTypesFromContext() 
    {
        Class[] retVal = null;
        WFContextDefinition context = getContext();
        if(context != null)
        {
            Vector buf = new Vector();
            Enumeration enumeration = context.getNames();
            while(enumeration.hasMoreElements())
            {
                Object obj = 
                    context.getType((String)enumeration.nextElement());
                buf.addElement(obj);
            }
            int numElements = buf.size();
            retVal = new Class[numElements];
            for(int i=0; i<numElements; i++)
            {
                retVal[i] = (Class)buf.elementAt(i); 
            }
        }
        return retVal;
    }
    
    
    
    /**
     * Builds the parallel arrays with an insertion sort by name. Each new name is inserted before
     * the first collected name that compares greater under String.compareTo, or appended if there
     * is none. For example, arrival order "b", "a", "c" gives: "b" appended, "a" inserted at 0,
     * "c" appended, so the result is [a, b, c]. An equal name compares as 0, not below it, so a
     * duplicate lands after its twin. A null context leaves the fields unchanged.
     */
    void getVariableInfoFromContext()
    {
   
        WFContextDefinition context = getContext();
        
        // If context is null, don't continue.
        if(context==null) return;
   
        Enumeration nameEnum = context.getNames();
   
        Vector resultNames  = new Vector();
        Vector resultTypes  = new Vector();
        Vector resultValues = new Vector();
   
        while(nameEnum.hasMoreElements()) 
        {
            Enumeration resultEnum = resultNames.elements();
            Object newElement = nameEnum.nextElement();
            int index = 0;
            boolean foundIndex = false;
            while(resultEnum.hasMoreElements()) 
            {
                Object resultElement = resultEnum.nextElement();
                String newString = new String(newElement.toString());
                String resultString = new String(resultElement.toString());
                if(newString.compareTo(resultString) < 0) 
                {
                    // indexOf returns the scan position of resultElement, because the scan stops
                    // at the first element that compares greater.
                    index = resultNames.indexOf(resultElement);
                    foundIndex = true;
                    break;
                }
            }
            
            if(foundIndex) 
            {
                resultNames.insertElementAt(newElement, index);
                // The type and value are inserted at the same index as the name so that all three
                // vectors stay aligned.
                resultTypes.insertElementAt
                (context.getType((String)newElement), index);
                resultValues.insertElementAt
                (context.getValue((String)newElement), index);
            } 
            else 
            {
                resultNames.addElement(newElement);
                resultTypes.addElement(context.getType((String)newElement));
                resultValues.addElement
                (context.getValue((String)newElement));
            }
        }
        // trimToSize only frees spare capacity; the array lengths come from size(), which copyInto
        // needs as a minimum.
        resultNames.trimToSize();
        resultTypes.trimToSize();
        resultValues.trimToSize();
        variableNames  = new String[resultNames.size()];
        variableTypes  = new Class[resultTypes.size()];
        variableValues = new Object[resultValues.size()];
        resultNames.copyInto(variableNames);
        resultTypes.copyInto(variableTypes);
        resultValues.copyInto(variableValues);
    }

    
    
    
    //////////////////////////////////////////////////
    // Implementation of WindowListener interface
    //////////////////////////////////////////////////
    
    public void windowOpened(WindowEvent e)
    {
        // not used
    }
    
    public void windowClosed(WindowEvent e)
    {
        // not used
    }
    
    public void windowClosing(WindowEvent e)
    {
        // not used
    }

    public void windowActivated(WindowEvent e)
    {
        // not used
    }
        
    public void windowDeactivated(WindowEvent e)
    {
        // not used
    }

    public void windowDeiconified(WindowEvent e)
    {
        // not used
    }

    public void windowIconified(WindowEvent e)
    {
        // not used
    }

    
    
    
    //////////////////////////////////////////////////
    // java.awt.Container override methods
    //////////////////////////////////////////////////

    public void addNotify()
    {
        super.addNotify();
        
        // Register ourselves with window event listener
        Component cmp = getParent();
        
        // Only a Dialog parent gets the listener, so with any other parent no window events reach
        // this panel.
        if(cmp instanceof Dialog)
        {
            ((Dialog) cmp).addWindowListener(this);
        }
    }

}
