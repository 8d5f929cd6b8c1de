/*
 * Swing editor for a REST call step. The constructor builds one "General" tab holding expression
 * panels for URL, timeout, user ID, password, content type, body, response, status code and status
 * detail, plus a proxy yes/no field, four mutually exclusive method buttons, and two name/value
 * tables for URL parameters and headers. setObject binds the step, builds an expression context
 * from the workflow that contains it, and copies each stored expression, the method, the proxy
 * flag and both tables into the widgets. canClose runs the reverse path: it parses every field
 * first and writes back to the step only when parsing succeeds.
 */
package com.cisco.wf.steps.io;

import com.cisco.expression.DuplicateExpressionPanelVetoer;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.swing.JBooleanField;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

public class RestMethodCallStepCustomizer extends AbstractIoStepCustomizer implements
		ExtendedCustomizerUI {

	private static final long serialVersionUID = -2632041630315847028L;

	static Log log = Log.getLog("STEPS_REST");

	/**
	 * Step being edited. setObject must set it before getContext or canClose run, because both
	 * dereference it.
	 */
	protected RestMethodCallStep restMethodCallStep;

	/**
	 * Constant returned unchanged by getHelpTag.
	 */
	private static final String helpTag = "makerestcall";

	 /**
	  * The expression panel for URL
	  */
	private final ExpressionPanel urlExprPanel = new ExpressionPanel("URL", RestMethodCallStep.getURLValidator());
	
	/**
	 * Two-state field shown as "Yes (If configured)" and "No". setObject loads it from
	 * isUseHttpProxy, and canClose stores its getValue back with setUseHttpProxy.
	 */
	private final JBooleanField useHttpProxy = new JBooleanField("Yes (If configured)", "No");

	 /**
	  * The expression panel for Time out
	  */
	private final ExpressionPanel timeoutExprPanel = new ExpressionPanel("Timeout(ms)", RestMethodCallStep.getTimeoutValidator());
	
	private final ExpressionPanel userIdPanel = new ExpressionPanel("User ID", RestMethodCallStep.getUserIdValidator());
	
	private final ExpressionPanel passwordPanel = new ExpressionPanel("Password", RestMethodCallStep.getPasswordValidator());
	
	private final ExpressionPanel contentTypePanel = new ExpressionPanel("Content Type", RestMethodCallStep.getContentTypeValidator());

    /**
     * The Swing ButtonGroup keeps at most one of the four method buttons selected, so selecting
     * one clears the previous one.
     */
    private final ButtonGroup restMethodGroup = new ButtonGroup();

    private final JLabel methodLabel = new JLabel("Method:");

    /**
     * Each button's label is the enum constant's toString. setObject compares the step's stored
     * method against this same string, ignoring case, and setSelectedMethod returns it.
     */
    private final JRadioButton getRadioButton = new JRadioButton(RestMethodCallStep.RestMethod.GET.toString());
    private final JRadioButton postRadioButton = new JRadioButton(RestMethodCallStep.RestMethod.POST.toString());
    private final JRadioButton putRadioButton = new JRadioButton(RestMethodCallStep.RestMethod.PUT.toString());
    private final JRadioButton deleteRadioButton = new JRadioButton(RestMethodCallStep.RestMethod.DELETE.toString());
	
	private final ExpressionPanel bodyPanel = new ExpressionPanel("Body", RestMethodCallStep.getBodyValidator());
	
	private final ExpressionPanel responsePanel = new ExpressionPanel("Response", RestMethodCallStep.getResponseValidator());
	
	private final ExpressionPanel statusCodePanel = new ExpressionPanel("Status Code", RestMethodCallStep.getStatusCodeValidator());
	
	private final ExpressionPanel statusDetailPanel = new ExpressionPanel("Status Detail", RestMethodCallStep.getStatusDetailValidator());
	
    /**
     * Both tables have two columns: column 0 holds names and column 1 holds values, in the order
     * the constructor adds them. setObject writes these indices and canClose reads them back.
     */
    private final ExpressionTable queryParamsTable;

    private final ExpressionTable headerTable;
    
	private final ExpressionContainer contentPane;

	public RestMethodCallStepCustomizer() {
		
	    final JLabel httpProxyLabel = new JLabel("Use HTTP Proxy:");
    	httpProxyLabel.setLabelFor(this.useHttpProxy);
    	
        // Turns off the panel button on these seven fields. The URL and body panels keep their
        // default.
        this.userIdPanel.setButtonVisible(false);
        this.passwordPanel.setButtonVisible(false);
        this.contentTypePanel.setButtonVisible(false);
    	this.responsePanel.setButtonVisible(false);
        this.statusCodePanel.setButtonVisible(false);
        this.statusDetailPanel.setButtonVisible(false); 
        this.timeoutExprPanel.setButtonVisible(false); 
        
        // GET is the initial selection. setObject leaves it in place when the stored method
        // matches none of the four names.
        this.getRadioButton.setSelected(true);

        // GridLayout(0, 4) fixes four columns and adds rows as needed, so the four buttons sit on
        // a single row.
        final JPanel methodPanel = new JPanel(new GridLayout(0, 4));
        this.methodLabel.setLabelFor(methodPanel);
        
        this.restMethodGroup.add(this.getRadioButton);
        this.restMethodGroup.add(this.postRadioButton);
        this.restMethodGroup.add(this.putRadioButton);
        this.restMethodGroup.add(this.deleteRadioButton);
        
        methodPanel.add(this.getRadioButton);
        methodPanel.add(this.postRadioButton);
        methodPanel.add(this.putRadioButton);
        methodPanel.add(this.deleteRadioButton);
        
        /**
         * URL Parameter table for Query Parameters.
         */
        
   	final ExpressionPanel queryParamName = new ExpressionPanel("Name", RestMethodCallStep.getConstantStringValidator());
    	// Name cells carry the constant-string validator on the panel and the step's name vetoer
    	// on the panel's expression.
    	queryParamName.getExpression().addVetoer(RestMethodCallStep.getNameVetoer());
 	queryParamName.setButtonVisible(false);
        this.queryParamsTable = new ExpressionTable("URL Parameter");
        this.queryParamsTable
                .addColumn(new ExpressionTable.Column(queryParamName));
        this.queryParamsTable
                .addColumn(new ExpressionTable.Column(new ExpressionPanel(
                		"Value", RestMethodCallStep.getParmValueValidator())));
        this.queryParamsTable.updateViewPortSize(3);
        
        /**
         * Header table for Header parameters.
         */

   	final ExpressionPanel headerName = new ExpressionPanel("Name", RestMethodCallStep.getConstantStringValidator());
        headerName.getExpression().addVetoer(RestMethodCallStep.getNameVetoer());
     	headerName.setButtonVisible(false);
    	// The column is built before the table so the duplicate vetoer can be given that column.
    	// This vetoer goes on the header name panel itself, while the name vetoer sits on its
    	// expression. The query-parameter name panel gets no duplicate vetoer.
    	ExpressionTable.Column headerNameColumn = new ExpressionTable.Column(headerName);
    	headerName.addVetoer(new DuplicateExpressionPanelVetoer(headerNameColumn));
        this.headerTable = new ExpressionTable("Header");
        this.headerTable
                .addColumn(headerNameColumn);
        this.headerTable
                .addColumn(new ExpressionTable.Column(new ExpressionPanel(
                		"Value", RestMethodCallStep.getParmValueValidator())));
        this.headerTable.updateViewPortSize(3);

        // This container is what canClose calls parseAll on before it reads any field back.
        this.contentPane = new ExpressionContainer(new JComponent[] {
                this.urlExprPanel, this.useHttpProxy, this.timeoutExprPanel,
                this.userIdPanel, this.passwordPanel,
                this.contentTypePanel, methodPanel,
                this.queryParamsTable, this.headerTable,
                this.bodyPanel, this.responsePanel, this.statusCodePanel,
                this.statusDetailPanel});
        
        // The tabbed pane is the only component this constructor adds to the customizer, and its
        // single "General" tab holds the whole container.
        JTabbedPane restUITab = new JTabbedPane();
	    add(restUITab);
	    
        restUITab.addTab("General", this.contentPane);
        
        
	}

	@Override
	public void setObject(Object bean) {
		   // The field is stored before getContext runs, because getContext reaches the step's
		   // container through it. A bean of another type throws ClassCastException here.
		   this.restMethodCallStep = (RestMethodCallStep) bean;

	        WFContextDefinition context = getContext();
	        // Without a containing workflow there is no context definition. The method then
	        // returns with the step bound but no widget loaded, so every panel, button and table
	        // keeps whatever it showed before.
	        if (context == null) {
	            return;
	        }

	        // One context object is handed to every panel and to both tables.
	        ExpressionContext exprContext = new WFExpressionContext(context);

	        this.urlExprPanel.setContext(exprContext);
	        this.urlExprPanel.setExpression(this.restMethodCallStep.getUrlExpression());

	        this.timeoutExprPanel.setContext(exprContext);
	        this.timeoutExprPanel.setExpression(this.restMethodCallStep.getTimeoutExpression());

	        this.userIdPanel.setContext(exprContext);
	        this.userIdPanel.setExpression(this.restMethodCallStep.getUserIdExpression());

	        this.passwordPanel.setContext(exprContext);
	        this.passwordPanel.setExpression(this.restMethodCallStep.getPasswordExpression());

	        this.contentTypePanel.setContext(exprContext);
	        this.contentTypePanel.setExpression(this.restMethodCallStep.getContentTypeExpression());

	        this.bodyPanel.setContext(exprContext);
	        this.bodyPanel.setExpression(this.restMethodCallStep.getBodyExpression());

	        this.responsePanel.setContext(exprContext);
	        this.responsePanel.setExpression(this.restMethodCallStep.getResponseExpression());
	        
	        this.statusCodePanel.setContext(exprContext);
	        this.statusCodePanel.setExpression(this.restMethodCallStep.getStatusCodeExpression());
	        
	        this.statusDetailPanel.setContext(exprContext);
	        this.statusDetailPanel.setExpression(this.restMethodCallStep.getStatusDetailExpression());
	        
	        // Comparison ignores case, so a stored value that differs from a constant's string
	        // only in letter case still picks that button. A value matching none of the four
	        // leaves the current selection as it is.
	        if(this.restMethodCallStep.getMethod().equalsIgnoreCase(RestMethodCallStep.RestMethod.GET.toString())){
	        	this.restMethodGroup.setSelected(getRadioButton.getModel(), true);
	        }
	        else if(this.restMethodCallStep.getMethod().equalsIgnoreCase(RestMethodCallStep.RestMethod.POST.toString())){
	        	this.restMethodGroup.setSelected(postRadioButton.getModel(), true);
	        }
	        else if(this.restMethodCallStep.getMethod().equalsIgnoreCase(RestMethodCallStep.RestMethod.PUT.toString())){
	        	this.restMethodGroup.setSelected(putRadioButton.getModel(), true);
	        }
	        else if(this.restMethodCallStep.getMethod().equalsIgnoreCase(RestMethodCallStep.RestMethod.DELETE.toString())){
	        	this.restMethodGroup.setSelected(deleteRadioButton.getModel(), true);
	        }

	        this.queryParamsTable.setContext(exprContext);
	        this.queryParamsTable.setExpressionsAt(this.restMethodCallStep.getParamNames(), 0);
	        this.queryParamsTable.setExpressionsAt(this.restMethodCallStep.getParamExprs(), 1);

	        this.useHttpProxy.setValue(this.restMethodCallStep.isUseHttpProxy()); 
	        this.headerTable.setContext(exprContext);
	        this.headerTable.setExpressionsAt(this.restMethodCallStep.getHeaderNames(), 0);
	        this.headerTable.setExpressionsAt(this.restMethodCallStep.getHeaderValues(), 1);
	}

    public boolean canClose() {
        // Every field is parsed before anything is written. If parsing fails, the method returns
        // false and the step keeps all of its previous values, so no partial edit reaches it.
        if (!contentPane.parseAll()) {
            return false;
        }
        TextExpression[] paramNames = queryParamsTable.getExpressionsAt(0);
        TextExpression[] paramExprs = queryParamsTable.getExpressionsAt(1);

        TextExpression[] headerNames = headerTable.getExpressionsAt(0);
        TextExpression[] headerValues = headerTable.getExpressionsAt(1);

    	this.restMethodCallStep.setUrlExpression(this.urlExprPanel.getExpression());
    	this.restMethodCallStep.setTimeoutExpression(this.timeoutExprPanel.getExpression());
    	this.restMethodCallStep.setUserIdExpression(this.userIdPanel.getExpression());
    	this.restMethodCallStep.setPasswordExpression(this.passwordPanel.getExpression());
    	this.restMethodCallStep.setContentTypeExpression(this.contentTypePanel.getExpression());
    	this.restMethodCallStep.setBodyExpression(this.bodyPanel.getExpression());
    	this.restMethodCallStep.setResponseExpression(this.responsePanel.getExpression());
    	this.restMethodCallStep.setStatusCodeExpression(this.statusCodePanel.getExpression());
    	this.restMethodCallStep.setStatusDetailExpression(this.statusDetailPanel.getExpression());
    	this.restMethodCallStep.setMethod(setSelectedMethod());
    	this.restMethodCallStep.setParamNames(paramNames);
        this.restMethodCallStep.setParamExprs(paramExprs);
        this.restMethodCallStep.setUseHttpProxy(this.useHttpProxy.getValue());
        this.restMethodCallStep.setHeaderNames(headerNames);
        this.restMethodCallStep.setHeaderValues(headerValues);
        
        return true;
    }

	/**
	 * Reads the buttons without changing them. It starts from GET and replaces it with POST, PUT
	 * or DELETE when that button is selected, checking in that order. With no button selected, the
	 * result is GET.
	 */
	private String setSelectedMethod() {
		String selectedMethod = RestMethodCallStep.RestMethod.GET.toString();
        
		if (this.postRadioButton.isSelected()){
			selectedMethod = RestMethodCallStep.RestMethod.POST.toString();
		}
		else if (this.putRadioButton.isSelected()){
			selectedMethod = RestMethodCallStep.RestMethod.PUT.toString();
		}
		else  if (this.deleteRadioButton.isSelected()){
			selectedMethod = RestMethodCallStep.RestMethod.DELETE.toString();
		}
		return selectedMethod;
	}

	/**
	 * Returns the context definition of the step's containing workflow, or null when the step has
	 * no container. setObject treats null as nothing to load.
	 */
	@Override
	WFContextDefinition getContext() {
	     WFContextDefinition context = null;
	     
	        WFWorkflow container = this.restMethodCallStep.getContainer();
	        
	        if (container != null) {
	            context = container.getContextDefinition();
	        }

	        return context;
	    }
	
    public String getHelpTag() {
		return helpTag;
	};

}
