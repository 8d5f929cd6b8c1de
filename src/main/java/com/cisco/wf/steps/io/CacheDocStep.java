package com.cisco.wf.steps.io;

import com.cisco.doc.Document;
import com.cisco.doc.DocumentException;
import com.cisco.doc.DocumentIOException;
import com.cisco.doc.DocumentNotFoundException;
import com.cisco.doc.EmptyDocument;
import com.cisco.doc.TextDocument;
import com.cisco.doc.util.CachedDocument;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 *  File: CacheDocStep.java
 *
 *  Description:	
 *      This step take a document and replaces it in memory with
 *      a CachedDocument version of that document. The buffer size
 *      of the CachedDocument is not fixed, but rather is determined
 *      by an expression that is evaluated by this step.
 */

public class CacheDocStep extends CoreIoStep
{
	/**
	 * Serial ID
	 */
	static final long serialVersionUID = 5768539793589113281L;

	/**
	 * sizeValidator - validates passed in expression as an Integer type.
	 */
	private static ExpressionValidator sizeValidator = null;

	/**
	 * docVarValidator - validates passed in expression as Document compatible (can read/write also).
	 */
	private static ExpressionValidator docVarValidator = null;

	/**
	 * Created on first use and shared by every CacheDocStep.
	 */
	private static ExpressionVetoer sizeVetoer = null;

	static ExpressionVetoer getSizeVetoer()
	{
		if (sizeVetoer == null)
		{
			// Limits the buffer size to integers from 0 to Integer.MAX_VALUE kilobytes.
			sizeVetoer = new IntegerExpressionVetoer(0, Integer.MAX_VALUE, true);
		}

		return sizeVetoer;
	}

	/**
	 * getSizeValidator returns a reference to an ExpressionValidator object.
	 */
	static ExpressionValidator getSizeValidator()
	{
		if (sizeValidator == null)
		{
			sizeValidator = new ExpressionValidator(Integer.class, false, true);
		}

		return sizeValidator;
	}

	/**
	 * getDocVarValidator returns a reference to an ExpressionValidator object.
	 */
	static ExpressionValidator getDocVarValidator()
	{
		if (docVarValidator == null)
		{
			// The expression has to be modifiable, because execute assigns the cached document
			// back through getResult() as a Modifiable.
			docVarValidator = new ModifiableExpressionValidator(Document.class);
		}

		return docVarValidator;
	}

	/**
	 * This is the bean display name and the prefix of the compile error messages.
	 */
	static final String STEP_NAME = "Cache Document";
	static final String SUBFACILITYNAME = "STEPS_DOCUMENT";


	/**
	 * These are the variables used to hold the values from the bean GUI
	 * These are the data elements we're setting in the Step
	 */
	private TextExpression documentVariable = new TextExpression("");
	private TextExpression bufferSizeExpr = new TextExpression("");


	/*
	 * 	Constructor
	 */
	public CacheDocStep() 
	{
		// Set default values for the number of input and output points
		setNumberOfOutputPoints(1);
		
		// The vetoer is attached only here and in the version 1 and 2 reads. setBufferSizeExpr and
		// readObjectCurrentVersion do not add it.
		bufferSizeExpr.addVetoer(CacheDocStep.getSizeVetoer());
	}


	/**
	 * Get the primary document variable to use.
	 * This is the dot variable (.) that is read. So this can in general
	 * be any compatible document on the context. Compatible documents are:
	 * The object MUST be assignable to Object and implement Document interface.
	 * @return The documentVariable value
	 */
	public TextExpression getDocumentVariable()
	{
		return documentVariable;
	}

	/*
	 * Set the primary document variable dot (.) to use.
	 * @param expr The new documentVariable value
	 */
	public void setDocumentVariable(TextExpression expr)
	{
	    this.documentVariable = expr;
	}
	
	/*
	 * Set the primary document variable dot variable (.) to use.
	 * @param documentName The new documentName value
	 */
	public void setDocument(String documentName)
	{
	    // A null name becomes an empty expression, so getDescription's isEmpty check falls back to
	    // the default text.
	    if (documentName != null)
	    	this.documentVariable = new TextExpression(documentName);
	    else
	        this.documentVariable = new TextExpression("");
	}
	
	/**
	 * This is a getter to return the current value of the bufferSizeExpr field 
	 * Also used by the property panel to display the appropriate value
	 * @return The value of the bufferSizeExpr value, can be a variable name or actual value
	 */
	public TextExpression getBufferSizeExpr()
	{
		return bufferSizeExpr;
	}

	/**
	 * This is a way to set the bufferSizeExpr value
	 * Also used by the property panel to set the appropriate value
	 * @param  expression The bufferSize value, can be a variable name or actual value
	 */
	public void setBufferSizeExpr(TextExpression expression)
	{
		this.bufferSizeExpr = expression;
	}

	/**
	 * This method is used to validate the values entered when used in specification mode
	 * this is different from preprocess() in that here we don't have access to Runtime values.
	 * The report parameter receives any errors we find
	 * @param report class level error reporting object
	 */
	public void compile(CompilationReport report)
	{
		// The two fields are parsed in separate try blocks, so one compile run reports both
		// errors.
		WFContextDefinition context = container.getContextDefinition();		 
		ExpressionContext exprContext = new WFExpressionContext(context);
		
		try { 
			documentVariable.parse(exprContext, getDocVarValidator());
		}
		catch (ExpressionException ee) { 
			report.addCompileError(STEP_NAME + ": Invalid document: " + 
									documentVariable, ee, 1); 
		}
 
		try {
			bufferSizeExpr.parse(exprContext, getSizeValidator());
		}
		catch (ExpressionException ee) {
			report.addCompileError(STEP_NAME + ": Invalid size: " + 
									bufferSizeExpr, ee, 1); 
		}

	}

	/**
	 * Validate the values entered before execution of the flow.
	 * This insures that all dynamic bindings (ie, private data) are setup correctly.
	 */
	public void preprocess() throws WFPreprocessException
	{
		// Registered before anything else, so getTracingLog has a facility when execute runs.
		registerTracingService(SUBFACILITYNAME);
		
		WFContextDefinition context = container.getContextDefinition();		 
		ExpressionContext exprContext = new WFExpressionContext(context);
		
		try {
			// Resolving all runtime expressions
			documentVariable.preprocess(exprContext, getDocVarValidator());
			// If the document expression fails, the size expression is not preprocessed. Either
			// failure is rethrown as a WFPreprocessException.
			bufferSizeExpr.preprocess(exprContext, getSizeValidator());
		} catch(Exception e) {
			throw new WFPreprocessException(e.getMessage(), e);
		}		
	}

	/**
	 * Replace the document with a CachedDocument version.
	 */
	public int execute(WFWorkflowTask task) throws WFExecutionException
	{
		WFContext context = task.getContext();
		ExpressionContext exprContext = new WFExpressionContext(context);

		if (getTracingLog().isEnabled(7))
			getTracingLog().trace("Task: " + task.getID() + " Execution of " + STEP_NAME + " Step started.");
		
		try {
			// Resolve runtime references	
			Document doc = (Document) documentVariable.evaluate(exprContext);
			// A null document leaves the variable untouched, and the task continues on output 0.
			if (doc == null)
			{
				getTracingLog().trace("Task: " + task.getID() + " The document to cache is null.");
				return 0;
			}
			
			// See if we need to cache based on reference type
			if (doc instanceof CachedDocument || 
				doc instanceof TextDocument ||
				doc instanceof EmptyDocument)
			{
				// Documents of these types are left as they are, and the variable is not
				// reassigned.
				getTracingLog().trace("Task: " + task.getID() + " The document to cache is already in memory.");
				return 0;
			}
			
			// Obtain the buffer size in kilobytes for the document.
            Number bufSize = (Number) bufferSizeExpr.evaluate(exprContext);
            // This is kilobytes; the product below gives bytes, so 64 becomes 65536. Above 2097151
            // the int product overflows: 2097152 gives -2147483648. A null result throws
            // NullPointerException, which is reported as a DocumentException.
            int kbytes = bufSize.intValue();
            
            // Create new buffered document.
            CachedDocument cacheDoc = new CachedDocument(doc, kbytes*1024);
            
            // Store the new buffered document.
            ((Modifiable)documentVariable.getResult()).assign(cacheDoc, exprContext);
            
            // Continue with the workflow
            return 0;
		}
		catch (FileNotFoundException e) { 
			// This catch must stay ahead of the IOException catch, because FileNotFoundException
			// is a subclass and the compiler rejects it otherwise.
			getTracingLog().trace(" Task: " + task.getID() + " FNF exception from caching document: " + e.getMessage());
			throw new DocumentNotFoundException ("Task: " + task.getID() + " I/O exception from caching document.", e);
		}	
		catch (IOException e) { 
			getTracingLog().trace(" Task: " + task.getID() + " I/O exception from caching document: " + e.getMessage());
			throw new DocumentIOException ("Task: " + task.getID() + " I/O exception from caching document.", e);
		}	
		catch (WFExecutionException e) { 
			// The exception is rethrown unchanged, so the generic catch below does not wrap it a
			// second time.
			getTracingLog().trace(" Task: " + task.getID() + " General exception from caching document: " + e.getMessage());
			throw e;
		}	
		catch (Exception e) { 
			getTracingLog().trace(" Task: " + task.getID() + " General exception from caching document: " + e.getMessage());
			throw new DocumentException ("Task: " + task.getID() + " General exception from caching document.", e);
		}
	}

	/**
	 * returns a nicely formatted description of the current step
	 * @return description a String describing this step
	 */
	public String getDescription()
	{
		if(documentVariable.isEmpty())
			return super.getDescription();

		try { 
			// Before a successful parse, getResult may be unset or not a Number. Any exception
			// here falls back to the full form. Size 0 gives "doc = Cache Document (doc)", and
			// size 64 gives "doc = Cache Document (doc, 64 KB)".
			if (bufferSizeExpr.getResult() instanceof Number &&
				((Number)(bufferSizeExpr.getResult())).intValue() == 0) 
			{
				return documentVariable + " = " + STEP_NAME + " (" 
						+ documentVariable + ")";		 
			}
		}
		catch (Exception e) {}
	
		return documentVariable + " = " + STEP_NAME + " (" + documentVariable + ", " + bufferSizeExpr + " KB)";
	}

	
	//////////////////////////////////////////////////////
	// Private (Custom) Class Serialization Mechanism
	//////////////////////////////////////////////////////
	/**
	 * This is the first part of the read/write process.
	 * We over-ride the default to allow better control.
	 * This enables us to perform version checking, which is needed since
	 * we use a custom serializer/deserializer mechanism. We want to
	 * make sure that the field variables/data types are compatible.
	 * @param in The ObjectInputStream used for serialization
	 * @exception IOException Thrown if there is a problem
	 */	
	private void readObject(java.io.ObjectInputStream in)
	throws IOException, ClassNotFoundException 
	{ 
		// The version long always comes first and selects which field layout follows.
		long objectVersion = in.readLong();
		
		if (objectVersion == getVersionID())
			readObjectCurrentVersion(in);
		else
			readObjectIncompatibleVersion(objectVersion, in);
	}
	
	private void writeObject(java.io.ObjectOutputStream out) 
	throws IOException 
	{
		// There is no defaultWriteObject. The stream holds the version, then bufferSizeExpr, then
		// documentVariable, and readObjectCurrentVersion must read them in that order.
		out.writeLong(getVersionID());
		writeObjectCurrentVersion(out);
	}
	
	/**
	 * This method returns the version that identifies the serialized data format of this class.
	 * Important: This value must be increased in a subsequent release if the serialized data 
	 * format changes. The developer is responsible for handling compatibility from a prior
	 * version to the new version.
	 * @return currentVersion - the current version of this WFStep.
	 */
	private long getVersionID()
	{
		// IMPORTANT: Base version must always be one greater than the most recently
		// used version. Therefore if an incompatible change occurs, increment this
		// value to the next unused integer value. As an example, most recent version
		// is 5, change base version to 6. Continue to increment base version as needed.
		final long CURRENT_VERSION = 3;
		// Version 3 holds two TextExpressions. Version 2 holds a size TextExpression then a
		// document name String. Version 1 holds a size String then a document name String.
		return CURRENT_VERSION;
	}
	
	/**
	 *	This contains the object serialization mechanism for the base step class.
	 */
	private void readObjectCurrentVersion(java.io.ObjectInputStream stream) 
	throws java.io.IOException, ClassNotFoundException 
	{
        // The order must match writeObjectCurrentVersion. No vetoer is added here.
        bufferSizeExpr = (TextExpression)stream.readObject();
		documentVariable = (TextExpression)stream.readObject();		
	}

    /**
     * This private method is used to read deprecated versions of this object.
     * Note: The readObjectCurrentVersion method does not invoke this method.
     * Unknown versions are ignored.
     * @param versionID -The version of the serialized data.
     * @param in - the object input stream from which to read.
     * @deprecated
     */
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        // Any version other than 1, 2 or the current one reads no fields.
        switch((int)versionID)
        {
            case 1: readObjectVersionOne(in);
                break;
            case 2: readObjectVersionTwo(in);
                break;
            default: break;
        }
    }

    /*
     * This is a deprecated method.
     * Serialization is backwards compatible only to version 1 of this step.
     * Note: These methods need to be manually updated from version to version 
     * to reflect the new instance data.
     * @param stream - The object input stream.
     * @throws IOException - Thrown if there is a problem.
     * @deprecated
     * @see #readObjectIncompatibleVersion
     * @see #readObjectCurrentVersion
     */
    private void readObjectVersionTwo(java.io.ObjectInputStream stream) 
    throws IOException, ClassNotFoundException 
    {
        // Read out the base variables - note the order here and what it represents...
        bufferSizeExpr = (TextExpression)stream.readObject();
		bufferSizeExpr.addVetoer(CacheDocStep.getSizeVetoer());  		
        // Older formats stored the document as a plain name; setDocument turns null into an empty
        // expression.
        setDocument((String)stream.readObject());
    }

    /*
     * This is a deprecated method.
     * Serialization is backwards compatible only to version 1 of this step.
     * Note: These methods need to be manually updated from version to version 
     * to reflect the new instance data.
     * @param stream - The object input stream.
     * @throws IOException - Thrown if there is a problem.
     * @deprecated
     * @see #readObjectIncompatibleVersion
     * @see #readObjectCurrentVersion
     */
    private void readObjectVersionOne(java.io.ObjectInputStream stream) 
    throws IOException, ClassNotFoundException 
    {
        // Read out the base variables - note the order here and what it represents...
        String bufferSize = (String)stream.readObject();
        setDocument((String)stream.readObject());
        if (bufferSize != null)
        	bufferSizeExpr = new TextExpression(bufferSize);
        else
        	bufferSizeExpr = new TextExpression("");
		// This adds the same vetoer as the constructor, because the expression is rebuilt from a
		// String.
		bufferSizeExpr.addVetoer(CacheDocStep.getSizeVetoer());
    }  
    
    private void writeObjectCurrentVersion(java.io.ObjectOutputStream stream) 
    throws IOException {
        stream.writeObject(bufferSizeExpr);
		stream.writeObject(documentVariable);		   
    }
	
}
