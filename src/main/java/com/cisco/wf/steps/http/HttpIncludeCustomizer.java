/*
 * A Swing editor for an HttpInclude step with two tabs: General holds a contact selector and a URI
 * path panel, and the parameters tab holds a two-column key/value expression table. setObject must
 * run first, because it binds the bean, fills the selector and loads the bean's expressions.
 * canClose validates the input and only then writes the contact, path, keys and values back into
 * the bean. The key column uses ApplyJSPCustomizer's key properties and vetoes duplicate keys.
 */
package com.cisco.wf.steps.http;

import com.cisco.expression.DuplicateExpressionPanelVetoer;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.WFExpressionContext;
import com.cisco.util.Properties;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.Toolkit;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class HttpIncludeCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI
{
	private final static String HELPTAG = "httpinclude";
	protected HttpInclude		theBean;
	static Properties getParmKeysProperties()
	{
		return ApplyJSPCustomizer.getParmKeysProperties();
	}
	private final JComboBox				contactChoice			= new JComboBox();
	private final ExpressionPanel		templateExpressionPanel	= new ExpressionPanel( "URI Path",
																		HttpInclude.getURIValidator() );
	private final ExpressionTable		paramList				= new ExpressionTable( "Parameter" );
	private final ExpressionContainer	contentPane;
	private final ExpressionContainer	parmPane;
	public HttpIncludeCustomizer()
	{
		// general panel
		JLabel label = new JLabel( "Http Contact:" );
		label.setLabelFor( contactChoice );
		// parameters panel
		ExpressionPanel key = new ExpressionPanel( "Key", HttpInclude.getParmKeyValidator(), getParmKeysProperties() );
		key.setButtonVisible( false );
		ExpressionPanel val = new ExpressionPanel( "Value", HttpInclude.getParmValValidator() );
		ExpressionTable.Column kcol = new ExpressionTable.Column( key );
		key.addVetoer( new DuplicateExpressionPanelVetoer( kcol ) );
		paramList.addColumn( kcol );
		paramList.addColumn( new ExpressionTable.Column( val ) );
		contentPane = new ExpressionContainer( new JComponent[ ] { contactChoice, templateExpressionPanel } );
		parmPane = new ExpressionContainer( new JComponent[ ] { paramList, null } );
		JTabbedPane tab = new JTabbedPane();
		add( tab );
		tab.addTab( "General", contentPane );
		tab.addTab( "\"parameters\" Map", parmPane );
	}

	/* (non-Javadoc)
	 * @see java.beans.Customizer#setObject(java.lang.Object)
	 */
	public void setObject( Object bean )
	{
		this.theBean = ( HttpInclude ) bean;
		ExpressionContext exprContext = new WFExpressionContext( getContext() );
		// The triggering-contact entry is listed first, followed by the context's variables of
		// HttpInclude.CONTACT_TYPE; a null list adds nothing.
		contactChoice.addItem( "--Triggering Contact--" );
		String[ ] contactVariableNames = this.theBean.getVariableNamesFromContext( HttpInclude.CONTACT_TYPE );
		if ( contactVariableNames != null )
		{
			for ( int i = 0; i < contactVariableNames.length; i++ )
			{
				contactChoice.addItem( contactVariableNames[ i ] );
			}
		}
		contactChoice.setSelectedItem( this.theBean.getContactVarName() );
		templateExpressionPanel.setContext( exprContext );
		templateExpressionPanel.setExpression( this.theBean.getPathExpression() );
		paramList.setContext( exprContext );
		// Column 0 takes the keys and column 1 the values, matching the order canClose reads back.
		paramList.setExpressionsAt( this.theBean.getParmKeys(), 0 );
		paramList.setExpressionsAt( this.theBean.getParmVals(), 1 );
	}

	public String getHelpTag()
	{
		return HELPTAG;
	}

	/**
	 * Returns null when the bean has no workflow container or the container has no context
	 * definition.
	 */
	WFContextDefinition getContext()
	{
		WFWorkflow container = this.theBean.getContainer();
		if ( container == null )
		{
			return null;
		}
		WFContextDefinition context = container.getContextDefinition();
		if ( context == null )
		{
			return null;
		}
		return context;
	}

	/**
	 * Returns false, leaving the bean unchanged, if no contact is selected (after a beep and an
	 * error dialog) or if any expression fails to parse. The bean is updated only after both
	 * checks pass.
	 */
	public boolean canClose()
	{
		String contactVarName = ( String ) contactChoice.getSelectedItem();
		if ( contactVarName == null || contactVarName.equals( "" ) )
		{
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog( this, "Please select a contact variable",
					"No Contact Variable Selected", JOptionPane.ERROR_MESSAGE );
			contactChoice.requestFocus();
			return false;
		}
		// The || short-circuits, so the parameters tab is parsed only when the General tab parses.
		if ( !contentPane.parseAll() || !parmPane.parseAll() )
		{
			return false;
		}
		this.theBean.setContactVarName( contactVarName );
		this.theBean.setPathExpression( this.templateExpressionPanel.getExpression() );
		this.theBean.setParmKeys( this.paramList.getExpressionsAt( 0 ) );
		this.theBean.setParmVals( this.paramList.getExpressionsAt( 1 ) );
		return true;
	}
}
