/*
 * Base panel for step customizers that read a workflow's variable definitions. Subclasses supply
 * the context definition. Three helpers then walk its variable names separately to build arrays of
 * names, current values and declared types, and each returns null when no context is available.
 * While displayed, the panel registers itself as a window listener on a parent Dialog and
 * unregisters when removed; every listener callback is left empty for subclasses to override.
 */
package com.cisco.wf.steps.ivr;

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

public abstract class AbstractCustomizer 
    extends JPanel
    implements Customizer, WindowListener {
    /**
     * Transient holders for the three helper results; they start null and are not serialized with
     * the panel.
     */
    transient String[]	    variableNames;
    transient Object[]	    variableValues;
    transient Class[]       variableTypes;

    /**
     * Returning null here makes each helper below return null instead of an empty array.
     */
    abstract WFContextDefinition getContext();

    AbstractCustomizer() {
        super(new BorderLayout());
        variableNames = null;
        variableValues = null;
        variableTypes = null;
    }

    /**
     * Copies the enumeration into a Vector first so that the array can be sized, and a context
     * with no variables gives an empty array, not null.
     */
    String[] getVariableNamesFromContext() {
        String[] retVal = null;
        WFContextDefinition context = getContext();
        if(context != null) {
            Vector buf = new Vector();
            Enumeration nameEnum = context.getNames();
            while(nameEnum.hasMoreElements()) {
                buf.addElement(nameEnum.nextElement());
            }
            int numElements = buf.size();
            retVal = new String[numElements];
            for(int i=0; i < numElements; i++) {
                retVal[i] = (String)buf.elementAt(i);
            }
        }
        return retVal;
    }

    Object[] getVariableValuesFromContext() {
        Object[] retVal = null;
        WFContextDefinition context = getContext();
        if(context != null) {
            Vector buf = new Vector();
            Enumeration nameEnum = context.getNames();
            while(nameEnum.hasMoreElements()) {
                // Each enumerated name must be a String, or the cast throws ClassCastException.
                Object obj =  context.getValue((String)nameEnum.nextElement());
                buf.addElement(obj);
            }
            retVal = new Object[buf.size()];
            buf.copyInto(retVal);
        }
        return retVal;
    }

    Class[] getVariableTypesFromContext() {
        Class[] retVal = null;
        WFContextDefinition context = getContext();
        if(context != null) {
            Vector buf = new Vector();
            Enumeration nameEnum = context.getNames();
            while(nameEnum.hasMoreElements()) {
                Object obj =  context.getType((String)nameEnum.nextElement());
                buf.addElement(obj);
            }
            int numElements = buf.size();
            retVal = new Class[numElements];
            for(int i=0; i < numElements; i++) {
                retVal[i] = (Class)buf.elementAt(i);
            }
        }
        return retVal;
    }

 
    /** 
     * Needed for WindowListener. 
     */
    public void windowOpened(WindowEvent e) {}
    /** 
     * Needed for WindowListener. 
     */
    public void windowClosed(WindowEvent e) {}
    /** 
     * Needed for WindowListener. 
     */
    public void windowClosing(WindowEvent e) {
    }
    /** 
     * Needed for WindowListener. 
     */
    public void windowActivated(WindowEvent e) {}
    /** 
     * Needed for WindowListener. 
     */
    public void windowDeactivated(WindowEvent e) {}
    /** 
     * Needed for WindowListener. 
     */
    public void windowDeiconified(WindowEvent e) {}
    /** 
     * Needed for WindowListener. 
     */
    public void windowIconified(WindowEvent e) {}

    /** 
     * Override Component.addNotify.
     */
    public void addNotify() {
        super.addNotify();
        // This runs once the panel already sits in its parent, and only a direct Dialog parent is
        // watched.
        Component cmp = getParent();
        if(cmp instanceof Dialog) {
            Dialog dialog = (Dialog)cmp;
            // AWT delivers events once per registration, so removing first keeps repeated
            // addNotify calls from registering this panel twice.
            dialog.removeWindowListener(this);
            dialog.addWindowListener(this);
        }
    }

    /** 
     * Override Component.removeNotify.
     */
    public void removeNotify() {
        // Unregisters before super.removeNotify, while the parent is still reachable, so the
        // dialog stops sending events to a panel that is no longer shown.
        Component cmp = getParent();
        if(cmp instanceof Dialog) {
            ((Dialog)cmp).removeWindowListener(this);
        }
        super.removeNotify();
    }
}
