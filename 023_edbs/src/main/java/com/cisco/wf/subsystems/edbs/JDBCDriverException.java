package com.cisco.wf.subsystems.edbs;

import com.cisco.app.ApplicationException;

/**
 * The <code>JDBCDriverException</code> class is the base class of the
 * exception hierarchy for problems with the JDBC packages.
 * 
 */
public class JDBCDriverException extends ApplicationException
{
   // define the class version for serialization
   static final long serialVersionUID = -1231687465836347654L;

   
/** 
 * Constructs a new JDBCDriverException with null as its detail message.
 * A detail message is a String that describes this particular exception.
 */
   public JDBCDriverException()
   {
      // All three constructors only forward to ApplicationException, and the class adds no state
      // beyond its serialization version.
      super();
   }

/** 
 * Constructs a new JDBCDriverException with the specified detail message. 
 * A detail message is a String that describes this particular exception.
 * 
 * @param s
 *        The detailed message.
 */
   public JDBCDriverException(String s)
   {
      super(s);
   }

/** 
 * Constructs a new JDBCDriverException with a detail message and an   
 * associated exception.
 * A detail message is a String that describes this particular exception.
 * 
 * @param s
 *        The detailed message.
 * @param e
 *        Error Exception object.
 */
   public JDBCDriverException(String s, Throwable e)
   {
      super(s, e);
   }
}
