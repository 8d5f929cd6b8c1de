/*
 * Workflow step that takes a text document from a source expression, checks that its text parses
 * as JSON, and assigns a JSON-wrapped document to a modifiable result variable. compile parses
 * both expressions against the workflow's context definition and reports each failure without
 * throwing. preprocess registers tracing and prepares the same expressions with the same
 * validators. execute evaluates the source at run time, rejects a null value, a non-text document
 * or invalid JSON with WFExecutionException, and otherwise assigns the wrapped document. Custom
 * serialization writes a version number before the two expressions, and reading refuses any other
 * version.
 */
package com.cisco.wf.steps.io;

import com.cisco.doc.Document;
import com.cisco.doc.TextDocument;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class creates an JSON document
 * It requires an input source document variable "jsonSourceExpr"
 * and stores the new created document in a JSON variable "jsonResultVariable"
 *
 */

public class CreateJSONDocStep extends CoreIoStep
{
	private static final long serialVersionUID = 8939611240105873902L;

	private static ExpressionValidator stringValidator = new ExpressionValidator(
			String.class, false, true);

	/**
	 * Shared by all instances; the customizer reaches this and docVarValidator through the
	 * package-level getters, so the editor checks expressions with the same rules as compile and
	 * preprocess.
	 */
	private static ExpressionValidator docValidator = new ExpressionValidator(
			Document.class, false, false);

	/**
	 * Requires the result expression to denote a modifiable Document, since execute casts its
	 * parsed result to Modifiable to assign into it.
	 */
	private static ExpressionValidator docVarValidator = new ModifiableExpressionValidator(
			Document.class);

	static final String STEP_NAME = "Create JSON Document";
	static final String SUBFACILITYNAME = "STEPS_DOCUMENT";

	static ExpressionValidator getStringValidator()
	{
		return stringValidator;
	}

	static ExpressionValidator getDocValidator()
	{
		return docValidator;
	}

	static ExpressionValidator getDocVarValidator()
	{
		return docVarValidator;
	}

	/**
	 * Both start as empty expressions rather than null; getDescription relies on isEmpty of the
	 * result expression to pick its text.
	 */
	private TextExpression jsonSourceExpr = new TextExpression("");
	private TextExpression jsonResultVariable = new TextExpression("");

	public CreateJSONDocStep()
	{
		setNumberOfOutputPoints(1);
	}

	public TextExpression getJSONSourceExpr()
	{
		return jsonSourceExpr;
	}

	public void setJSONSourceExpr(TextExpression expr)
	{
		jsonSourceExpr = expr;
	}

	/**
	 * A null name becomes an empty expression, so setting by name never leaves the field null; the
	 * TextExpression setter above has no such check.
	 */
	public void setJSONSourceName(String JSONSourceName)
	{
		if (JSONSourceName != null)
			jsonSourceExpr = new TextExpression(JSONSourceName);
		else
			jsonSourceExpr = new TextExpression("");
	}

	public TextExpression getJSONResultVariable()
	{
		return jsonResultVariable;
	}

	public void setJSONResultVariable(TextExpression var)
	{
		jsonResultVariable = var;
	}

	public void setJSONResultName(String JSONResultName)
	{
		if (JSONResultName != null)
			jsonResultVariable = new TextExpression(JSONResultName);
		else
			jsonResultVariable = new TextExpression("");
	}

	/**
	 * Parses the result variable first, then the source, each in its own try, so a single compile
	 * can report both errors; failures go into the report and nothing is thrown.
	 */
	public void compile(CompilationReport report)
	{
		WFWorkflow container = getContainer();
		WFContextDefinition context = container.getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);

		try
		{
			jsonResultVariable.parse(exprContext, getDocVarValidator());
		}
		catch (ExpressionException ee)
		{
			report.addCompileError(STEP_NAME
					+ ": Invalid result document variable: " + jsonResultVariable, ee,
					1);
		}

		try
		{
			jsonSourceExpr.parse(exprContext, getDocValidator());
		}
		catch (ExpressionException ee)
		{
			report.addCompileError(STEP_NAME + ": Invalid source document: "
					+ jsonSourceExpr, ee, 1);
		}

	}

	/**
	 * Registers tracing under the document subfacility, then prepares both expressions; any
	 * failure, including unchecked exceptions, is rethrown as WFPreprocessException with the cause
	 * kept.
	 */
	public void preprocess() throws WFPreprocessException
	{
		registerTracingService(SUBFACILITYNAME);

		WFContextDefinition myContext = container.getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(myContext);

		try
		{
			jsonResultVariable.preprocess(exprContext, getDocVarValidator());
			jsonSourceExpr.preprocess(exprContext, getDocValidator());
		}
		catch (Exception e)
		{
			throw new WFPreprocessException(e.getMessage(), e);
		}
	}

	public int execute(WFWorkflowTask task) throws WFExecutionException
	{
		WFContext context = task.getContext();

		ExpressionContext exprContext = new WFExpressionContext(context);

		// Evaluated against the running task's context rather than the definition used at compile
		// time, so it sees the variable's current value.
		Document ciscoDoc = (Document) jsonSourceExpr.evaluate(exprContext);

		if (ciscoDoc == null)
		{
			getTracingLog().trace(
					"Task: " + task.getID() + " Document variable \""
							+ jsonSourceExpr + "\" has null value.");
			throw new WFExecutionException(" Source document variable \""
					+ jsonSourceExpr + "\" has null value.");
		}
		// JSONDocumentImpl is constructed from a TextDocument, so any other Document kind is
		// rejected here before the cast.
		if (!(ciscoDoc instanceof TextDocument))
		{
			getTracingLog().trace(
					"Task: " + task.getID() + " Document variable \""
							+ jsonSourceExpr + "\" is not a TextDocument.");
			throw new WFExecutionException(" Source document variable \""
					+ jsonSourceExpr + "\" is not a TextDocument.");
		}
		JSONDocumentImpl doc = new JSONDocumentImpl((TextDocument) ciscoDoc);
		
		//call to asjson() makes sure the doc is valid json document or throws an exception.
		try
		{
			doc.asJson();
		}
		catch(Throwable th)
		{
			// Catching Throwable turns any parse failure into one WFExecutionException; the
			// original cause is not attached, only this traced message.
			getTracingLog().trace(
					"Task: " + task.getID() + " Document  \""
							+ jsonSourceExpr + "\" does not hold  a valid JSON text. ");
			throw new WFExecutionException(" Source document  \""
					+ jsonSourceExpr + "\" does not hold  a valid JSON text. ");
		}
		
		// Assign the document.
		((Modifiable) jsonResultVariable.getResult()).assign(doc, exprContext);

		return 0;
	}

	@Override
	public String getDescription()
	{
		// With no result variable set, the inherited description is used; otherwise a result
		// expression printing as myDoc gives "myDoc = Create JSON Document".
		if (jsonResultVariable.isEmpty())
			return super.getDescription();
		return jsonResultVariable + " = " + STEP_NAME;
	}

	private static final long CURRENT_VERSION = 1;

	/**
	 * Reads a long version before any field; any value other than CURRENT_VERSION (1) fails with
	 * IOException instead of reading fields in an unknown layout.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException
	{
		long objectVersion = in.readLong();
		long expectedVersion = getVersionID();

		if (objectVersion == expectedVersion)
		{
			readObjectCurrentVersion(in);
		}
		else
		{
			throw new IOException("Invalid version number found: "
					+ objectVersion);
		}
	}

	/**
	 * Must mirror readObject: the version long first, then the fields in the order
	 * readObjectCurrentVersion expects.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeLong(getVersionID());
		writeObjectCurrentVersion(out);
	}

	private long getVersionID()
	{
		return CURRENT_VERSION;
	}

	/**
	 * Order must match writeObjectCurrentVersion: source expression first, then result variable.
	 */
	private void readObjectCurrentVersion(ObjectInputStream stream)
			throws IOException, ClassNotFoundException
	{
		jsonSourceExpr = (TextExpression) stream.readObject();
		jsonResultVariable = (TextExpression) stream.readObject();
	}

	private void writeObjectCurrentVersion(ObjectOutputStream stream)
			throws IOException
	{
		stream.writeObject(jsonSourceExpr);
		stream.writeObject(jsonResultVariable);
	}
}
