package com.cisco.wf.steps.io;

import com.cisco.doc.Document;
import com.cisco.doc.DomDocument;
import com.cisco.doc.URLDocument;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFObjectNotFoundException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.expression.Expression;
import com.cisco.wfapi.expression.WFExpressionException;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * StepXML2DOM parses the InputStream from a Document Object to a DOM
 * Document Object.
 * 
 * <P>
 * 
 * Name: Step to parse the InputStream from a Document Object to DOM
 * Document
 * 
 * Description: Pass the InputStream from a Document Object to a DOM
 * Parser and obtain a DOM Document Object
 * 
 * Inputs: XMLSource: Name of the Document that contains the InputStream
 * 
 * Outputs: XMLResult: Name of the parsed DOM Document Object
 * 
 * Logic: Take InputStream from a Document Object and parse it to DOM
 * Document Object.
 * 
 * Tasks: Get an InputStream from the Document, parse the InputStream
 * 
 * Side Effects: N/A
 * 
 * 
 */
public class StepXML2DOM extends CoreIoStep {
	/**
	 * Serial Version ID.
	 */
	private static final long serialVersionUID = -5101716419681718203L;

	/**
	 * the step name displayed on the button.
	 */
	static final String STEP_NAME = "Create XML";

	/**
	 * the sub-facility name.
	 */
	static final String SUBFACILITYNAME = "XML_STEPS";

	/**
	 * the name of the source XML Document variable
	 */
	private String XMLSourceName = "";

	/**
	 * the result DOM Document variable name
	 */
	private String XMLResultName = "";

	/**
	 * the string expression for the Source Document URL
	 */
	private String XMLSourceFormula = "";

	/**
	 * the index of the source XML variable
	 */
	private transient int xmlSourceIndex = -1;

	/**
	 * the index of the XML Result variable
	 */
	private transient int xmlResultIndex = -1;

	/**
	 * the expression for the source filename
	 */
	protected transient Expression xmlSourceExpr = null;

	/**
	 * the current version of the serialized state understood by this class.
	 */
	private final static long CURRENT_VERSION = 2L;

	/**
	 * Constructor. Creates a StepXML2DOM.
	 */
	public StepXML2DOM() {

		/*
		 * Initialize the number of Output points on this step to one. There is
		 * only one possible output from this step besides an error.
		 */
		setNumberOfOutputPoints(1);

	}

	/**
	 * The <CODE>preprocess</CODE> method does the following: - lookup the input
	 * py from the workflow's named context - lookup the output py from the
	 * workflow's named context variable
	 * 
	 * @throws WFPreprocessException
	 *             when a failure to lookup the py occurs
	 */
	public void preprocess() throws WFPreprocessException {

		/*
		 * add the tracing facility with respect to its sub-faciity to which the
		 * step belongs in order to check if the step should be traced.
		 */
		registerTracingService(SUBFACILITYNAME);

		/* get the container of this step in order to get the context. */
		getContainer();

		/*
		 * check if the source XML variable is in the context.
		 */
		WFContextDefinition myContext = container.getContextDefinition();
		// The indexes are transient and resolved here, so execute must not run before preprocess.
		// -1 means the name is not in the context.
		this.xmlSourceIndex = myContext.indexOf(this.XMLSourceName);
		if (this.xmlSourceIndex == -1) {
			throw new WFObjectNotFoundException(
					"document variable cannot be located: "
							+ this.XMLSourceName);
		}

		/*
		 * check if the DOM Document variable is in the context.
		 */
		this.xmlResultIndex = myContext.indexOf(this.XMLResultName);
		if (this.xmlResultIndex == -1) {
			throw new WFObjectNotFoundException(
					"DOM document variable cannot be located: "
							+ this.XMLResultName);
		}

		// The formula is optional. When it is null or empty, no expression is built here.
		if (this.XMLSourceFormula != null
				&& this.XMLSourceFormula.length() != 0) {
			try {
				this.xmlSourceExpr = new Expression();
				this.xmlSourceExpr.validate(myContext, this.XMLSourceFormula,
						String.class, false);

				// 1. This will automatically identify all of its constituent
				// variables for us.
				// 2. It will also determine whether or not the expression is
				// valid.
				this.xmlSourceExpr.preprocess(myContext);
			} catch (WFPreprocessException e) {
				// The most specific catch comes first, so an existing WFPreprocessException is
				// rethrown unwrapped. The broad Exception clause must stay last.
				throw e;
			} catch (WFExpressionException e)// from validate
			{
				throw new WFPreprocessException(e.getMessage(), e);
			} catch (Exception e)// from preprocess
			{
				throw new WFPreprocessException(e.getMessage(), e);
			}
		}

	} // end preprocess

	/**
	 * The <CODE>execute</CODE> method does the following: - ask the input
	 * document for the InputStream - parse the InputStream - sets the resulting
	 * DOM document to the output document variable
	 * 
	 * @param task
	 *            is the runtime state of the current working task.
	 * @return 0
	 * 
	 * @throws WFExecutionException
	 *             when the source is invalid or an I/O or parsing error occurs
	 */
	public int execute(WFWorkflowTask task) throws WFExecutionException {
		try {
			WFContext context = task.getContext();
			/*
			 * get the source Document object from the context.
			 */
			Object xmlSource = context.getValue(this.xmlSourceIndex);
			// A null value or any value that is not a Document fails the task with "Invalid
			// object.".
			if ((xmlSource == null) || !(xmlSource instanceof Document)) {
				getTracingLog().trace(
						"Task: " + task.getID() + " Invalid object.");
				throw new WFExecutionException("Invalid object.");
			}

			/*
			 * Handle the inputStream in Document object.
			 */
			/*
			 * If the source Document object is a DomDocument, set the result DOM
			 * Document directly,
			 */
			if (xmlSource instanceof DomDocument) {
				// A DomDocument already holds a DOM, so that object is stored directly without
				// reparsing.
				context.setValue(this.xmlResultIndex,
						((DomDocument) xmlSource).getDom());
			}
			/*
			 * If the source Document object is not a DomDocument, parse the
			 * input stream of the Document object.
			 */
			else {
				Document ciscoDoc = (Document) xmlSource;
				InputStream is = ciscoDoc.getInputStream();

				/*
				 * If the InputStream is at EOF, which indicates the XML
				 * Document is empty, set the result DOM Document to null
				 */
				if (isEOF(is, task)) {
					// An empty stream gives a null result, not a parse error.
					context.setValue(this.xmlResultIndex, null);
				} else {

					/*
					 * handle the inputStream when it is not EOF, parse the
					 * inputStream with org.apache.xerces.parser for converting
					 * the inputStream into a Document Object Model (DOM)
					 * representation of the XML stream.
					 */
					/*
					 * create the parser.
					 */
					DOMParser xmlParser = new DOMParser();
					/* set parser to defer expanding DOM. */
					xmlParser
							.setFeature(
									"http://apache.org/xml/features/dom/defer-node-expansion",
									true);
					/* turn off cont-after-fatal-error */
					xmlParser
							.setFeature(
									"http://apache.org/xml/features/continue-after-fatal-error",
									false);
					/* do not resolve external entities or external DTDs. */
					xmlParser
							.setFeature(
									"http://xml.org/sax/features/external-general-entities",
									false);
					xmlParser
							.setFeature(
									"http://xml.org/sax/features/external-parameter-entities",
									false);
					xmlParser
							.setFeature(
									"http://apache.org/xml/features/nonvalidating/load-external-dtd",
									false);

					/*
					 * create an error handler to handle parser errors.
					 */
					Errors errors = new Errors(xmlParser, task.getID());
					// The handler traces warnings and errors and keeps their messages per DOM
					// node. Because continue-after-fatal-error is off, parsing still stops at the
					// first fatal error.
					xmlParser.setErrorHandler(errors);

					/*
					 * using an InputSource object to specify the XML document
					 * to be parsed.
					 */
					InputSource iSource = new InputSource(is);
					/* set SystemID. */
					if (this.xmlSourceExpr != null) {
						// When a formula is set, its value overrides the document's own URL as the
						// system id. It was validated as a String in preprocess. A non-URL
						// document with no formula gets no system id.
						iSource.setSystemId((String) this.xmlSourceExpr
								.evaluate(context));
					} else if (ciscoDoc instanceof URLDocument) {
						iSource.setSystemId(((URLDocument) ciscoDoc).getURL());
					}

					/*
					 * If any well-formedness problem occurs while parsing the
					 * XML, the SAX specification indicates that we SHOULD NOT
					 * continue.
					 */
					xmlParser.parse(iSource);
					// This is the tree built by the parse call just above.
					org.w3c.dom.Document document = xmlParser.getDocument();

					/*
					 * set document to the output document variable.
					 */
					context.setValue(this.xmlResultIndex, document);
				}
			} // end else

		} catch (IOException e) {
			// The I/O failure is traced with the task id, then rethrown as WFExecutionException
			// with the cause kept.
			getTracingLog().trace(
					"Task: " + task.getID()
							+ " XML Parser encounters I/O errors.");
			throw new WFExecutionException(e.getMessage(), e);
		} catch (SAXException e) {
			// Parse failures are wrapped the same way as I/O failures, with the cause kept.
			getTracingLog().trace(
					"Task: " + task.getID()
							+ " XML Parser encounters parsing errors.");
			throw new WFExecutionException(e.getMessage(), e);
		}

		// The step always takes output point 0, the single output point set in the constructor.
		return 0;
	}

	/**
	 * This method takes an inputStream and try to read bytes from it to see if
	 * it is at EOF
	 * 
	 * @param input
	 *            is the InputSream that will be decided if it is at EOF
	 * @param task
	 *            is the runtime state of the current working task.
	 * @return true if the inputStream is at EOF, otherwise, false.
	 */
	public boolean isEOF(InputStream input, WFWorkflowTask task) {
		try {
			// Without mark support the stream cannot be peeked without losing bytes. It is
			// therefore assumed non-empty and handed to the parser as is.
			if (input.markSupported()) {
				/* mark the inputStream. */
				input.mark(16);
				// At most 16 bytes are read, within the mark limit of 16, so reset returns to the
				// start and the parser sees the whole stream.
				byte[] retVals = new byte[16];
				int numOfBytes = input.read(retVals);
				/*
				 * if the numOfBytes is equal to -1, it means the inputStream is
				 * at EOF.
				 */
				if (numOfBytes == -1) {
					// reset the inputStream to the marked position.
					input.reset();
					return true;
				} else {
					// reset the inputStream to the marked position.
					input.reset();
					return false;
				}
			} else {
				getTracingLog().trace(
						"Task: " + task.getID()
								+ " Input Stream marking is not supported.");
				return false;
			}
		} catch (IOException e) {
			getTracingLog().trace("Task: " + task.getID() + e.toString());
		}
		// This line is reached only after an IOException. An unreadable stream is not treated
		// as empty; it is handed to the parser, whose own read reports the I/O error.
		return false;
	}

	/**
	 * Get the description of this step. If the name of the source document
	 * variable and the name of the result variable are set, return this:
	 * <XMLResultVar>=<step name>(<XMLSourceVar>), for example: <p>
	 * XMLDomDoc=Create XML(XMLDoc); if not, return the super description.
	 * 
	 * @return step description in the form defined above or the super
	 *         description when the variables are not set
	 */
	public String getDescription() {
		// Both names must be non-empty for the short form. Otherwise the description comes from
		// the parent.
		if ((this.XMLSourceName != null) && (this.XMLSourceName.length() != 0)
				&& (this.XMLResultName != null)
				&& (this.XMLResultName.length() != 0)) {
			StringBuilder buf = new StringBuilder();
			buf.append(this.XMLResultName).append("=").append(STEP_NAME)
					.append("(").append(this.XMLSourceName).append(")");
			return buf.toString();
		} else {
			return super.getDescription();
		}
	}

	/**
	 * Get the name of the XML Document variable from which the input stream is
	 * set.
	 * 
	 * @return Name of the XML Document variable
	 */
	public String getXMLSourceName() {
		return this.XMLSourceName;
	}

	/**
	 * Set the Name of the XML Document variable from which the InputStream is
	 * set.
	 * 
	 * @param xmlSourceName
	 *            Name of the XML Document variable
	 */
	public void setXMLSourceName(final String xmlSourceName) {
		// The description is built from this name, so listeners are told of the change.
		this.XMLSourceName = xmlSourceName;

		/* update the description listener. */
		super.informDescriptionListeners();
	}

	/**
	 * Get the Name of the DOM Document variable from which the result DOM is
	 * set.
	 * 
	 * @return Name of the DOM Document variable
	 */
	public String getXMLResultName() {
		return this.XMLResultName;
	}

	/**
	 * Set the Name of the DOM Document variable to which the result DOM Node is
	 * set.
	 * 
	 * @param xmlResultName
	 *            Name of the DOM Document variable
	 */
	public void setXMLResultName(final String xmlResultName) {
		this.XMLResultName = xmlResultName;

		/* update the description listener. */
		super.informDescriptionListeners();
	}

	/**
	 * Get the expression that gives the system id of the source document.
	 * 
	 * @return the source formula
	 */
	public String getXMLSourceFormula() {
		return this.XMLSourceFormula;
	}

	/**
	 * Set the expression that gives the system id of the source document.
	 * 
	 * @param xmlSourceFormula
	 *            the source formula
	 */
	public void setXMLSoruceFormula(final String xmlSourceFormula) {
		this.XMLSourceFormula = xmlSourceFormula;
	}

	/**
	 * Update any compilation information that is necessary for this step.
	 * 
	 * @param report
	 *            is the CompilationReport to update with any compiler info
	 */
	public void compile(CompilationReport report) {
		WFWorkflow container = getContainer();
		WFContextDefinition context = container.getContextDefinition();

		// Make sure source is defined
		if (!context.contains(this.XMLSourceName)) {
			// Both checks always run, so one report can list both missing variables.
			report.addCompileError(this.XMLSourceName + " not exists", 1);
		}
		// Make sure result is defined
		if (!context.contains(this.XMLResultName)) {
			report.addCompileError(this.XMLResultName + " not exists", 1);
		}

		try {
			if (this.XMLSourceFormula != null
					&& this.XMLSourceFormula.length() != 0) {
				// Compile leaves the validated expression in xmlSourceExpr. Preprocess builds a
				// new one.
				this.xmlSourceExpr = new Expression();
				this.xmlSourceExpr.validate(context, this.XMLSourceFormula,
						String.class, false);
				this.xmlSourceExpr.typeCheck(context);
			}
		} catch (WFExpressionException e) {
			report.addCompileError(e.getMessage(), 1);
		} catch (Exception e) {
			report.addCompileError(e.getMessage(), 1);
		}

	}

	/**
	 * Reads the object from the given stream, restoring intermediate dependent
	 * state.
	 * 
	 * @param in
	 *            is the ObjectInputStream from which the object must be read
	 * @throws IOException
	 *             when an I/O error occurs
	 * @throws ClassNotFoundException
	 *             when the class of this stepPy could not be located
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// defaultReadObject is never called, so the three strings come only from the reads below.
		// The transient indexes come back as 0, not -1, until preprocess runs.
		long objectVersion = in.readLong();

		if (objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);
		} else {
			readObjectIncompatibleVersion(objectVersion, in);
		}
	}

	/**
	 * Writes the object to the given stream
	 * 
	 * @param out
	 *            is the ObjectOutputStream to which the object must be
	 *            persisted
	 * @throws IOException
	 *             when an I/O error occurs
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The version is written first, then the three strings in the order
		// readObjectCurrentVersion reads them.
		out.writeLong(getVersionID());

		writeObjectCurrentVersion(out);
	}

	/**
	 * Returns the version identifier for the current class
	 * 
	 * @return the serialized version identifier
	 */
	private long getVersionID() {
		return CURRENT_VERSION;
	}

	/**
	 * Reads the current object stream version and restores the source name,
	 * result name and source formula.
	 * 
	 * @param stream
	 *            is the stream from which the state is restored
	 * @throws IOException
	 *             when an I/O error occurs
	 * @throws ClassNotFoundException
	 *             when the object's class could not be located
	 */
	private void readObjectCurrentVersion(final ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		// This order must match writeObjectCurrentVersion exactly.
		this.XMLSourceName = (String) stream.readObject();
		this.XMLResultName = (String) stream.readObject();
		this.XMLSourceFormula = (String) stream.readObject();
	}

	/**
	 * Writes the source name, result name and source formula.
	 * 
	 * @param stream
	 *            is the stream to which the state is persisted
	 * @throws IOException
	 *             when an I/O error occurs
	 */
	private void writeObjectCurrentVersion(final ObjectOutputStream stream)
			throws IOException {
		stream.writeObject(this.XMLSourceName);
		stream.writeObject(this.XMLResultName);
		stream.writeObject(this.XMLSourceFormula);
	}

	/**
	 * Reads the incompatible object stream version and sets any obsolete data.
	 * 
	 * @param versionID
	 *            is the serialized version identifier
	 * @param stream
	 *            is the stream from which the state is restored
	 * @throws IOException
	 *             when an I/O error occurs
	 * @throws ClassNotFoundException
	 *             when the object's class could not be located
	 */
	private void readObjectIncompatibleVersion(long versionID,
			ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// Version 1 streams hold only the two names. The formula stays null, because field
		// initializers do not run during deserialization. preprocess and compile both test for
		// null. For any other unknown version nothing is read, and all three fields stay null.
		if (versionID == 1L) {
			this.XMLSourceName = (String) stream.readObject();
			this.XMLResultName = (String) stream.readObject();
		}
	}

	// ============= Inner Class ==========================================
	/**
	 * The Errors class handles collecting errors during DOM parsing.
	 */

	class Errors implements ErrorHandler {

		/**
		 * hashtable to store error nodes.
		 */
		Hashtable errorNodes = new Hashtable();

		/**
		 * taskID of the current working task.
		 */
		long taskID = -1;

		/**
		 * the handle of domParser.
		 */
		DOMParser xmlParser = null;

		/**
		 * constructor fo Errors.
		 * 
		 * @param xmlParser
		 *            is the current DOMParser
		 * @param taskID
		 *            is the current working task
		 */
		Errors(DOMParser xmlParser, long taskID) {
			this.xmlParser = xmlParser;
			this.taskID = taskID;
		}

		/**
		 * handle warming message.
		 * 
		 * @param ex
		 *            is the caught exception
		 */
		public void warning(SAXParseException ex) {
			store(ex, "[Warning]");
		}

		/**
		 * handle error message.
		 * 
		 * @param ex
		 *            is the caught exception
		 */
		public void error(SAXParseException ex) {
			store(ex, "[Error]");
		}

		/**
		 * handle fatal error message.
		 * 
		 * @param ex
		 *            is the caught exception
		 * @exception SAXException
		 *                is SAX errors and warnings
		 */
		public void fatalError(SAXParseException ex) throws SAXException {
			store(ex, "[Fatal Error]");
		}

		/**
		 * A method to get the errorNodes hashtable.
		 */
		public Hashtable getErrorNodes() {
			return this.errorNodes;
		}

		/**
		 * A method to get error node.
		 * 
		 * @param node
		 *            is the specific DOM node of interest
		 */
		public Object getError(Node node) {
			return this.errorNodes.get(node);
		}

		/**
		 * A method to clear errors.
		 */
		public void clearErrors() {
			this.errorNodes.clear();
		}

		/**
		 * Basic functionality. Get the current DOM Node from the XMLParser when
		 * we know the type of error being reported. Add the message to the
		 * existing string attached to this node. Store that record in the
		 * errorNodes hashtable, keyed by the Node.
		 * 
		 * @param ex
		 *            is the exception caught by the parser
		 * @param type
		 *            is the error type
		 */
		void store(SAXParseException ex, String type) {
			// Example: an error on line 12 gives "[Error] at line number, 12: " followed by the
			// message and a newline.
			String errorString = type + " at line number, "
					+ ex.getLineNumber() + ": " + ex.getMessage() + "\n";

			getTracingLog().trace(
					"Task: " + this.taskID + "; " + errorString);

			Node currentNode = null;
			try {
				// The dom-node property gives the node the parser was building when the problem
				// was reported.
				currentNode = (Node) this.xmlParser.getProperty(
						"http://apache.org/xml/properties/dom-node");
			} catch (SAXException se) {
				StepXML2DOM.this.getTracingLog().trace(
						"Task: " + this.taskID + "; " + se.getMessage());
				// If the node cannot be obtained, the message is only traced and not stored.
				return;
			}
			if (currentNode == null) {
				// With no current node there is no key, so the message is only traced.
				return;
			}

			// Messages for the same node are appended in arrival order. A warning followed by an
			// error gives two lines under one key.
			String previous = (String) this.errorNodes.get(currentNode);
			if (previous != null) {
				this.errorNodes.put(currentNode, previous + errorString);
			} else {
				this.errorNodes.put(currentNode, errorString);
			}
		}
	}
}
