/*
 * Provides the properties dialog that edits an implicit-confirmation step in three tabs: General,
 * Prompt and Input. setObject must run first. It stores the bean, fills the contact list from the
 * workflow's Contact-typed variables, and loads the prompt, timeout and flag values into the
 * fields. canClose then parses every tab and requires a contact to be selected. Only after both
 * checks pass does it write all values back to the bean. The prompt and timeout panels resolve
 * their expressions against one context built from the workflow's variable definitions.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.contact.Contact;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.JBooleanField;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Implements a properties dialog for ImplicitConfirmationStep step bean. 
 */

public class ImplicitConfirmStepCustomizer extends JPanel implements
        Customizer, ExtendedCustomizerUI {
    /**
     * Returned unchanged by getHelpTag to pick the help topic for this dialog.
     */
    private static final String helpTag = "ImplicitConfirmationStep";

    /**
     * Assigned in setObject and read by every other method except getHelpTag, so calling them
     * before setObject fails on a null bean.
     */
    protected ImplicitConfirmStep theBean;

    private final JComboBox lstContact = new JComboBox();

	private final ExpressionPanel initialPromptExprPanel = new ExpressionPanel(
			"Prompt", ImplicitConfirmStep.getPromptValidator());

    private final ExpressionPanel lstTimeout = new ExpressionPanel("Timeout",
            ImplicitConfirmStep.getIntegerValidator());

    private final JBooleanField InterruptRadioBtn = new JBooleanField();

    private final JBooleanField COPERadioButton = new JBooleanField();

    private final ExpressionContainer contentPane;

    private final ExpressionContainer promptPane;

    private final ExpressionContainer inputPane;

    public ImplicitConfirmStepCustomizer() {
        super(new BorderLayout());

        JLabel lblContact = new JLabel("Contact:");
        lblContact.setLabelFor(lstContact);
        lblContact = new JLabel("Interruptible:");
        lblContact.setLabelFor(InterruptRadioBtn);
        lblContact = new JLabel("Continue On Prompt Errors:");
        lblContact.setLabelFor(COPERadioButton);

        // Seeds the timeout field with the ready-made choices 1 through 10.
        lstTimeout.addItems(new Object[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });

        contentPane = new ExpressionContainer(new JComponent[] { lstContact,
                InterruptRadioBtn });

        promptPane = new ExpressionContainer(new JComponent[] {
                initialPromptExprPanel, COPERadioButton });

        inputPane = new ExpressionContainer(new JComponent[] { lstTimeout,
                null });

        // Each tab is an ExpressionContainer, and canClose asks each one to parse its fields
        // before anything is saved.
        JTabbedPane tab = new JTabbedPane();
        add(tab);
        tab.addTab("General", contentPane);
        tab.addTab("Prompt", promptPane);
        tab.addTab("Input", inputPane);
    }

    /**
     * Obtains the names of the workflow context variables whose type is a
     * Contact, sorted in ascending order.
     * 
     * @return null if the workflow or its context definition is missing.
     */
    String[] getContactVariableNamesFromContext() {
        WFWorkflow container = theBean.getContainer();
        if (container == null) {
            return null;
        }

        WFContextDefinition context = container.getContextDefinition();
        if (context == null) {
            return null;
        }

        // Builds the list by insertion sort: each Contact-typed name goes before the first stored
        // name that compares greater, or at the end if none does. Example: names arriving as "b",
        // "a", "c" give [b], then [a, b], then [a, b, c].
        Enumeration nameEnum = context.getNames();
        Vector resultArray = new Vector();
        while (nameEnum.hasMoreElements()) {
            int index = 0;
            boolean foundIndex = false;
            Enumeration resultEnum = resultArray.elements();
            Object newElement = nameEnum.nextElement();
            if (Contact.class.isAssignableFrom(context.getType((String) newElement))) {

				// searching for the position for new Element accor to sort
				// criteria in this case : ascending
                while (resultEnum.hasMoreElements()) {
                    Object resultElement = resultEnum.nextElement();
                    String newString = new String(newElement.toString());
                    String resultString = new String(resultElement.toString());

                    // String.compareTo is case-sensitive, so "Zed" sorts before "abc" because
                    // upper-case letters have lower code values.
                    if (newString.compareTo(resultString) < 0) {
                        // indexOf returns the position of the first element equal to the one just
                        // found, which is the slot the new name is inserted into.
                        index = resultArray.indexOf(resultElement);
                        foundIndex = true;
                        break;
                    }
                }

                if (foundIndex) {
                    resultArray.insertElementAt(newElement, index);
                } else {
                    resultArray.addElement(newElement);
                }
            }
        }

        // The trimmed Vector is copied into an array of exactly its size, so an empty context
        // yields an empty array rather than null.
        resultArray.trimToSize();
        String[] result = new String[resultArray.size()];
        resultArray.copyInto(result);

        return result;
    }

    public void setObject(Object bean) {
        theBean = (ImplicitConfirmStep) bean;
		
		// With no workflow or context definition the method returns here, leaving the contact list
		// empty and the fields unset, so canClose later finds no selection and rejects the dialog.
		WFContextDefinition context = getContext();
		if (context == null) {
			return;
		}
		
		// The prompt and timeout panels below share this one context, so both resolve variable
		// names against the same workflow definition.
		ExpressionContext exprContext = new WFExpressionContext(context);
        // The placeholder goes in first, so it holds index 0 and is the default choice when the
        // bean has no contact name.
        lstContact.addItem("--Triggering Contact--");

        String[] contactVariableNames = getContactVariableNamesFromContext();
        if (contactVariableNames != null) {
            for (int i = 0; i < contactVariableNames.length; i++) {
                lstContact.addItem(contactVariableNames[i]);
            }
        }
        String CName = theBean.getContactVarName();

        if (CName == null) {
            lstContact.setSelectedIndex(0);
        } else {
            // choose the item from the combolist
            lstContact.setSelectedItem(CName);
        }

		initialPromptExprPanel.setContext(exprContext);
		initialPromptExprPanel.setExpression(theBean.getInitialPromptExpr());

		lstTimeout.setContext(exprContext);
		lstTimeout.setExpression(theBean.getTimeoutExpr());

        /** ************ get the basic display information************* */

        // prompt
        boolean CTIRadio = theBean.getInterruptibleFlag();
        InterruptRadioBtn.setValue(CTIRadio);

        boolean COPERadio = theBean.getContinueOnPromptErrors();
        COPERadioButton.setValue(COPERadio);

    }

    WFContextDefinition getContext() {
		WFWorkflow container = theBean.getContainer();
		if (container == null) {
			return null;
		}

		WFContextDefinition context = container.getContextDefinition();
		if (context == null) {
			return null;
		}
		return context;
    }

    public boolean canClose() {
		// The && stops at the first pane that fails to parse, so later panes are not parsed and
		// nothing is written to the bean.
		if (!(contentPane.parseAll() && promptPane.parseAll() && inputPane.parseAll())) {
			return false;
		}

		// With no selection (index -1) the contact becomes "". That happens only when setObject
		// returned early and the list is empty, and it triggers the error dialog below.
		String contact = (lstContact.getSelectedIndex() != -1) ? (String) lstContact
				.getSelectedItem()
				: "";
		if (contact.length() == 0) {
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(this,
					"Select a variable for the Contact.", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
        // The bean is changed only after every check has passed. When index 0 is selected, the
        // placeholder's label text is what gets stored as the contact name.
        theBean.setContactVarName(contact);

        theBean.setInitialPromptExpr(initialPromptExprPanel.getExpression());

        boolean getInterruptFlag = InterruptRadioBtn.getValue();

        theBean.setInterruptibleFlag(getInterruptFlag);

        boolean getCOPE = COPERadioButton.getValue();

        theBean.setContinueOnPromptErrors(getCOPE);

        theBean.setTimeoutExpr(lstTimeout.getExpression());

        return true;
    }

    /* (non-Javadoc)
     * @see com.cisco.wfapi.step.ExtendedCustomizerUI#getHelpTag()
     */
    public String getHelpTag() {
        return helpTag;
    }
}
