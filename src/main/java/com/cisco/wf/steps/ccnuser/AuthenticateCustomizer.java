/*
 * Swing editor for an Authenticate step. setObject copies the bean's user expression, credential
 * expression and credential type into two expression panels and a Password/PIN toggle. canClose
 * validates the panels and writes them back. The toggle's listener retitles the credential panel
 * between Password and PIN. setObject must be called first, because getContext and canClose use
 * the bean it stores.
 */
package com.cisco.wf.steps.ccnuser;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.JBooleanField;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Authenticate customizer UI
 */
public class AuthenticateCustomizer extends JPanel implements Customizer,
        ExtendedCustomizerUI {

    private static final String helpTag = "authenticate";

    /**
     * Indicates that the credentialType is Password.
     *  
     */
    public static final Integer PASSWORD_INDEX = new Integer(0);

    /**
     * Indicates that the credentialType is PIN.
     *  
     */
    public static final Integer PIN_INDEX = new Integer(1);

    /**
     * Bean that is customized.
     */
    private Authenticate theBean;

    /**
     * Uses the same validators that Authenticate applies in compile and preprocess.
     */
    private final ExpressionPanel userChoice = new ExpressionPanel("User",
            Authenticate.getUserValidator());

    private final ExpressionPanel credentialChoice = new ExpressionPanel(
            "Password", Authenticate.getCredValidator());

    /**
     * True selects Password and false selects PIN.
     */
    private final JBooleanField passwordRadio = new JBooleanField("Password",
            "PIN");

    private final ExpressionContainer contentPane;

    /**
     * Creates a new AuthenticateCustomizer instance
     */
    public AuthenticateCustomizer() {
        super(new BorderLayout());

        JLabel lblCredType = new JLabel("Credential Format:");
        lblCredType.setLabelFor(passwordRadio);

        passwordRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                updatePWDPINLabel();
            }

        });

        // Grouped so that canClose can validate all fields with one parseAll call.
        contentPane = new ExpressionContainer(new JComponent[] { userChoice,
                passwordRadio, credentialChoice });
        JTabbedPane tab = new JTabbedPane();
        add(tab);

        tab.addTab("General", contentPane);
    }

    private void updatePWDPINLabel() {
        if (passwordRadio.getValue()) {
            credentialChoice.setTitle("Password");
        } else {
            credentialChoice.setTitle("PIN");
        }
    }

    /**
     * sets the bean to be customized
     * 
     * @param bean
     *            should be the step bean that is being customized
     */

    public void setObject(Object bean) {
        theBean = (Authenticate) bean;
        WFContextDefinition context = getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);

        userChoice.setContext(exprContext);
        userChoice.setExpression(theBean.getUserExpr());

        credentialChoice.setContext(exprContext);
        credentialChoice.setExpression(theBean.getCredentialExpr());

        // Only PIN_INDEX selects PIN. Any other stored type shows Password.
        if ((theBean.getCredentialType()).equals(AuthenticateCustomizer.PIN_INDEX)) {
            passwordRadio.setValue(false);
        } else {
            passwordRadio.setValue(true);
        }
        // Brings the credential panel title in line with the type just loaded.
        updatePWDPINLabel();
    }

    /**
     * Returns null when the bean has no workflow or the workflow has no context definition.
     */
    WFContextDefinition getContext() {
        WFWorkflow container = theBean.getContainer();

        if (container == null) { return null; }

        WFContextDefinition context = container.getContextDefinition();

        if (context == null) { return null; }

        return context;
    }

    /**
     * Returns true if the Customizer is "valid" and can be closed
     * 
     * @return true if the Customizer can be closed
     */
    public boolean canClose() {
        // If any field fails to parse, the bean is left unchanged and false keeps the dialog open.
        if (!contentPane.parseAll()) { return false; }

        theBean.setUserExpr(userChoice.getExpression());
        theBean.setCredentialExpr(credentialChoice.getExpression());

        // For example, the toggle on Password stores PASSWORD_INDEX (0), and the toggle off stores
        // PIN_INDEX (1).
        if (passwordRadio.getValue()) {
            theBean.setCredentialType(PASSWORD_INDEX);
        } else {
            theBean.setCredentialType(PIN_INDEX);
        }
        return true;
    }

    /**
     * Retrieves the Help Id for this Customizer
     * 
     * @return String - Help Id
     */
    public String getHelpTag() {
        return helpTag;
    }

}
