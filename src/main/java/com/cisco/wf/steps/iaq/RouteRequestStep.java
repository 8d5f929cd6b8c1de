/*
 * Workflow step that asks a contact's ICDChannel for a route and branches on the answer. execute
 * takes the contact from a named variable or, under the sentinel name, from the task's contact
 * trigger. It evaluates an integer timeout, passes the called number when the contact is a call,
 * stores the returned route into a String variable, and exits Selected on a non-null route or
 * Failed otherwise. compile reports problems with the variable and both expressions. preprocess
 * resolves the variable index and prepares the expressions, and execute depends on it having run.
 * Serialization writes a version number, then the contact name, route variable and timeout.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.call.CallContact;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.ICDChannel;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RouteRequestStep extends CoreIAQStep implements Mnemonics, 
com.cisco.wf.subsystems.rmcm.Constants, LogLevels
{
   static final long serialVersionUID = 3245555536307671219L;

   private final static long CURRENT_VERSION = 2;

   /**
    * The getters below create each validator on first use, and every instance of the step shares
    * it.
    */
   private static ExpressionValidator              integerValidator         = null;

   private static ExpressionValidator    routeVarValidator      = null;


   static ExpressionValidator getIntegerValidator()
   {
      if (integerValidator == null)
      {
         integerValidator = new ExpressionValidator(Integer.class, false, false);
      }
      return integerValidator;
   }

   static ExpressionValidator getRouteVarValidator()
   {
      if (routeVarValidator == null)
      {
         // The route result is assigned into this expression, so it must name something modifiable
         // that accepts a String.
         routeVarValidator = new ModifiableExpressionValidator(String.class);
      }
      return routeVarValidator;
   }

   /** The label for the route selected exit point */
   static final String    ROUTE_SELECTED_LABEL     = "Selected";

   /** The label for the route fail exit point */
   static final String    FAIL_LABEL               = "Failed";

   /**
    * Branch indices match the label order set in the constructor: 0 is Selected and 1 is Failed.
    */
   static final int       SUCCEED_BRANCH           = 0;

   static final int      FAIL_BRANCH               = 1;

   static final String    STEP_NAME           = "Request Route";

   /** The variable name of the contact in the context */
   private String contactVarName = "--Triggering Contact--";

   /**
    * Context slot of the contact variable, filled by preprocess; -1 means no slot, which sends
    * execute down the trigger path.
    */
   private transient int contactVarIndex = -1;

   /** The route request timeout expression */
   protected TextExpression routeReqTimeoutExpr = new TextExpression("5");

   /** The variable name where the route id is saved */
   protected TextExpression routeSelectVar = new TextExpression("");

   /** Tracing information
    */
   private transient Log tLog;

   public RouteRequestStep()
   {
      super();

      setNumberOfOutputPoints(2);

      setOutputLabelAt(0,ROUTE_SELECTED_LABEL);
      setOutputLabelAt(1,FAIL_LABEL);
   }

   /**
    * execute method of the step
    * @param task The WFTask to be executed
    * @return An integer specifying the output point that the task will exit from
    */

   public int execute(WFWorkflowTask task) throws WFExecutionException
   {
      WFContext context = task.getContext();

      ExpressionContext exprContext = new WFExpressionContext(context);

      long taskID = task.getID();

      //Get the Contact from the contact variable or else from the trigger
      Contact contact = null;

      generateDebugLog(tLog, "Executing RouteRequestStep", taskID);

      // A named variable is used only when preprocess resolved a slot and the name is not the
      // sentinel.
      if ((contactVarIndex != -1) && !contactVarName.equals("--Triggering Contact--" ))
      {
         Object obj =  context.getValue(contactVarIndex);

         // A null or non-Contact value fails the step with an execution error rather than taking
         // the Failed branch.
         if( obj == null)
         {
            String mesg = "Contact object, "+ contactVarName + ", is NULL.";
            generateDebugLog(tLog, mesg, taskID);
            throw new WFExecutionException(mesg);
         }

         if (!(obj instanceof Contact))
         {
            String mesg = contactVarName + ", is not an instance of Call Contact.";

            generateDebugLog(tLog, mesg, taskID);
            throw new WFExecutionException(mesg);
         }
         contact  = (Contact)obj;
      }
      else
      {
         // The trigger path needs an application task whose trigger carries a contact; anything
         // else is an execution error.
         if( !(task instanceof WFAppTask))
         {
            String mesg = "Wrong task type: "+task.getClass().getName();
            generateDebugLog(tLog, mesg, taskID);
            throw new WFExecutionException(mesg);
         }

         ApplicationTrigger trigger = ((WFAppTask)task).getTrigger();

         if( !(trigger instanceof ContactApplicationTrigger))
         {
            String mesg = "Wrong trigger type: "+trigger.getClass().getName();
            generateDebugLog(tLog, mesg, taskID);
            throw new WFExecutionException(mesg);
         }

         contact = ((ContactApplicationTrigger)trigger).getContact();
      }

      ICDChannel icdChannel = (ICDChannel)contact.getChannel(ICDChannel.class);

      if( icdChannel == null)
      {
         String mesg = "Failed to get the ICD Channel from the Contact";

         generateDebugLog(tLog, mesg, taskID);

         throw new ChannelUnsupportedException( mesg);

      }


      // Get the timeout value; default expression is 5
      int timeoutValue =    ((Integer)routeReqTimeoutExpr.evaluate( exprContext)).intValue();

      // For contacts that are not calls, the channel receives a null pre-route value.
      String preroute = null;

      if(contact instanceof CallContact)
          preroute = ((CallContact)contact).getCalledNumber();

      // The channel call decides the route within the evaluated timeout, which defaults to 5 from
      // the field's initial expression.
      String route = icdChannel.processPostRoute(preroute, timeoutValue);

      ((Modifiable)routeSelectVar.getResult()).assign( route, exprContext);

      // The route is assigned before this check, so the variable also receives the null value of a
      // failed request.
      if( route != null)
      {
         return SUCCEED_BRANCH;
      }

      return FAIL_BRANCH;
   }

   public void compile( CompilationReport report)
   {
      WFContextDefinition context = getContainer().getContextDefinition();

      ExpressionContext exprContext = new WFExpressionContext( context);

      // Only the contact variable's existence is checked here; execute checks its type at run
      // time.
      if (!contactVarName.equals( "--Triggering Contact--" ) && !context.contains(contactVarName))
      {
         report.addCompileError(STEP_NAME + ": Variable '" + contactVarName + "' is not defined", 1);
      }

      try
      {
         // Each expression is parsed separately, so a bad timeout and a bad route variable are
         // both reported in one pass.
         routeReqTimeoutExpr.parse( exprContext, getIntegerValidator());
      }
      catch( ExpressionException e)
      {
        report.addCompileError(STEP_NAME + " Invalid timeout: " + routeReqTimeoutExpr, e, 1);
      }


      try
      {
         routeSelectVar.parse( exprContext, getRouteVarValidator());
      }
      catch( ExpressionException e)
      {
        report.addCompileError(STEP_NAME + " Invalid route variable: " + routeSelectVar, e, 1);
      }

   }

   public void preprocess( ) throws WFPreprocessException
   {
      tLog = Log.getLog( "STEP_ICD");

      WFContextDefinition myContext = container.getContextDefinition();

      ExpressionContext  exprContext = new WFExpressionContext(myContext);

      if(!contactVarName.equals("--Triggering Contact--"))
      {
         // preprocessPublic turns the variable name into the context index that execute reads.
         contactVarIndex = preprocessPublic( contactVarName);
      }
      else
      {
         contactVarIndex = -1;
      }

      try
      {
         routeReqTimeoutExpr.preprocess( exprContext, getIntegerValidator());
         routeSelectVar.preprocess( exprContext, getRouteVarValidator());
      }
      catch( Exception ee)
      {
         // Any failure preparing either expression stops preprocessing, and the original exception
         // is kept as the cause.
         throw new WFPreprocessException(ee.getMessage(), ee);
      }

   }

   public String getDescription()
   {
      String desc;

      if( routeSelectVar.isEmpty())
      {
         return( super.getDescription());
      }

      // For example, a route variable r with the default contact gives "r = Request Route
      // (--Triggering Contact--)".
      desc = routeSelectVar + " = " + STEP_NAME + " ("+contactVarName+")";

      return( desc);
   }

   private final void generateDebugLog(Log tLog, String debugMsg, long taskID)
   {

     if (tLog.isEnabled(DEBUG))
     {
         // taskID and STEP_NAME are joined with no space, so task 42 logs "Task:42Request Route
         // Step: ...".
         tLog.debug("Task:" + taskID + STEP_NAME + " Step: " + debugMsg );
     }
   }

   private final void generateDebugLog(Log tLog, String debugMsg, long taskID, Exception e)
   {

     if (tLog.isEnabled(DEBUG))
     {
         tLog.debug("Task:" + taskID + STEP_NAME+ " Step: " + debugMsg + ".  Exception caught: " + e);
     }
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      // The version long comes before the fields, as written by writeObject.
      long objectVersion = in.readLong();
      if(objectVersion == getVersionID())
      {
         readObjectCurrentVersion(in);
      }
      else
      {
         readObjectIncompatibleVersion(objectVersion , in);
      }
   }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeLong(getVersionID());
      writeObjectCurrentVersion(out);
   }

   private long getVersionID()
   {
      return CURRENT_VERSION;
   }

   private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
      // Read order must match writeObjectCurrentVersion: contact name, route variable, then
      // timeout.
      contactVarName = (String)stream.readObject();
      routeSelectVar  = (TextExpression)stream.readObject();
      routeReqTimeoutExpr  = (TextExpression)stream.readObject();
   }

   private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
      // Version one streams carry no contact name, so such steps always use the triggering
      // contact.
      contactVarName = "--Triggering Contact--";

      // Version one stored the route variable as a plain String, and null becomes an empty
      // expression.
      String routeVar = (String)stream.readObject();

      if(routeVar != null)
      {
         routeSelectVar = new TextExpression(routeVar);
      }
      else
      {
         routeSelectVar = new TextExpression("");
      }

      routeReqTimeoutExpr  = (TextExpression)stream.readObject();

      // A missing timeout becomes an empty expression rather than null.
      if(routeReqTimeoutExpr == null)
         routeReqTimeoutExpr = new TextExpression("");
      // Version one steps get exit 0 relabelled to the current Selected label.
      setOutputLabelAt(0,ROUTE_SELECTED_LABEL);
   }

   private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
   {
      stream.writeObject(contactVarName);
      stream.writeObject(routeSelectVar);
      stream.writeObject(routeReqTimeoutExpr);
   }

   private void readObjectIncompatibleVersion(long versionID,
   ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
      switch((int)versionID)
      {
         case 1:
            readObjectVersionOne(stream);
            break;
         // Other versions read nothing from the stream.
         default:
            break;
      }
   }

   public TextExpression getRouteReqTimeoutExpr()
   {
      return routeReqTimeoutExpr;
   }

   public void setRouteReqTimeoutExpr( TextExpression _expr)
   {
      routeReqTimeoutExpr = _expr;
   }

   public TextExpression getRouteSelectVar()
   {
      return routeSelectVar;
   }

   public void setRouteSelectVar( TextExpression _expr)
   {
      routeSelectVar = _expr;
   }

   public void setContactVarName(String varName)
   {
     contactVarName = varName;
   }

   public String getContactVarName()
   {
     return contactVarName;
   }
}
