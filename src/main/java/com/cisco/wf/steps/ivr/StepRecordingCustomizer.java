/*
 * Builds a four-tab Swing editor for a StepRecording bean. setObject fills the contact list,
 * result document, duration, prompt and start-tone expressions, flags, terminating and cancel
 * digits, and retry count from the bean. canClose parses every tab and copies each value back only
 * when all of them succeed. Both expression contexts are built from the workflow's context
 * definition, which may be null; the prompt panels get the one that also knows the empty prompt.
 * setObject must be called before canClose, since both work on theBean.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.contact.Contact;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.LogLevels;
import com.cisco.prompt.EmptyPrompt;
import com.cisco.swing.DigitGroup;
import com.cisco.swing.JBooleanField;
import com.cisco.swing.JDigitList;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Customizer for the Recording step
 */
public class StepRecordingCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI, LogLevels, Mnemonics {

    /**
     * Returned by getHelpTag to choose this step's help topic.
     */
    private final static String helpTag = "recording";

    /**
     * Assigned only by setObject; canClose and the context helpers dereference it.
     */
    private StepRecording theBean;

    /**
     * General
     */
    private final JComboBox contactChoice = new JComboBox();
    /**
     * The variable button is hidden in the constructor, and the parsed expression is stored
     * through setResultDocObjName.
     */
    private final ExpressionPanel docVar = new ExpressionPanel("Result Document", StepRecording.getDocVarValidator());

    private final ExpressionPanel recDurationExpPanel = new ExpressionPanel("Duration", StepRecording.getIntegerValidator());

    private final JBooleanField intButton = new JBooleanField();

    /**
     * Both prompt panels use the prompt validator and, from setObject on, the context that
     * includes EmptyPrompt.prompt.
     */
    private final ExpressionPanel mediaAddrExpPanel = new ExpressionPanel("Prompt", StepRecording.getPromptValidator());
    private final ExpressionPanel startToneExpPanel = new ExpressionPanel("Start Tone", StepRecording.getPromptValidator());

    private final JBooleanField bargeInRadioButton = new JBooleanField();
    private final JBooleanField COPERadioButton = new JBooleanField();

    /**
     * The two lists are built from the same characters in a different order: # comes first for the
     * terminating digit and * first for the cancel digit.
     */
    private final JDigitList terminatingKey = new JDigitList("#*N");
    private final JDigitList cancelKey = new JDigitList("*#N");

    /**
     * Offers 0 through 9 as ready choices; other values still pass through the integer validator.
     */
    private final ExpressionPanel maxRetries = new ExpressionPanel("Maximum Retries", StepRecording.getIntegerValidator());

    private final JBooleanField flushInputBufButton = new JBooleanField();

    private final ExpressionContainer contentPane;
    private final ExpressionContainer promptPane;
    private final ExpressionContainer inputPane;
    private final ExpressionContainer filterPane;

    public StepRecordingCustomizer() {
        super(new BorderLayout());

        // The labels are local; setLabelFor only links each label text to its field.
        JLabel contactLabel = new JLabel("Contact:");
        contactLabel.setLabelFor(this.contactChoice);

        JLabel intLabel = new JLabel("Interruptible:");
        intLabel.setLabelFor(this.intButton);

        JLabel brgInLabel = new JLabel("Barge In:");
        brgInLabel.setLabelFor(this.bargeInRadioButton);

        JLabel COPELabel = new JLabel("Continue On Prompt Errors:");
        COPELabel.setLabelFor(this.COPERadioButton);

        JLabel terminatingKeyLabel = new JLabel("Terminating Digit:");
        terminatingKeyLabel.setLabelFor(this.terminatingKey);

        JLabel cancelKeyLabel = new JLabel("Cancel Digit:");
        cancelKeyLabel.setLabelFor(this.cancelKey);
        JLabel flushInputBufLabel = new JLabel("Flush Input Buffer:");
        flushInputBufLabel.setLabelFor(this.flushInputBufButton);

        // prevent the variable button of the doc variable from displaying
        docVar.setButtonVisible(false);

        // Fixup the max retry choice
        maxRetries.addItems(new Object[]{
                    new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4),
                    new Integer(5), new Integer(6), new Integer(7), new Integer(8), new Integer(9)});

        // Both digit lists join one DigitGroup, so their choices are managed together by that
        // group.
        DigitGroup dg = new DigitGroup();
        dg.add(this.terminatingKey);
        dg.add(this.cancelKey);

        // These containers are what canClose parses. Recording duration and the two digit lists
        // sit on the Filter tab.
        this.contentPane = new ExpressionContainer(new JComponent[]{contactChoice, intButton, docVar});
        this.promptPane = new ExpressionContainer(new JComponent[]{mediaAddrExpPanel, startToneExpPanel,
                    bargeInRadioButton, COPERadioButton});
        this.inputPane = new ExpressionContainer(new JComponent[]{maxRetries, flushInputBufButton});
        this.filterPane = new ExpressionContainer(new JComponent[]{recDurationExpPanel, terminatingKey,
                    cancelKey});

        JTabbedPane tab = new JTabbedPane();
        add(tab);
        tab.addTab("General", contentPane);
        tab.addTab("Prompts", promptPane);
        tab.addTab("Input", inputPane);
        tab.addTab("Filter", filterPane);
    }

    @Override
    public void setObject(Object bean) {
        // Any bean that is not a StepRecording fails here with ClassCastException.
        this.theBean = (StepRecording) bean;
        WFContextDefinition context = getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);
        // Only the prompt and start-tone panels get this context; the other expression panels use
        // the plain one.
        ExpressionContext exprContextWEP = new WFExpressionContext(context, EmptyPrompt.prompt);

        // General
        this.contactChoice.addItem("--Triggering Contact--");

        // Null without a context.
        String[] contactObjNames = getContactVariableNamesFromContext();
        // The null test in the loop condition skips the loop when there is no context.
        for (int i = 0; contactObjNames != null && i < contactObjNames.length; i++) {
            this.contactChoice.addItem(contactObjNames[i]);
        }
        // The bean's contact name is selected only when at least one contact variable exists.
        // Otherwise the placeholder at index 0 is chosen, even if the bean holds another name.
        if (contactObjNames != null && contactObjNames.length > 0) {
			// select contactObjName from list
            this.contactChoice.setSelectedItem(this.theBean.getContactObjName());
        } else {
			// select selection of "--Triggering Contact--"
            this.contactChoice.setSelectedIndex(0);
        }

        docVar.setContext(exprContext);
        docVar.setExpression(this.theBean.getResultDocObjName());

        this.recDurationExpPanel.setContext(exprContext);
        this.recDurationExpPanel.setExpression(this.theBean.getRecordingDurationExpr());

        this.intButton.setValue(this.theBean.getPromptInterruptable());

        this.COPERadioButton.setValue(this.theBean.getContinueOnPromptErrors());

        this.mediaAddrExpPanel.setContext(exprContextWEP);
        this.mediaAddrExpPanel.setExpression(this.theBean.getPromptMediaAddrExpr());

        this.bargeInRadioButton.setValue(this.theBean.getBargeIn());

        this.startToneExpPanel.setContext(exprContextWEP);
        this.startToneExpPanel.setExpression(this.theBean.getStartToneExpr());

        this.terminatingKey.setValue(this.theBean.getTerminatingKey());

        this.cancelKey.setValue(this.theBean.getCancelKey());

        this.maxRetries.setContext(exprContext);
        this.maxRetries.setExpression(this.theBean.getMaxRetriesExpr());

        this.flushInputBufButton.setValue(this.theBean.getFlushInputBuf());
    }

    /**
     * Each tab is parsed in turn, and the first failure stops the chain. Returning false before
     * any setter leaves the bean unchanged.
     */
    public boolean canClose() {

        if (!this.contentPane.parseAll()
                || !this.promptPane.parseAll()
                || !this.inputPane.parseAll()
                || !this.filterPane.parseAll()) {
            return false;
        }//fi

        // set values from panel back to the bean
        String contactName = (String) this.contactChoice.getSelectedItem();

        this.theBean.setContactObjName(contactName);
        this.theBean.setResultDocObjName(docVar.getExpression());

        this.theBean.setRecordingDurationExpr(recDurationExpPanel.getExpression());

        this.theBean.setPromptMediaAddrExpr(mediaAddrExpPanel.getExpression());

        this.theBean.setPromptInterruptable(intButton.getValue());

        this.theBean.setBargeIn(bargeInRadioButton.getValue());
        this.theBean.setContinueOnPromptErrors(COPERadioButton.getValue());
        this.theBean.setStartToneExpr(startToneExpPanel.getExpression());
        this.theBean.setTerminatingKey(terminatingKey.getValue());
        this.theBean.setCancelKey(cancelKey.getValue());

        this.theBean.setMaxRetriesExpr(maxRetries.getExpression());
        this.theBean.setFlushInputBuf(flushInputBufButton.getValue());

        return true;
    }

    /**
     * Returns the workflow's context definition, or null when there is no container or it has no
     * definition.
     */
    private WFContextDefinition getContext() {
        WFWorkflow container = this.theBean.getContainer();
        if (container == null) {
            return null;
        }
        WFContextDefinition mycontext = container.getContextDefinition();
        if (mycontext == null) {
            return null;
        }
        return mycontext;
    }//end getContext

    /**
     * Returns null without a context. Otherwise it returns an array, possibly empty, of the
     * variable names whose type is Contact or a subtype, in the definition's enumeration order.
     */
    private String[] getContactVariableNamesFromContext() {
        WFContextDefinition context = getContext();
        if (context == null) {
            return null;
        }//fi

        Enumeration nameEnum = context.getNames();
        Vector result = new Vector();
        while (nameEnum.hasMoreElements()) {
            String name = (String) nameEnum.nextElement();
            if (Contact.class.isAssignableFrom(context.getType(name))) {
                result.addElement(name);
            }//fi
        }//wend
        result.trimToSize();
        String[] resultArray = new String[result.size()];
        result.copyInto(resultArray);
        return resultArray;
    }//end getContactVariableNamesFromContext

    public String getHelpTag() {
        return StepRecordingCustomizer.helpTag;
    }
}
