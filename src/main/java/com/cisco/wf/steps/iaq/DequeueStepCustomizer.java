/*
 * Swing editor for a DequeueStep. setObject fills a combo box with the triggering-contact marker
 * plus every workflow variable of contact type, and loads the step's CSQ expression into an
 * expression panel. canClose parses the panel, then writes the expression and the selected contact
 * name back to the step. setObject must run before canClose, because canClose writes to theBean.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DequeueStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI {
		protected DequeueStep theBean;
		private static final String helpTag = "DequeueStep" ;
		
		private final JComboBox contactChoice = new JComboBox();
		private final ExpressionPanel csqExprPanel = new ExpressionPanel("Contact Service Queue", DequeueStep.getCSQValidator());
		private final ExpressionContainer contentPane;
	    
		public DequeueStepCustomizer() {
			super(new BorderLayout());
			JLabel contactLabel = new JLabel("Contact:");
	        contactLabel.setLabelFor(contactChoice);
			// The combo box is placed in the ExpressionContainer alongside the CSQ panel, so
			// parseAll in canClose covers the whole form.
			contentPane = new ExpressionContainer(new JComponent[] {contactChoice, csqExprPanel});
	        
			JTabbedPane tab = new JTabbedPane();  
			add(tab);
			tab.addTab("General", contentPane);
		}

		public void setObject(Object bean) {
			this.theBean = (DequeueStep)bean;
			WFContextDefinition context = getContext();
			// If the step has no containing workflow or no context definition, the combo box stays
			// empty and the panel gets no expression.
			if(context == null)
				return;
			ExpressionContext exprContext = new WFExpressionContext(context);
			// The marker is added first so it becomes the default selection. The string must stay
			// identical to the one DequeueStep tests for.
			contactChoice.addItem("--Triggering Contact--");
			DequeueStep theBean = this.theBean;
			DequeueStep currentBean = this.theBean;
			// Offer the context variables of contact type as choices
			String[] contactNameList = theBean.getVariableNamesFromContext(DequeueStep.CONTACT_TYPE);

			for( int m = 0; m < contactNameList.length; m++){
				contactChoice.addItem(contactNameList[m]);
			}
			// If the stored name is no longer a contact variable, the non-editable JComboBox
			// ignores it, and the marker added first stays selected.
			contactChoice.setSelectedItem(this.theBean.getContactVarName());
			this.csqExprPanel.setContext(exprContext);
			this.csqExprPanel.setExpression(this.theBean.getCSQExpr());			
		}


		public boolean canClose() {
			// A failed parse returns false before either setter runs, so the step keeps its
			// previous contact and CSQ.
			if(!this.contentPane.parseAll()){
				return false;
			}
			this.theBean.setCSQExpr(this.csqExprPanel.getExpression());
			// Every item in the combo box is a String, so this cast holds for any selection.
			this.theBean.setContactVarName((String)this.contactChoice.getSelectedItem());
			return true;
		}
	
		public String getHelpTag() {
			return helpTag;
		}
		
		
		//Retrieve the context
		WFContextDefinition getContext() {
		    // Returns null both when the step is not in a workflow and when the workflow has no
		    // context definition. setObject handles both cases by returning early.
		    WFWorkflow container = theBean.getContainer();
		    if (container == null)
		      return null;
		    WFContextDefinition context = container.getContextDefinition();
		    if (context == null)
		      return null;

		    return context;
		}
		
}
