/*
 * A workflow step that sends an HTTP contact's request to a URI path through the contact's
 * HttpControlChannel include call, together with a map of evaluated key/value parameters. The
 * designer edits a path expression and two parallel arrays of key and value expressions. compile
 * reports problems without stopping. preprocess resolves the contact variable, prepares every
 * expression, and throws if the arrays differ in length. execute evaluates everything for each
 * task. The contact comes from a named context variable or, for the name "--Triggering Contact--",
 * from the task's ContactApplicationTrigger; serialization writes a version number first so older
 * streams can still be read.
 */
package com.cisco.wf.steps.http;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.http.HttpContact;
import com.cisco.http.HttpControlChannel;
import com.cisco.text.StringFormat;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class HttpInclude extends BaseStep
{
	private static final long serialVersionUID = 2342343423403376274L;
	static final String STEP_NAME = "Http Include";
	static final String SUBFACILITYNAME = "STEPS_HTTP";
	/**
	 * The three validator accessors delegate to ApplyJSP, so this step and HttpIncludeCustomizer
	 * apply the same URI, key and value rules as that step.
	 */
	static ExpressionValidator getURIValidator()
	{
		return ApplyJSP.getURIValidator();
	}
	
	static ExpressionValidator getParmValValidator()
	{
		return ApplyJSP.getParmValValidator();
	}

	static ExpressionValidator getParmKeyValidator()
	{
		return ApplyJSP.getParmKeyValidator();
	}
	public HttpInclude()
	{
		// The step has one output point, and execute returns 0 to take it.
		setNumberOfOutputPoints( 1 );
	}
	/**
	 * The path starts empty, and while it stays empty getDescription falls back to the base
	 * description.
	 */
	TextExpression				pathExpression	= new TextExpression( "" );
	public TextExpression getPathExpression()
	{
		return pathExpression;
	}
	public void setPathExpression( TextExpression expression )
	{
		pathExpression = expression;
	}
	/**
	 * Rebuilds both arrays from a Vector of ApplyJSP.ParamEntry, filling slot i of each array from
	 * entry i, so the two arrays end up the same length. A null Vector gives two empty arrays, and
	 * a null keyword or variable becomes an empty expression. readObjectVersionOne uses this to
	 * convert version 1 streams.
	 */
	public void setParams( Vector params )
	{
		if ( params == null )
		{
			parmKeys = new TextExpression[ 0 ];
			parmVals = new TextExpression[ 0 ];
		}
		else
		{
			parmKeys = new TextExpression[ params.size() ];
			parmVals = new TextExpression[ params.size() ];
			for ( int i = 0; i < params.size(); i++ )
			{
				ApplyJSP.ParamEntry p = ( ApplyJSP.ParamEntry ) params.elementAt( i );
				if ( p.keyword != null )
				{
					// Keywords pass through StringFormat.encode before being wrapped in an
					// expression, while variables are wrapped as given.
					parmKeys[ i ] = new TextExpression( StringFormat.encode( p.keyword ) );
				}
				else
				{
					parmKeys[ i ] = new TextExpression( "" );
				}
				if ( p.variable != null )
				{
					parmVals[ i ] = new TextExpression( p.variable );
				}
				else
				{
					parmVals[ i ] = new TextExpression( "" );
				}
			}
		}
	}

	/**
	 * parmKeys[i] pairs with parmVals[i]. The setters replace the two arrays independently, so
	 * their lengths can differ; compile reports this and preprocess rejects it.
	 */
	TextExpression[]			parmKeys = new TextExpression[ 0 ], parmVals = new TextExpression[ 0 ];

	public TextExpression[] getParmKeys()
	{
		return parmKeys;
	}

	public void setParmKeys( TextExpression[] keys )
	{
		parmKeys = keys;
	}

	public TextExpression[] getParmVals()
	{
		return parmVals;
	}

	public void setParmVals( TextExpression[] vals )
	{
		parmVals = vals;
	}

	public String getDescription()
	{
		if ( pathExpression.isEmpty() )
		{
			return super.getDescription();
		}
		return STEP_NAME + " (" + contactVarName + ", " + pathExpression + ")";
	}

	/**
	 * Collects every problem into the report instead of stopping at the first. It checks for an
	 * undefined contact variable (the triggering-contact name is exempt), an unparsable path,
	 * mismatched array lengths, and each key or value that fails its ApplyJSP validator.
	 */
	public void compile( CompilationReport report )
	{
		WFContextDefinition context = this.container.getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext( context );
		if ( !contactVarName.equals( "--Triggering Contact--" ) && !context.contains( contactVarName ) )
		{
			report.addCompileError( STEP_NAME + ": Variable '" + contactVarName + "' is not defined",
					1 );
		}
		try
		{
			this.pathExpression.parse( exprContext, ApplyJSP.getURIValidator() );
		}
		catch ( ExpressionException ee )
		{
			report.addCompileError( STEP_NAME + ": " + "Invalid URI Path: " + this.pathExpression,
					ee,
					1 );
		}
		// The check only reports. The loop below runs over parmKeys.length and parses a value
		// only where one exists.
		if ( this.parmKeys.length != this.parmVals.length )
		{
			report.addCompileError( STEP_NAME + ": Number of parameter keys and values mismatch",
					1 );
		}
		for ( int i = 0; i < this.parmKeys.length; i++ )
		{
			try
			{
				this.parmKeys[ i ].parse( exprContext, ApplyJSP.getParmKeyValidator() );
			}
			catch ( ExpressionException e )
			{
				report.addCompileError( STEP_NAME + ": " + "Invalid parameter key: " + this.parmKeys[ i ],
						e,
						1 );
			}
			if ( i >= this.parmVals.length )
			{
				continue;
			}
			try
			{
				this.parmVals[ i ].parse( exprContext, ApplyJSP.getParmValValidator() );
			}
			catch ( ExpressionException e )
			{
				report.addCompileError( STEP_NAME + ": " + "Invalid parameter value: " + this.parmVals[ i ],
						e,
						1 );
			}
		}
	}

	/**
	 * Sets contactVarIndex to the value preprocessPublic returns for the named variable, or to -1
	 * for the triggering-contact name; execute uses this to choose where the contact comes from.
	 * Unlike compile, a length mismatch is fatal here, which also keeps the loop from indexing
	 * past the end of parmVals. Any failure while preparing expressions is rethrown as
	 * WFPreprocessException with the same message.
	 */
	public void preprocess() throws WFPreprocessException
	{
		registerTracingService( "STEPS_HTTP" );
		
		WFContextDefinition ctx = this.container.getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext( ctx );
		new WFExpressionContext( ctx, null );
		if ( !contactVarName.equals( "--Triggering Contact--" ) )
		{
			this.contactVarIndex = preprocessPublic( contactVarName );
		}
		else
		{
			this.contactVarIndex = -1;
		}
		if ( this.parmKeys.length != this.parmVals.length )
		{
			throw new WFPreprocessException( "Number of parameter keys and values mismatch" );
		}
		try
		{
			pathExpression.preprocess( exprContext, ApplyJSP.getURIValidator() );
			for ( int i = 0; i < parmKeys.length; i++ )
			{
				parmKeys[ i ].preprocess( exprContext, ApplyJSP.getParmKeyValidator() );
				parmVals[ i ].preprocess( exprContext, ApplyJSP.getParmValValidator() );
			}
		}
		catch ( Exception e )
		{
			throw new WFPreprocessException( e.getMessage(), e );
		}
	}

	/**
	 * Resolves the contact, requires an HttpContact with an HttpControlChannel, evaluates all
	 * parameters and then the path, and calls include. Every failure throws, so the only value
	 * returned is 0.
	 */
	public int execute( WFWorkflowTask task ) throws WFExecutionException
	{
		WFContext ctx = task.getContext();
		ExpressionContext exprContext = new WFExpressionContext( ctx );
		Contact contact = null;
		// Either an index of -1 from preprocess or the triggering-contact name sends control to
		// the trigger branch.
		if ( contactVarIndex != -1 && !contactVarName.equals( "--Triggering Contact--" ) )
		{
			Object obj = ctx.getValue( contactVarIndex );
			if ( obj == null )
			{
				String msg = "Task:" + task.getID() + " HTTPInclude: Contact object is NULL";
				if ( getTracingLog().isEnabled( 7 ) )
				{
					getTracingLog().trace( msg );
				}
				throw new WFExecutionException( msg );
			}
			if ( obj instanceof Contact )
			{
				contact = ( Contact ) obj;
			}
			else
			{
				String msg = "Task: " + task.getID() + " HTTPInclude: " + contactVarName
						+ ", is not an instance of Contact.";
				if ( getTracingLog().isEnabled( 7 ) )
				{
					getTracingLog().trace( msg );
				}
				throw new WFExecutionException( msg );
			}
		}
		else
		{
			// Without a named variable, the contact must come from a WFAppTask whose trigger is a
			// ContactApplicationTrigger.
			if ( ! ( task instanceof WFAppTask ) )
			{
				if ( getTracingLog().isEnabled( 7 ) )
				{
					getTracingLog().trace( "Task:" + task.getID() + " "
							+ STEP_NAME + ": Task is not a WFAppTask" );
				}
				throw new WFExecutionException( "Task:" + task.getID() + " "
						+ STEP_NAME + ": Task is not a WFAppTask" );
			}
			ApplicationTrigger appTrigger = ( (WFAppTask) task ).getTrigger();
			if ( ! ( appTrigger instanceof ContactApplicationTrigger ) )
			{
				if ( getTracingLog().isEnabled( 7 ) )
				{
					getTracingLog().trace( "Task:" + task.getID() + " "
							+ STEP_NAME + ": " + "HTTP Contact is invalid" );
				}
				throw new WFExecutionException( "Task:" + task.getID() + " "
						+ STEP_NAME + ": " + "HTTP Contact is invalid" );
			}
			contact = ( (ContactApplicationTrigger) appTrigger ).getContact();
		}
		// instanceof is false for null, so a trigger that carries no contact also fails here.
		if ( ! ( contact instanceof HttpContact ) )
		{
			String msg = "Task:" + task.getID() + " "
					+ STEP_NAME + ": contact is not an HttpContact.";
			if ( getTracingLog().isEnabled( 7 ) )
			{
				getTracingLog().trace( msg );
			}
			throw new WFExecutionException( msg );
		}
		HttpControlChannel channel = (HttpControlChannel) contact.getChannel( HttpControlChannel.class );
		if ( channel == null )
		{
			throw new ChannelUnsupportedException( "no http control channel" );
		}
		// Hashtable accepts no null key or value, hence the explicit checks below. A key given twice keeps
		// the value evaluated last.
		Hashtable out_params = new Hashtable();
		for ( int i = 0; i < parmKeys.length; i++ )
		{
			// A key must evaluate to a String, while a value may be any non-null object.
			String key = ( String ) parmKeys[ i ].evaluate( exprContext );
			if ( key == null )
			{
				throw new WFExecutionException( "invalid null parameter key" );
			}
			Object val = parmVals[ i ].evaluate( exprContext );
			if ( val == null )
			{
				throw new WFExecutionException( "invalid null parameter value" );
			}
			out_params.put( key, val );
		}
		// The path is evaluated after the parameters, so a bad parameter is reported before a bad
		// path.
		String obj = (String) pathExpression.evaluate( exprContext );
		if ( obj == null )
		{
			if ( getTracingLog().isEnabled( 7 ) )
			{
				getTracingLog().trace( "Task: " + task.getID() + ", " + STEP_NAME + ": URI path is invalid" );
			}
			throw new WFExecutionException( "Task: " + task.getID() + ", " + STEP_NAME + ": URI path is invalid" );
		}
		channel.include( obj, out_params );
		return 0;
	}

	/**
	 * The stream holds an int version followed by the fields. Version 2 holds the path, the key
	 * array and the value array; version 1 holds the path and a Vector of ParamEntry; any other
	 * number fails with IOException.
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		int objectVersion = in.readInt();

		if ( objectVersion == getVersionID() )
		{
			readObjectCurrentVersion( in );
		}
		else
		{
			readObjectIncompatibleVersion( objectVersion, in );
		}
	}
	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		out.writeInt( getVersionID() );
		writeObjectCurrentVersion( out );
	}

	/**
	 * writeObject writes this number and readObject compares against it; a stream with any other
	 * number goes to readObjectIncompatibleVersion.
	 */
	private int getVersionID()
	{
		return 2;
	}

	private void readObjectCurrentVersion( ObjectInputStream stream ) throws IOException, ClassNotFoundException
	{
		this.pathExpression = (TextExpression) stream.readObject();
		this.parmKeys = (TextExpression[]) stream.readObject();
		this.parmVals = (TextExpression[]) stream.readObject();
	}

	private void readObjectVersionOne( ObjectInputStream stream ) throws IOException, ClassNotFoundException
	{
		this.pathExpression = (TextExpression) stream.readObject();
		setParams( (Vector) stream.readObject() );
	}

	/**
	 * The write order must match readObjectCurrentVersion: path, then keys, then values.
	 */
	private void writeObjectCurrentVersion( ObjectOutputStream stream ) throws IOException
	{
		stream.writeObject( this.pathExpression );
		stream.writeObject( this.parmKeys );
		stream.writeObject( this.parmVals );
	}
	private void readObjectIncompatibleVersion( int versionID, ObjectInputStream stream ) throws IOException,
			ClassNotFoundException
	{
		switch( versionID )
		{
		case 1:
			readObjectVersionOne( stream );
			break;
		default:
			throw new IOException( "unsupported version format: " + versionID );
		}
	}
}
