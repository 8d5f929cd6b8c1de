/*
 * Holds a workflow context definition as parallel vectors built from a vector of name/value pairs.
 * It keeps a copy of the pairs themselves and, at each index, the pair's name, type name and
 * value. Every lookup by name finds the index in names and then reads the same index from types or
 * values, so the three vectors must stay equal in length and order. Type names are turned into
 * Class objects only when asked, with Class.forName, and names that fail to load are dropped or
 * returned as null.
 */
package com.cisco.wf.steps;

import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfframework.obj.WFWorkflowContextDefinition;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class WFContextDefinitionCollection extends WFWorkflowContextDefinition
    implements WFContextDefinition, Serializable
{
  private static final long serialVersionUID = 9020286667795088341L;
  /**
   * variables holds the pairs as given; names, types and values are filled from them by index in
   * the constructor.
   */
  protected Vector variables = new Vector();
  protected Vector names = new Vector();
  protected Vector types = new Vector();
  protected Vector values = new Vector();

  protected WFContextDefinitionCollection() {
  }

  public WFContextDefinitionCollection(Vector nameValuePairs) {
    int len;
    int i;

    // A shallow Vector clone, so later adds or removes on the caller's vector do not change this
    // collection, though the pair objects are shared.
    variables = (Vector)nameValuePairs.clone();
    len = nameValuePairs.size();
    // setSize pads each vector with nulls so that setElementAt below stays in range for every
    // index from 0 to len - 1.
    names.setSize(len);
    types.setSize(len);
    values.setSize(len);
    for (i = 0; i < len; i++) {
      WFNameValuePair pair = (WFNameValuePair)nameValuePairs.elementAt(i);
      names.setElementAt(pair.getName(), i);
      types.setElementAt(pair.getTypeName(), i);
      values.setElementAt(pair.getValue(), i);
    }
  }

  public Enumeration getNames() {
    return names.elements();
  }

  public Enumeration getTypes() {
    // Type names that Class.forName cannot load are skipped, so this enumeration can be shorter
    // than getNames and its positions then no longer match the name indexes.
    Vector classes = new Vector();
    Enumeration e = types.elements();
    while (e.hasMoreElements()) {
      String type = (String)e.nextElement();
      try {
        classes.addElement(Class.forName(type));
      }
      catch (ClassNotFoundException unused) {
      }
    }
    return classes.elements();
  }

  public Enumeration getTypeNames() {
    return types.elements();
  }

  protected Object[] getValues() {
    int len = values.size();
    Object[] retVal = new Object[len];
    values.copyInto(retVal);
    return retVal;
  }

  public Enumeration getNameValuePairs() {
    Vector pairs = (Vector)variables.clone();
    return pairs.elements();
  }

  public int indexOf(String strName) {
    // Vector.indexOf compares with equals, so with duplicate names the first match wins.
    if (strName == null)
      return -1;
    return names.indexOf(strName);
  }

  public boolean contains(String strName) {
    return indexOf(strName) != -1;
  }

  public String getName(int nIndex) {
    return (String)names.elementAt(nIndex);
  }

  public Object getValue(String strName) {
    // Returns null both for an unknown name and for a name whose stored value is null.
    int nIndex = names.indexOf(strName);
    return nIndex == -1 ? null : values.elementAt(nIndex);
  }

  public Object getValue(int nIndex) {
    return values.elementAt(nIndex);
  }

  public Class getType(String strName) {
    int nIndex = names.indexOf(strName);
    if (nIndex == -1)
      return null;
    return getType(nIndex);
  }

  public Class getType(int nIndex) {
    try {
      // An unloadable class name gives null; an index out of range throws from elementAt.
      return Class.forName((String)types.elementAt(nIndex));
    }
    catch (ClassNotFoundException e) {
    }
    return null;
  }

  public String getTypeName(String strName) {
    int nIndex = names.indexOf(strName);
    if (nIndex == -1)
      return null;
    return getTypeName(nIndex);
  }

  public String getTypeName(int nIndex) {
    return (String)types.elementAt(nIndex);
  }

  public int getSize() {
    // Equal to the size of names and types, since the constructor sizes all three vectors to the
    // same length.
    return values.size();
  }

  public void dump(java.io.PrintWriter out) {
    out.println("An object of " + getClass().getName());

    out.println("{");
    for (int i = 0; i < names.size(); ++i) {
      // Each entry prints as {name, type, value}, using the value's toString.
      out.println("  {" + getName(i) + ", " + getTypeName(i) + ", " + getValue(i) + "}");
    }
    out.println("}");
}
public void preprocess() throws WFPreprocessException {}
public void compile(CompilationReport report) {}
}
