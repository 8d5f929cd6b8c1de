/*
 * Swing editor for a GetHttpHeaderStep, laid out as five tabs. The tabs are the contact choice,
 * three tables mapping header, parameter and cookie names to workflow variables, and a list of CGI
 * variable assignments. setObject loads the bean's current settings into these widgets using the
 * workflow's context definition. canClose validates the contact choice and parses every tab, and
 * only when all of them succeed does it write the values back to the bean. The name-suggestion
 * property maps are static, loaded on first use, and shared by all instances.
 */
package com.cisco.wf.steps.http;

import com.cisco.config.Config;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionList;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.Properties;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Implementing Constants lets TRACE_SUB_FACILITY_NAME be used here without qualification.
 */
public class GetHttpHeaderStepCustomizer extends JPanel
           implements Customizer, ExtendedCustomizerUI, Mnemonics, Constants, LogLevels
{
    /**
     * Finds or creates a header name property Value-Key map.
     * Registered components displaying header names require this map.
     */
    static Properties getHeaderNameProperties()
    {
        // Loaded lazily. Any exception is swallowed and null is returned, and because the field
        // stays null the next call tries again.
        if( headerNameProperties == null )
        {
            try
            {
                headerNameProperties =
                    Config.getProperties( "HttpHeaderNames.properties" );
            }
            catch( Exception ignore )
            {
            }
        }
        return headerNameProperties;
    }

    /**
     * Finds or creates a parameter name property Value-Key map.
     * Registered components displaying parameter names require this map.
     */
    static Properties getParmNameProperties()
    {
        if( parmNameProperties == null )
        {
            try
            {
                // Parameter names come from Config.getTempProperties, while header and cookie
                // names come from Config.getProperties.
                parmNameProperties =
                    Config.getTempProperties( "HttpParmNames.properties" );
            }
            catch( Exception ignore )
            {
            }
        }
        return parmNameProperties;
    }

    /**
     * Finds or creates a cookie name property Value-Key map.
     * Registered components displaying cookie names require this map.
     */
    static Properties getCookieNameProperties()
    {
        if( cookieNameProperties == null )
        {
            try
            {
                cookieNameProperties =
                    Config.getProperties( "HttpCookieNames.properties" );
            }
            catch( Exception ignore )
            {
            }
        }
        return cookieNameProperties;
    }
    // The Header Name property Value-Key map
    private static Properties headerNameProperties = null;

    // The Parm Name property Value-Key map
    private static Properties parmNameProperties = null;

    // The Cookie Name property Value-Key map
    private static Properties cookieNameProperties = null;

    /**
     * The value returned by getHelpTag.
     */
    private static final String HELPTAG = "gethttpsessioninfo";

    protected GetHttpHeaderStep theBean;
    protected transient Log log = Log.getLog( TRACE_SUB_FACILITY_NAME );

    /**
     * Each of the three tables has two columns: names in column 0 and target variables in column
     * 1.
     */
    private final ExpressionTable headers = new ExpressionTable( "Header" );
    private final ExpressionTable parms = new ExpressionTable( "Parameter" );
    private final ExpressionTable cookies = new ExpressionTable( "Cookie" );
    private final ExpressionList envs =
        new ExpressionList( "CGI Variable", "Name", "Variable" );
    private final JComboBox contactChoice = new JComboBox();
    private final ExpressionContainer contentPane;

    private final ExpressionContainer headerPane;
    private final ExpressionContainer parmPane;
    private final ExpressionContainer cookiePane;
    private final ExpressionContainer envPane;

    public GetHttpHeaderStepCustomizer()
    {
        super( new BorderLayout() );

        // Create user interface elements of the customizer
        JLabel contactLabel = new JLabel( "Http Contact:" );
        contactLabel.setLabelFor( contactChoice ); // mnemonics
        // The General tab contains only the contact combo.
        contentPane =
            new ExpressionContainer( new JComponent[]{ contactChoice } );

        // Headers tab
        ExpressionPanel name = new ExpressionPanel(
                "Name",
                GetHttpHeaderStep.getNameValidator(),
                getHeaderNameProperties() );
        // The same name vetoer is attached to the name column of each of the three tables.
        name.getExpression().addVetoer( GetHttpHeaderStep.getNameVetoer() );
        name.setButtonVisible( false ); // embed button
        ExpressionPanel var = new ExpressionPanel(
                "Variable",
                GetHttpHeaderStep.getStrDecVarValidator() );
        var.setButtonVisible( false ); // embed button
        // The order in which columns are added fixes the indexes 0 and 1 that setObject and
        // canClose use.
        headers.addColumn( new ExpressionTable.Column( name ) );
        headers.addColumn( new ExpressionTable.Column( var ) );
        headerPane = new ExpressionContainer( new JComponent[]{ headers } );

        // Parms tab
        name = new ExpressionPanel(
                "Name",
                GetHttpHeaderStep.getNameValidator(),
                getParmNameProperties() );
        name.getExpression().addVetoer( GetHttpHeaderStep.getNameVetoer() );
        name.setButtonVisible( false ); // embed button
        var = new ExpressionPanel(
                "Variable",
                GetHttpHeaderStep.getStrDecVarValidator() );
        var.setButtonVisible( false ); // embed button
        parms.addColumn( new ExpressionTable.Column( name ) );
        parms.addColumn( new ExpressionTable.Column( var ) );
        parmPane = new ExpressionContainer( new JComponent[]{ parms } );

        // Cookies tab
        name = new ExpressionPanel(
                "Name",
                GetHttpHeaderStep.getNameValidator(),
                getCookieNameProperties() );
        name.getExpression().addVetoer( GetHttpHeaderStep.getNameVetoer() );
        name.setButtonVisible( false ); // embed button
        var = new ExpressionPanel(
                "Variable",
                GetHttpHeaderStep.getStrDecVarValidator() );
        var.setButtonVisible( false ); // embed button
        cookies.addColumn( new ExpressionTable.Column( name ) );
        cookies.addColumn( new ExpressionTable.Column( var ) );
        cookiePane = new ExpressionContainer( new JComponent[]{ cookies } );

        // CGI Variables tab
        ExpressionPanel[] panels =
            new ExpressionPanel[GetHttpHeaderStep.ENV_NAMES.length];
        // One panel is built per ENV_NAMES entry. getEnvVarValidator() is called on every
        // iteration and must return an array at least as long as ENV_NAMES.
        for( int i = 0; i < panels.length; i++ )
        {
            panels[i] = new ExpressionPanel(
                    GetHttpHeaderStep.ENV_NAMES[i],
                    GetHttpHeaderStep.getEnvVarValidator()[i] );
            panels[i].setButtonVisible( false ); // embed button
        }
        envs.setExpressionsPanels( panels );
        envPane = new ExpressionContainer( new JComponent[]{ envs } );

        // Tabbed Pane
        JTabbedPane tab = new JTabbedPane();

        // Add the tabs to the JTabbedPane container
        this.add( tab );
        // Tabs appear in the order they are added, with General first.
        tab.addTab( "General", contentPane );
        tab.addTab( "Headers", headerPane );
        tab.addTab( "Parameters", parmPane );
        tab.addTab( "Cookies", cookiePane );
        tab.addTab( "CGI Variables", envPane );
    }

    public void setObject( Object bean )
    {
        // Keep reference to the bean
        this.theBean = ( GetHttpHeaderStep )bean;

        WFContextDefinition context = getContext();

        // Without a context definition, only theBean is set and the combo stays empty. canClose
        // then finds no selection and rejects the close.
        if( context == null )
            return;

        ExpressionContext exprContext = new WFExpressionContext( context );
        // This second context, built with the extra null argument, is used only by the CGI
        // variable list.
        ExpressionContext exprContextWEO =
            new WFExpressionContext( context, null );

        // set the GUI elements according to the workflow

        contactChoice.addItem( BaseStep.DEFAULT_CONTACT_ITEM );
        String items[] =
            theBean.getVariableNamesFromContext( theBean.CONTACT_TYPE );
        if( items != null )
        {
            for( int i = 0; i < items.length; i++ )
            {
                contactChoice.addItem( items[i] );
            }
        }

        // A non-editable JComboBox ignores a selection that is not in its list. If the stored name
        // is no longer a Contact variable, the sentinel added first stays selected.
        contactChoice.setSelectedItem( theBean.getContactVarName() );
        headers.setContext( exprContext );
        // Name and variable arrays are loaded into columns 0 and 1 and are expected to line up row
        // by row.
        headers.setExpressionsAt( theBean.getHeaderNames(), 0 );
        headers.setExpressionsAt( theBean.getHeaderVars(), 1 );
        parms.setContext( exprContext );
        parms.setExpressionsAt( theBean.getParmNames(), 0 );
        parms.setExpressionsAt( theBean.getParmVars(), 1 );
        cookies.setContext( exprContext );
        cookies.setExpressionsAt( theBean.getCookieNames(), 0 );
        cookies.setExpressionsAt( theBean.getCookieVars(), 1 );
        envs.setContext( exprContextWEO );
        envs.setExpressions( theBean.getEnvVars() );
    }

    public String getHelpTag()
    {
        return HELPTAG;
    }

    WFContextDefinition getContext()
    {
        // get the workflow so that we can access the context definition
        WFWorkflow myWorkflow = ( WFWorkflow )theBean.getContainer();
        // Returns null when the bean is not in a workflow or the workflow has no context
        // definition.
        if( myWorkflow == null )
            return null;

        // access the WFWorkflow to get the ContextDefinition
        WFContextDefinition myContext = myWorkflow.getContextDefinition();
        if( myContext == null )
            return null;

        return myContext;
    }

    public boolean canClose()
    {
        String contactVarName = ( String )contactChoice.getSelectedItem();
        // Both null, which happens when the combo is empty, and an empty string count as no
        // selection.
        if( contactVarName == null || contactVarName.equals( "" ) )
        {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(
                    this,
                    "Please select a contact variable",
                    "No Contact Variable Selected",
                    JOptionPane.ERROR_MESSAGE );
            contactChoice.requestFocus();

            return false;
        }
        // The && chain stops at the first tab that fails to parse. In that case later tabs are not
        // parsed and nothing is written to the bean.
        if( !( contentPane.parseAll() &&
                headerPane.parseAll() &&
                parmPane.parseAll() &&
                cookiePane.parseAll() &&
                envPane.parseAll() ) )
        {
            return false;
        }
        // Values reach the bean only after every check has passed, so a rejected close leaves it
        // unchanged. setContactVarName also notifies the bean's description listeners.
        theBean.setContactVarName( contactVarName );
        theBean.setHeaderNames( headers.getExpressionsAt( 0 ) );
        theBean.setHeaderVars( headers.getExpressionsAt( 1 ) );
        theBean.setParmNames( parms.getExpressionsAt( 0 ) );
        theBean.setParmVars( parms.getExpressionsAt( 1 ) );
        theBean.setCookieNames( cookies.getExpressionsAt( 0 ) );
        theBean.setCookieVars( cookies.getExpressionsAt( 1 ) );
        theBean.setEnvVars( envs.getExpressions() );

        return true;
    }
}
