/*
 * Workflow step that answers the HTTP request behind the triggering contact with an XML document
 * listing chosen context variables. At design time, compile checks each name in outputParams
 * against the workflow's context definition. At run time, execute resolves the triggering
 * HttpContact, takes its HttpControlChannel, builds an ExecutionState/OutputContext document with
 * one element per name, and sends it back. preprocess has to run before execute, because the
 * tracing log that the error paths use is registered there. The name list is serialized behind a
 * version number of its own, after BaseStep's block.
 */
package com.cisco.wf.steps.http;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.http.HttpContact;
import com.cisco.http.HttpControlChannel;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

public class ApplyXML extends BaseStep
{
    static final String STEP_NAME = "Apply XML";
    static final String SUBFACILITYNAME = "WEB_STEPS";

    /**
     * Names of context variables to emit, in order. Both execute and compile cast each element to
     * String.
     */
    Vector outputParams = new Vector();

    public Vector getOutputParams()
    {
        return outputParams;
    }

    public void setOutputParams( Vector values )
    {
        // Stores the caller's Vector itself, so later changes made through that reference show up
        // in the step.
        outputParams = values;
    }

    public ApplyXML()
    {
        super();

        // put 1 output point
        setNumberOfOutputPoints( 1 );
    }

    public void preprocess() throws WFPreprocessException
    {
        // Fills BaseStep's tracing log under the WEB_STEPS sub-facility. getTracingLog returns
        // null until this has run.
        registerTracingService( SUBFACILITYNAME );
    }

    public int execute( WFWorkflowTask task )
        throws WFExecutionException
    {
        WFContext ctx = task.getContext();
        Contact c = null;
        int nReturn = 0;

        // A task is rejected in three cases: it is not a WFAppTask, its trigger is not a
        // ContactApplicationTrigger, or the contact is not an HttpContact. Each case throws
        // WFExecutionException after an optional trace.
        if( task instanceof WFAppTask )
        {
            ApplicationTrigger trigger = ((WFAppTask)task).getTrigger();
            if( trigger instanceof ContactApplicationTrigger )
            {
                c = ((ContactApplicationTrigger)trigger).getContact();
                // A null contact also fails this instanceof test, so it is rejected with the same
                // message.
                if( !(c instanceof HttpContact) )
                {
                    String str = "Task:" + task.getID() + " " + STEP_NAME + ": contact is not an HttpContact.";
                    if( getTracingLog().isEnabled( 7 ) )
                        getTracingLog().trace( str );
                    throw new WFExecutionException( str );
                }
            }
            else
            {
                if( getTracingLog().isEnabled( 7 ) )
                    getTracingLog().trace( "Task:" + task.getID() + " " + STEP_NAME + ": HTTP Contact is invalid" );
                throw new WFExecutionException( "Task:" + task.getID() + " " + STEP_NAME + ": HTTP Contact is invalid" );
            }

            // The channel is looked up by class. A contact without one ends the step with
            // ChannelUnsupportedException instead of WFExecutionException.
            HttpControlChannel hcc = (HttpControlChannel)c.getChannel( HttpControlChannel.class );

            if( hcc == null )
                throw new ChannelUnsupportedException( "no http control channel" );
            hcc.accept( 5000L );

            // The whole document is built in memory first, so that send receives it as a single
            // reader.
            CharArrayWriter cw = new CharArrayWriter();
            PrintWriter pw = new PrintWriter( cw );
            pw.println( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
            pw.println( "<ExecutionState>" );
            pw.println( "    <OutputContext>" );
            Enumeration names = outputParams.elements();
            while( names.hasMoreElements() )
            {
                String name = (String)names.nextElement();
                // Values are read by name at run time. A null value is written as the literal text
                // null. For example, a variable count holding Integer 3 yields <count>3</count>.
                Object value = ctx.getValue( name );
                String strValue = (value != null) ? value.toString() : "null";
                // Only the value goes through escapeXml. The variable name becomes the tag exactly
                // as it stands.
                pw.println( "        <" + name + ">" + escapeXml( strValue ) + "</" + name + ">" );
            }
            pw.println( "    </OutputContext>" );
            pw.println( "</ExecutionState>" );
            // The content type passed with the document is text/plain.
            hcc.send( "text/plain", new CharArrayReader( cw.toCharArray() ) );
        }
        else
        {
            if( getTracingLog().isEnabled( 7 ) )
                getTracingLog().trace( "Task:" + task.getID() + " " + STEP_NAME + ": Task is not a WFAppTask" );
            throw new WFExecutionException( "Task:" + task.getID() + " " + STEP_NAME + ": Task is not a WFAppTask" );
        }

        // Every path that does not throw returns 0, which selects the single output point set in
        // the constructor.
        return nReturn;
    }

    // Escapes XML markup characters in element text
    private static String escapeXml( String s )
    {
        // Replaces only <, > and &. Example: "a<b&c" becomes "a&lt;b&amp;c".
        StringBuffer sb = new StringBuffer( s.length() );
        // The buffer starts at the input length and grows as each escape adds characters. An empty
        // string returns an empty string.
        for( int i = 0; i < s.length(); i++ )
        {
            char ch = s.charAt( i );
            switch( ch )
            {
            case '<': sb.append( "&lt;" ); break;
            case '>': sb.append( "&gt;" ); break;
            case '&': sb.append( "&amp;" ); break;
            default: sb.append( ch );
            }
        }
        return sb.toString();
    }

    public String getDescription()
    {
        return STEP_NAME;
    }


    /**
     * Every undefined name adds its own error, so a list with two unknown names yields two compile
     * errors.
     */
    public void compile( CompilationReport cr )
    {
        WFContextDefinition context = container.getContextDefinition();

        // Validate the parameters
        Enumeration params = outputParams.elements();
        while( params.hasMoreElements() )
        {
            String param = (String)params.nextElement();
            if( context.indexOf( param ) < 0 )
                cr.addCompileError( "Parameter " + param + " not defined", 1 );
        }
    }

    // handle persistence

    private void readObject( ObjectInputStream in )
       throws IOException, ClassNotFoundException
    {
        long objectVersion = in.readLong();

        // Only version 1 restores outputParams. Any other value is passed to
        // readObjectIncompatibleVersion, which reads nothing further.
        if( objectVersion == getVersionID() )
           readObjectCurrentVersion( in );
        else
           readObjectIncompatibleVersion( objectVersion, in );
    }

    private void writeObject( ObjectOutputStream out )
       throws IOException
    {
        // The version long is written before the vector, and readObject expects them in that same
        // order.
        out.writeLong( getVersionID() );
        writeObjectCurrentVersion( out );
    }

    /**
     * Raise this value together with readObjectCurrentVersion whenever the fields written here
     * change.
     */
    private static final long CURRENT_VERSION = 1;

    private long getVersionID()
    {
        return CURRENT_VERSION;
    }

    private void readObjectCurrentVersion( ObjectInputStream stream )
       throws IOException, ClassNotFoundException
    {
        outputParams = (Vector)stream.readObject();
    }

    private void writeObjectCurrentVersion( ObjectOutputStream stream )
       throws IOException
    {
        stream.writeObject( outputParams );
    }

    private void readObjectIncompatibleVersion( long versionID, ObjectInputStream stream )
       throws IOException, ClassNotFoundException
    {
        // There are no earlier layouts to handle, so every version except the current one falls to
        // the empty default.
        switch( (int)versionID )
        {
        default:
        }
    }

    /**
     * The UID is fixed, so compatibility across changes to this class is decided by the
     * CURRENT_VERSION check instead.
     */
    private static final long serialVersionUID = 7928073068968977212L;
}
