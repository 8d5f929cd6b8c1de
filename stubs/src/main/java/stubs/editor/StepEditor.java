package stubs.editor;

import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.jbstep.WFJBStep;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;

import java.awt.Component;
import java.beans.BeanDescriptor;
import java.beans.Customizer;
import java.beans.Introspector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Stands in for the script editor program (not part of this tree): it puts the step bean named on
 * its command line in a script with the String variables named after it, opens the customizer its
 * BeanInfo names, and prints the step's compile errors. With -exit it closes after showing.
 * Usage: StepEditor stepClass [variable ...] [-exit]
 */
public class StepEditor {
    public static void main(String[] args) throws Exception {
        final WFJBStep step = (WFJBStep) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        WFWorkflowImpl script = new WFWorkflowImpl("edit.aef");
        boolean exit = false;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("-exit")) {
                exit = true;
            } else {
                script.getVariables().add(args[i], String.class, "");
            }
        }
        script.addStep(step);
        BeanDescriptor bd = Introspector.getBeanInfo(step.getClass()).getBeanDescriptor();
        final Customizer customizer = (Customizer) bd.getCustomizerClass().getDeclaredConstructor().newInstance();
        final JFrame frame = new JFrame(bd.getDisplayName());
        SwingUtilities.invokeAndWait(() -> {
            customizer.setObject(step);
            frame.getContentPane().add((Component) customizer);
            frame.pack();
            frame.setVisible(true);
        });
        System.out.println("customizer " + customizer.getClass().getName() + " showing "
            + ((Component) customizer).isShowing());
        CompilationReport report = new CompilationReport();
        step.compile(report);
        for (Object e : report.getErrors()) {
            System.out.println("compile error: " + e);
        }
        if (exit) {
            SwingUtilities.invokeAndWait(frame::dispose);
            System.exit(0);
        }
    }
}
