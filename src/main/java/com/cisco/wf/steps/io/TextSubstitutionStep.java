package com.cisco.wf.steps.io;

import com.cisco.app.ApplicationContext;
import com.cisco.doc.AbstractDocument;
import com.cisco.doc.AbstractLocalizableDocument;
import com.cisco.doc.Document;
import com.cisco.doc.DocumentException;
import com.cisco.doc.FileDocument;
import com.cisco.doc.Localizable;
import com.cisco.expression.ConstantExpressionValidator;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.StringLengthExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.services.alarm.ParameterList;
import com.cisco.text.StringFormat;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Vector;

/**
 * Text substitution Step. Replaces keywords (defined as <code>%&lt;keyword&gt;%</code>)
 * within a document with a given substitution value.
 * <p>
 * Parameters defining:
 * <table>
 * <tr>
 *   <td><code>templateDocument</code></td>
 *   <td>Document contating document for keywords substitution</td>
 * </tr>
 * <tr>
 *   <td><code>resultDocument</code></td>
 *   <td>Result document reference</td>
 * </tr>
 * <tr>
 *   <td><code>keywordNames</code></td>
 *   <td>Keyword names for keywords substitution</td>
 * </tr>
 * <tr>
 *   <td><code>keywordVals</code></td>
 *   <td>Keyword values for keywords substitution</td>
 * </tr>
 * </table>
 *
 */
public class TextSubstitutionStep extends CoreIoStep
{
    static final String     STEP_NAME      = "Keyword Transform Document";
    final static String     SUBFACILITYNAME = "STEPS_DOCUMENT";

    private static final String SHORT_DATE_TYPENAME = "Short Date";
    private static final String MEDIUM_DATE_TYPENAME = "Medium Date";
    private static final String LONG_DATE_TYPENAME = "Long Date";
    private static final String FULL_DATE_TYPENAME = "Full Date";
    private static final String SHORT_TIME_TYPENAME = "Short Time";
    private static final String MEDIUM_TIME_TYPENAME = "Medium Time";
    private static final String LONG_TIME_TYPENAME = "Long Time";
    private static final String FULL_TIME_TYPENAME = "Full Time";

    /** Keyword tag delimiter character. */
    public static final int TAG_DELIMITER = '%';

    /**
     * Each validator is created lazily the first time it is requested and then shared by all
     * instances.
     */
    private static ExpressionValidator keywordNameValidator = null;
    private static ExpressionValidator keywordValValidator = null;
    private static ExpressionValidator docValidator = null;
    private static ExpressionValidator docVarValidator = null;

    private static ExpressionVetoer emptyStringVetoer = null;

    static ExpressionVetoer getEmptyStringVetoer() 
    {
        if (emptyStringVetoer == null) {
            emptyStringVetoer = new StringLengthExpressionVetoer(1, Integer.MAX_VALUE);
        }
        return emptyStringVetoer;
    }

    static ExpressionValidator getKeywordNameValidator()
    {
        if (keywordNameValidator == null) {
            keywordNameValidator = new ConstantExpressionValidator(String.class);
        }
        return keywordNameValidator;
    }

    static ExpressionValidator getKeywordValValidator()
    {
        if (keywordValValidator == null) {
            keywordValValidator = new ExpressionValidator(new ExpressionEncoder(String.class), true);
        }
        return keywordValValidator;
    }
    
    static ExpressionValidator getDocValidator()
    {
        if (docValidator == null) {
            // The template only has to evaluate to a Document. The result, by contrast, uses the
            // modifiable validator below because execute assigns into it.
            docValidator = new ExpressionValidator(Document.class, false, false);
        }
        return docValidator;
    }

    static ExpressionValidator getDocVarValidator()
    {
        if (docVarValidator == null) {
            docVarValidator = new ModifiableExpressionValidator(Document.class);
        }
        return docVarValidator;
    }

    private TextExpression     templateDocument = new TextExpression(""); /* reference to the text document to perform text substitution on */
    private TextExpression     resultDocument   = new TextExpression(""); /* reference to the (resulting) document in which we will 
                                                                             place result of text replace operation. */
    private TextExpression[]   keywordNames             = new TextExpression[0];
    private TextExpression[]   keywordVals              = new TextExpression[0];
    private Vector         textSubMapList       = new Vector();

    private static final long serialVersionUID = 4231163436168681512L;
    /**
     * Raise this value whenever writeObjectCurrentVersion changes, and add a case for the old
     * value in readObjectIncompatibleVersion.
     */
    private static final long CURRENT_VERSION = 3;

    /**
     * This field is transient and is set only in preprocess.
     */
    private transient WFTracingLog tLog = null;

    /** 
     * Constructs step of type.
     * Creates the step with a single output point.
     */
    public TextSubstitutionStep()
    {
        super();
        setNumberOfOutputPoints(1);
    }


    /** 
     * <p>Sets ordinal template document the keywords are looked up for and substitutes with their values
     * Is not going to be modified by requestor.
     *
     * @param templateDocument name to be substituted.
     * @see #getTemplateDocument()
     * @see #setResultDocument(java.lang.String)
     * @see com.cisco.doc.Document
     */
    public void setTemplateDocument(String templateDocument) 
    {
        // A null name becomes an empty expression, so the field is never null after this call.
        if (templateDocument != null) {
            this.templateDocument = new TextExpression(templateDocument);
        } else {
            this.templateDocument = new TextExpression("");
        }
    }

    /**
     * No null check is made here, unlike the String overload.
     */
    public void setTemplateDocument(TextExpression templateDocument) 
    {
        this.templateDocument = templateDocument;
    }

    /** 
     * Returns ordinal template document from which keywords are substituted.
     *
     * @return <code>TextExpression</code> The document the keywords substituted.
     * @see #setTemplateDocument(java.lang.String)
     */
    public TextExpression getTemplateDocument() 
    {
        return templateDocument;
    }



    /** 
     * <p>Sets the result document variable for the Step.
     *
     * @param resultDocument Result document by its name
     * @see #setTemplateDocument(java.lang.String)
     */
    public void setResultDocument(String resultDocument) 
    {
        if (resultDocument != null) {
            this.resultDocument = new TextExpression(resultDocument);
        } else {
            this.resultDocument = new TextExpression("");
        }
    }

    public void setResultDocument(TextExpression resultDocument) 
    {
        this.resultDocument = resultDocument;
    }



    /** 
     * Gets target(result) document for the operations
     *
     * @return <code>TextExpression</code> Resulting document reference.
     */
    public TextExpression getResultDocument()
    {
        return resultDocument;
    }


    /** 
     * Returns keywords names
     *
     * @return <code>TextExpression[]</code>
     */
    public TextExpression[] getKeywordNames()
    {
        return keywordNames;
    }

    /** 
     * Sets keysords names
     *
     * @param value New keywords names
     */
    public void setKeywordNames(TextExpression[] value)
    {
        this.keywordNames = value;
    }

    /** 
     * Gets keyword values
     *
     * @return <code>TextExpression[]</code> Current keyword values
     */
    public TextExpression[] getKeywordVals()
    {
        return keywordVals;
    }

    /** 
     * Sets keyword values
     *
     * @param value New keyword values
     */
    public void setKeywordVals(TextExpression[] value)
    {
        this.keywordVals = value;
    }
    
    public void setTextSubMapList(Vector textSubMapList)
    {      
      // A null list leaves both keyword arrays empty, never null.
      if (textSubMapList == null) {
            this.keywordNames = new TextExpression[0];
            this.keywordVals = new TextExpression[0];
        } else {
            this.keywordNames = new TextExpression[textSubMapList.size()];
            this.keywordVals = new TextExpression[textSubMapList.size()];
            // The list is locked while it is read. The target arrays were already sized from the
            // list before the lock was taken.
            synchronized (textSubMapList) {
                for (int i=0; i<textSubMapList.size(); i++)
                {
                    TextSubstitutionMap map = (TextSubstitutionMap)textSubMapList.get(i);
                    String localVariable    = map.getLocalVariable();
                    String encodingType     = map.getEncodingType();
                    String templateTag      = map.getTemplateTag();

                    // A null or empty local variable clears the encoding type, whatever the map
                    // holds.
                    if (localVariable == null) {
                    	localVariable = "";
                    	encodingType = null;
                    } else if (localVariable.length() == 0) {
                    	encodingType = null;
                    }
                    
                    // Only the eight date and time type names are kept; any other string, or null,
                    // sets the encoding to null.
                    if (SHORT_DATE_TYPENAME.equals(encodingType)) {
                    	encodingType = "Short Date";
                    }
                    else if (MEDIUM_DATE_TYPENAME.equals(encodingType)) {
                    	encodingType = "Medium Date";
                    }
                    else if (LONG_DATE_TYPENAME.equals(encodingType)) {
                    	encodingType = "Long Date";
                    }
                    else if (FULL_DATE_TYPENAME.equals(encodingType)) {
                    	encodingType = "Full Date";
                    }
                    else if (SHORT_TIME_TYPENAME.equals(encodingType)) {
                    	encodingType = "Short Time";
                    }
                    else if (MEDIUM_TIME_TYPENAME.equals(encodingType)) {
                    	encodingType = "Medium Time";
                    }
                    else if (LONG_TIME_TYPENAME.equals(encodingType)) {
                    	encodingType = "Long Time";
                    }
                    else if (FULL_TIME_TYPENAME.equals(encodingType)) {
                    	encodingType = "Full Time";
                    }
                    else {
                    	encodingType = null;
                    }
                    
                    TextExpression val = new TextExpression(localVariable);	
                    TextExpression name;
                    if (templateTag != null) {
                    	// The tag is passed through StringFormat.encode before it becomes the name
                    	// expression's text.
                    	name = new TextExpression(StringFormat.encode(templateTag));
                    } else {
                    	name = new TextExpression("");
                    }
                    // The vetoer requires at least one character, so a null or empty template tag
                    // gives a name that is rejected.
                    name.addVetoer(getEmptyStringVetoer());
                    val.setEncodingInfo(encodingType);
                    keywordNames[i] = name;
                    keywordVals[i] = val;
                }
            }
        }
        
    }

    /** 
     * <p>In implemented version compile() parses for presence of templateDocument
     *  document name string set and possible presense of keywords names and values
     *  expressions and their correlation.
     *
     * @param report <code>CompilationReport</code> Failure messages in case of any.
     */
    public void compile(CompilationReport report)
    {
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
        // Check the document variable passed down
        try {
            // The result is validated as a modifiable document expression because execute assigns
            // the new document into it.
            resultDocument.parse(exprContext, getDocVarValidator());
        }
        catch (ExpressionException ee) {
                report.addCompileError(STEP_NAME + ": Invalid result document variable: " + resultDocument, ee, 1);
        }
        // Check the template document passed down
        try {
            templateDocument.parse(exprContext, getDocValidator());
        }
        catch (ExpressionException ee) {
            report.addCompileError(STEP_NAME + ": Invalid keyword template: " + templateDocument, ee, 1);
        }

        // Check keywords structure
        if (keywordNames.length != keywordVals.length) {
            report.addCompileError(STEP_NAME + ": Number of keyword names and values mismatch", 1);
        }

        // Iterate through keyword names and values and validate them
        for(int i = 0; i < Math.min(keywordNames.length, keywordVals.length); i++)
        {
            try 
            {
                keywordNames[i].parse(exprContext, getKeywordNameValidator());
            }
            catch (ExpressionException e) 
            {
                report.addCompileError(STEP_NAME + ": Invalid keyword name: " + keywordNames[i], e, 1);
            }

            try 
            {
                keywordVals[i].parse(exprContextWEO, getKeywordValValidator());
                // A value that parses but is empty is still reported as a compile error.
                if (keywordVals[i].isEmpty())
                    report.addCompileError(STEP_NAME + ": Missing value for keyword: " + keywordNames[i], 5);
            }
            catch (ExpressionException e) 
            {
                report.addCompileError(STEP_NAME + ": Invalid keyword value: " + keywordVals[i], e, 1);
            }
        }
    }

    /** 
     * <p>Is called prior to execute() for every workflow template that has
     * the step incorporated hence the preprocess() should perform all required
     * preparations in final structure, as well 
     * as heavy preparations (e.g. not to put them into execute() ).
     *
     * @throws WFPreprocessException <code>WFPreprocessException</code>
     */
    public void preprocess() throws WFPreprocessException
    {
        registerTracingService(SUBFACILITYNAME);
        tLog = getTracingLog();
        WFContextDefinition myContext = this.getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(myContext);
        ExpressionContext exprContextWEO = new WFExpressionContext(myContext, null);

        // Names and values are paired by index in the loop below and in execute, so unequal
        // lengths stop preprocessing here. compile only reports this case.
        if (keywordNames.length != keywordVals.length) {
            throw new WFPreprocessException("Number of keyword names and values mismatch");
        }

        try 
        {
            resultDocument.preprocess(exprContext, getDocVarValidator());
            templateDocument.preprocess(exprContext, getDocValidator());
            
            for(int i = 0; i < keywordNames.length; i++)
            {
                // keyword name is required to be string literal, not expressions.
                keywordNames[i].preprocess(exprContext, getKeywordNameValidator());
                keywordVals[i].preprocess(exprContextWEO,getKeywordValValidator());
            }
        }
        catch (Exception e) 
        {
            throw new WFPreprocessException(e.getMessage(),e);
        }
    }

    /**
     * <p>Implementation of execute method is performing keyword substitution within
     * the document which reference is given through this step templateDocument field.
     * Particulary will consequentially substitute all keywords found with their 
     * substitution values. Result document is put into resultDocument step data member reference.
     *
     * @see #setKeywordNames(com.cisco.expression.TextExpression[])
     * @see #setKeywordVals(com.cisco.expression.TextExpression[])
     * @see #getKeywordNames()
     * @see #getKeywordVals()
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException
    {
        // tLog stays null until preprocess runs, so every trace call checks it first.
        if(tLog!=null && tLog.isEnabled(7)) {
            tLog.trace("Task:" +  task.getID() + " Executing TextSubstituionStep" );
        }
        
        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
        // Prepare hash map of tag substitutions.
        long taskID = task.getID();
        
        HashMap tagSubMap = new HashMap();
        // The map is rebuilt on every execution from the current context. If the same keyword name
        // appears twice, the later value replaces the earlier one.
        for(int i = 0; i < keywordNames.length; i++)
        {
            String name = (String)keywordNames[i].evaluate(exprContext);
            String val = (String)keywordVals[i].evaluate(exprContextWEO);
            if(tLog != null && tLog.isEnabled(7)) {
				tLog.Trace(7, "Task:" + taskID + STEP_NAME
	    				+ " Step: Keyword '" + name
	    				+ "' will be substituted with '"
	    				+ val + "'.");
			}
			tagSubMap.put(name,val);
        }

        // getInput document
        Document inDoc = (Document)templateDocument.evaluate(exprContext); 
        // Tracing and the alarm happen only after preprocess has set tLog. The exception is thrown
        // either way.
        if (inDoc == null) {
        	if (tLog != null) {
                tLog.Trace(3, "Task:" + taskID + STEP_NAME
        				+ " Step: Source Document '" + templateDocument
        				+ "' has a null value.");
        		ParameterList paramList = tLog.createNewParameterList("TASK_ID", Long.toString(taskID));
        		paramList.addParameter("TEMPLATE_DOCUMENT", templateDocument.toString());
        		paramList.addParameter("STEP_NAME", STEP_NAME);
        		tLog.sendAlarm(3, "TEMPLATEDOCUMENT_CONTAINS_NULL_VALUE", paramList);
        	}    
        	throw new DocumentException("Task:" + taskID + STEP_NAME
        			+ " Step: Source Document '" + templateDocument
        			+ "' has a null value.");
        }

        // create appropriate document
        Object o;                         
        // A localizable template gives a localizable result, so resolution is put off until the
        // document is used; any other template is wrapped directly.
        if (inDoc instanceof Localizable)
            o = new MyDocument(inDoc,tagSubMap);
        else
            o = new MyNotLocalizableDocument(inDoc,tagSubMap);
    
        // Store result document
        ((Modifiable)resultDocument.getResult()).assign(o,exprContext);
        // The step has exactly one output point, so it always returns 0.
        return 0;
    }

    /**
     * Class <code>MyDocument</code> 
     */
    private static class MyDocument extends AbstractLocalizableDocument
    {
        static final long serialVersionUID = 5238043553151338325L;

        Document inDoc;
        HashMap  tagSubMap;
        transient Info info;

        MyDocument(Document inDoc,HashMap tagSubMap)
        {
            this.inDoc = inDoc;
            this.tagSubMap = tagSubMap;
            this.info = new Info(System.currentTimeMillis());
            // The Info field is transient, so it is also kept in the substitution map under the
            // null key (HashMap accepts a null key); readObject reads it back from there so the
            // document keeps the same last-modified time after serialization.
            tagSubMap.put(null,info); // kept in the map so it survives serialization
        }

        protected Document getNextDocument() throws IOException
        {
            throw new IOException("interface not supported");
        }

        protected Document resolve0(ApplicationContext context) throws IOException
        {
            Document doc = inDoc;
            // Unwraps nested Localizable documents one level at a time until it reaches a document
            // that is not localizable, then wraps that document for substitution.
            while (doc instanceof Localizable)
                doc = ((Localizable)doc).resolve(context);
            return new MyNotLocalizableDocument(doc,this);           
        }

        public InputStream getInputStream() throws IOException
        {
            return new TextSubstitutionFilterInputStream(super.getInputStream(),tagSubMap);
        }

        public Reader getReader() throws IOException
        {
            return new TextSubstitutionFilterReader(super.getReader(),tagSubMap);
        }

        public long getContentLength()
        {
            // Substitution changes the length of the text, for example "%name%" (6 chars) replaced
            // by "Bob" (3 chars), so the size cannot be known without reading the whole stream.
            return -1; // UNKNOWN
        }

        public long getLastModified()
        {
            return info.getLastModified();
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
            in.defaultReadObject();
            // Restores the Info saved under the null key. A map that has no such entry gets a new
            // Info, so its last-modified time becomes the time the object was read back.
            info = (Info)tagSubMap.get(null); // HACK TO RESTORE INFO 
            if (info == null)
                info = new Info(System.currentTimeMillis());
        }
    }

    /**
     * Class <code>MyNotLocalizableDocument</code> 
     */
    private static class MyNotLocalizableDocument extends AbstractDocument
    {
        static final long serialVersionUID = 2423382823231338325L;

        Document inDoc;
        HashMap  tagSubMap;
        transient Info info;

        MyNotLocalizableDocument(Document inDoc, HashMap tagSubMap)
        {
            this.inDoc = inDoc;
            this.tagSubMap = tagSubMap;
            // A file-backed input takes its name from the file; other AbstractDocument inputs pass
            // their name through; anything else leaves the name unset.
            if (inDoc instanceof FileDocument) {
                File f = ((FileDocument)inDoc).getFile();
                setName(f != null ? f.getName() : null);
            } else if (inDoc instanceof AbstractDocument) {
                setName(((AbstractDocument)inDoc).getName());
            }
            this.info = new Info(System.currentTimeMillis());
            tagSubMap.put(null,info); // kept in the map so it survives serialization
        }

        /**
         * Used when a MyDocument is resolved. This constructor shares that document's map and Info
         * rather than creating new ones, so the resolved copy keeps the same substitutions and the
         * same last-modified time. The Info is already in the map, so it is not added again.
         */
        MyNotLocalizableDocument(Document inDoc, MyDocument doc)
        {
            this.inDoc = inDoc;
            this.tagSubMap = doc.tagSubMap;
            if (inDoc instanceof FileDocument) {
                File f = ((FileDocument)inDoc).getFile();
                setName(f != null ? f.getName() : null);
            } else if (inDoc instanceof AbstractDocument) {
                setName(((AbstractDocument)inDoc).getName());
            }
            this.info = doc.info;
        }

        public InputStream getInputStream() throws IOException
        {
            return new TextSubstitutionFilterInputStream(inDoc.getInputStream(),tagSubMap);
        }

        public Reader getReader() throws IOException
        {
            return new TextSubstitutionFilterReader(inDoc.getReader(),tagSubMap);
        }

        public String getContentType()
        {
            return inDoc.getContentType();
        }

        public long getContentLength()
        {
            // The length is unknown for the same reason as in MyDocument: substituted values
            // rarely match the length of their tags.
            return -1; // UNKNOWN
        }

        public long getLastModified()
        {
            return this.info.getLastModified();
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
            in.defaultReadObject();
            // Same restore as in MyDocument: the Info comes from the shared map's null key, or is
            // created new when missing.
            this.info = (Info)tagSubMap.get(null); // HACK TO RESTORE INFO 
            if (this.info == null)
                this.info = new Info(System.currentTimeMillis());
        }
    }

    /**
	 * Returns a short description of the step.
	 * 
	 * @return The description of the step.
	 */
    public String getDescription(){
    	
    	// With no result document set, the description falls back to the inherited one.
    	if (resultDocument.isEmpty()) {
        	return super.getDescription(); 
        } else {
        	return resultDocument + " = " + STEP_NAME + " (" + 
        		templateDocument + ")";
        }
    }
    
    /** 
     * Read the object from <code>ObjectInputStream</code> as per the
     * version ID read from the stream.
     *
     * @param in <code>ObjectInputStream</code>
     * @exception IOException IOException
     * @exception ClassNotFoundException ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
    {
        // The stream begins with a version long and then the fields. readObject and writeObject
        // must keep this layout.
        long objectVersion = in.readLong();
        if (objectVersion == getVersionID())
        {
            readObjectCurrentVersion(in);
        }
        else
        {
            readObjectIncompatibleVersion(objectVersion, in);
        }         
    }

    /** 
     * Writes the object to <code>ObjectOutputStream</code>
     *
     * @param out <code>ObjectOutputStream</code> output stream
     * @exception IOException IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /** 
     * Reads the object from <code>ObjectInputStream</code> into the
     * <code>CURRENT_VERSION</code> 
     *
     * @param stream <code>ObjectInputStream</code> input stream
     * @exception IOException IOException
     * @exception ClassNotFoundException ClassNotFoundException
     */
    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException 
    {
        this.templateDocument = (TextExpression)stream.readObject();
        this.resultDocument = (TextExpression)stream.readObject();               
        this.keywordNames = (TextExpression[])stream.readObject();        
        this.keywordVals = (TextExpression[])stream.readObject();
    }

    /** 
     * Reads the object from <code>ObjectInputStream</code> as a version 2
     *
     * @param stream <code>ObjectInputStream</code> input stream
     * @exception IOException IOException
     * @exception ClassNotFoundException ClassNotFoundException
     */
    private void readObjectVersionTwo(ObjectInputStream stream) throws IOException, ClassNotFoundException    
    {
        // Version 2 stored the documents as TextExpression objects.
        this.templateDocument = (TextExpression)stream.readObject();
        this.resultDocument = (TextExpression)stream.readObject();
        setTextSubMapList((Vector)stream.readObject());
    }

    /** 
     * Reads the object from <code>ObjectInputStream</code> as a version 1
     *
     * @param stream <code>ObjectInputStream</code> input stream
     * @exception IOException IOException
     * @exception ClassNotFoundException ClassNotFoundException
     */
    private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException            
    {
        // Version 1 stored the documents as plain strings; a null string becomes an empty
        // expression.
        this.setTemplateDocument((String)stream.readObject());
        this.setResultDocument((String)stream.readObject());
        this.setTextSubMapList((Vector)stream.readObject());
    }

    /** 
     * Writes the object to <code>ObjectOutputStream</code> as the current implementation version
     *
     * @param stream <code>ObjectOutputStream</code> output stream
     * @exception IOException IOException
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException    
    {
        // The write order must match the read order in readObjectCurrentVersion: template, result,
        // names, values.
        stream.writeObject(this.templateDocument);
        stream.writeObject(this.resultDocument);
        stream.writeObject(this.keywordNames);
        stream.writeObject(this.keywordVals);
    }

    /** 
     * Inherited version reader has dispatched incompatible input to this method.
     * It can try reading the input properly.
     *
     * @param versionID incompatible version
     * @param stream serialized object stream
     * @exception IOException IOException
     * @exception ClassNotFoundException ClassNotFoundException
     */
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException 
    {
        // Versions 1 and 2 stored a Vector of TextSubstitutionMap entries, which setTextSubMapList
        // converts into the two keyword arrays.
        switch ((int)versionID)
        {
        case 1:
            readObjectVersionOne(stream);
            break;
        case 2:
            readObjectVersionTwo(stream);
            break;           
        }
    }

    /** 
     * Returns the implementation class version ID.
     *
     * @return <code>long</code> the class version Id
     */
    private long getVersionID() 
    {
        return CURRENT_VERSION;
    }
    
}
