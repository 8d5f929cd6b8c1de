package com.cisco.wf.steps.voicebrowser;

import com.cisco.wfapi.WFContextDefinition;

import java.awt.BorderLayout;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Base customizer for IO steps. Subclasses supply the workflow context, from which the names and types of the
 * script variables are read.
 */
abstract public class AbstractIoStepCustomizer extends JPanel implements Customizer {

  public AbstractIoStepCustomizer() {
    // BorderLayout makes the JTabbedPane that subclasses add with add(tab) fill the whole panel,
    // since no constraint means CENTER.
    super(new BorderLayout());
  };

  abstract WFContextDefinition getContext();

  // Returns the variable names of the workflow context, or null if there is no context. @see getContext()
  String[] getVariableNamesFromContext() {
    String[] retVal = null;
    WFContextDefinition context = getContext();
    if (context != null) {
      // Every name from the enumeration must be a String, or the cast below throws
      // ClassCastException.
      Vector buf = new Vector();
      Enumeration names = context.getNames();
      while (names.hasMoreElements())
        buf.addElement(names.nextElement());

      int numElements = buf.size();
      retVal = new String[numElements];
      for (int i = 0; i < numElements; i++)
        retVal[i] = (String) buf.elementAt(i);
    }
    return retVal;
  }

  // Returns the variable types of the workflow context, in the same order as the names, or null if there is no
  // context.
  Class[] getVariableTypesFromContext() {
    Class[] retVal = null;
    WFContextDefinition context = getContext();
    if (context != null) {
      Vector buf = new Vector();
      // getNames() is enumerated again here, so types line up with getVariableNamesFromContext()
      // by index only if both calls return the names in the same order. setObject relies on that.
      Enumeration names = context.getNames();
      while (names.hasMoreElements()) {
        Object obj = context.getType((String) names.nextElement());
        buf.addElement(obj);
      }
      int numElements = buf.size();
      retVal = new Class[numElements];
      for (int i = 0; i < numElements; i++)
        retVal[i] = (Class) buf.elementAt(i);
    }
    return retVal;
  }
}
