/*
 * Swing customizer that edits a TextSubstitutionStep's template document expression, its result
 * document expression and a two-column table of keyword names and values. setObject binds the
 * panels to the workflow's context definition and loads the step's current expressions into them.
 * canClose writes all four expressions back to the step, but only when every panel parses. An
 * Import button scans a chosen file through the nested TextProcessor and adds one table row for
 * each keyword found between delimiter characters. setObject must run before canClose or
 * getContext, because both read theBean.
 */
package com.cisco.wf.steps.io;

import com.cisco.config.Config;
import com.cisco.doc.UserDocument;
import com.cisco.expression.DuplicateExpressionPanelVetoer;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.file.File;
import com.cisco.file.FileSystemView;
import com.cisco.swing.FileChooser;
import com.cisco.text.StringFormat;
import com.cisco.util.EmptyIterator;
import com.cisco.util.Properties;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

/**
 * Provides a UI for configuring a TextSubstitutionStep.
 */
public class TextSubstitutionStepCustomizer
        extends JPanel
        implements Customizer, ExtendedCustomizerUI {


    private static final String helpTag = "textsubstitutionforkeywords";
    /**
     * Lazily loaded cache; it stays null if loading fails, so the load is tried again on the next
     * call.
     */
    private static Properties nameProperties = null;
    /**
     * Null until setObject assigns it, and every later read of it assumes that call has happened.
     */
    protected TextSubstitutionStep theBean;

    /**
     * A failure in Config is swallowed, so callers, including the name panel built in a field
     * initializer below, may receive null.
     */
    static Properties getKeywordNameProperties() {
	if (nameProperties == null) {
	    try {
		nameProperties = Config.getTempProperties("SubstitutionKeywordNames.properties");
	    } catch (Exception e) {
	    }
	}
	return nameProperties;
    }

    private final ExpressionPanel resultDocumentChoice =
            new ExpressionPanel("Document",
                    TextSubstitutionStep.getDocVarValidator());

    private final ExpressionPanel templateDocumentChoice =
            new ExpressionPanel("Keyword Template",
                    TextSubstitutionStep.getDocValidator());

    private final JButton importButton = new JButton("Import...");

    private final ExpressionTable keywords =
            new ExpressionTable("Keyword");

    private final ExpressionContainer contentPane;

    private final ExpressionPanel name =
            new ExpressionPanel("Name",
                    TextSubstitutionStep.getKeywordNameValidator(), getKeywordNameProperties());
    /**
     * Kept as a field so the duplicate-name vetoer and the import handler can both check names
     * against this same column.
     */
    private final ExpressionTable.Column ncol;

    public TextSubstitutionStepCustomizer() {
        super(new BorderLayout());

        resultDocumentChoice.setButtonVisible(false);

        // Rejects empty keyword names; the duplicate vetoer is added below, after ncol exists.
        name.getExpression().addVetoer(TextSubstitutionStep.getEmptyStringVetoer());
        name.setButtonVisible(false);

        ExpressionPanel val =
                new ExpressionPanel("Value",
                        TextSubstitutionStep.getKeywordValValidator());

        ncol = new ExpressionTable.Column(name);
        // Rejects a name that already appears in the name column.
        name.addVetoer(new DuplicateExpressionPanelVetoer(ncol));

        keywords.addColumn(ncol);

        // Column 0 holds names and column 1 holds values; setObject and canClose refer to them by
        // these indexes.
        keywords.addColumn(new ExpressionTable.Column(val));


        importButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                try {
                    FileChooser fileChooser = new FileChooser(".",
                            new FileSystemView(UserDocument.class));
                    fileChooser.setMultiSelectionEnabled(false);
                    fileChooser.setDialogTitle("Importing Keyword Template...");
                    fileChooser.setApproveButtonText("Import");
                    fileChooser.setApproveButtonMnemonic('I');
                    fileChooser.setApproveButtonToolTipText("Import keywords from selected file");
                    FileFilter[] filters = File.getFiltersFor(UserDocument.class);
                    if (filters != null) {
                        // Document filters are added from the last one to the first.
                        for (int i = filters.length - 1; i >= 0; i--) {
                            fileChooser.addChoosableFileFilter(filters[i]);
                        }
                    }

                    // The plain-text filter is added after all the document filters.
                    com.cisco.swing.FileFilter ff = new com.cisco.swing.FileFilter(".txt", "Keyword Template Files (*.txt)");
                    fileChooser.addChoosableFileFilter(ff);

                    int option = fileChooser.showOpenDialog(TextSubstitutionStepCustomizer.this);
                    if (option == JFileChooser.APPROVE_OPTION) {
                        java.io.File selectedFile = fileChooser.getSelectedFile();
                        // The whole stream is read into a list and the reader is closed before the
                        // loop starts; a read error comes back as a RuntimeException and reaches
                        // the error dialog below.
                        Iterator i = TextProcessor.extractTag(FileSystemView.getInputStreamFor(selectedFile));
                        while (i.hasNext()) {
                            String tag = (String) i.next();
                            // Each keyword gets a fresh template row in which only the name cell
                            // is filled; the value cell keeps its template default.
                            TextExpression[] exprs = keywords.getTemplateRow();
                            exprs[0].setText(StringFormat.encode(tag));
                            try {
                                // Any exception from parsing or adding the row skips that tag
                                // only, so the rest of the import continues.
                                ncol.parse(exprs[0]);
                                keywords.addRow(exprs);
                            } catch (Exception e) {
                                // Do nothing
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any other failure, from building the chooser to reading the file, beeps and
                    // shows the exception message.
                    Toolkit.getDefaultToolkit().beep();
                    JOptionPane.showMessageDialog(TextSubstitutionStepCustomizer.this,
                            e.getMessage(), "Keyword Import Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }

        });
        keywords.addButton(importButton);


        contentPane =
                new ExpressionContainer(new JComponent[]{templateDocumentChoice,
                    keywords,
                    resultDocumentChoice});
        JTabbedPane tab = new JTabbedPane();
        add(tab);
        tab.addTab("General", contentPane);
    }

    /**
     * Returns null when the step is not inside a workflow.
     */
    public WFContextDefinition getContext() {
        WFWorkflow container = theBean.getContainer();
        if (container == null) {
            return null;
        }

        WFContextDefinition context = container.getContextDefinition();

        return context;
    }

    /**
     * With no context, the step is stored but the panels are neither bound nor filled.
     */
    public void setObject(Object bean) {
        theBean = (TextSubstitutionStep) bean;

        WFContextDefinition context = getContext();
        if (context == null) {
            return;
        }
        ExpressionContext exprContext = null;


        exprContext = new WFExpressionContext(context);
        // The value column alone gets the context built with an extra null argument; the name
        // column and both document panels share exprContext.
        ExpressionContext exprContextWEO =
                new WFExpressionContext(context, null);

        keywords.getColumn(0).setContext(exprContext);
        keywords.getColumn(1).setContext(exprContextWEO);

        keywords.setExpressionsAt(theBean.getKeywordNames(), 0);
        keywords.setExpressionsAt(theBean.getKeywordVals(), 1);

        templateDocumentChoice.setContext(exprContext);
        templateDocumentChoice.setExpression(theBean.getTemplateDocument());

        resultDocumentChoice.setContext(exprContext);
        resultDocumentChoice.setExpression(theBean.getResultDocument());
    }

    /**
     * If any panel fails to parse, the step is left unchanged and false keeps the customizer open.
     */
    public boolean canClose() {
        if (!contentPane.parseAll()) {
            return false;
        }

        theBean.setTemplateDocument(templateDocumentChoice.getExpression());
        theBean.setResultDocument(resultDocumentChoice.getExpression());
        theBean.setKeywordNames(keywords.getExpressionsAt(0));
        theBean.setKeywordVals(keywords.getExpressionsAt(1));

        return true;
    }

    public String getHelpTag() {
        return helpTag;
    }

    private static class TextProcessor {

        /**
         * This is a static value shared by every scan, and setDelimiter changes it for all later
         * calls.
         */
        static int delimiter = '%';

        public static void setDelimiter(int delim) {
            delimiter = delim;
        }

        /**
         * The reader uses the platform default charset; closing it in finally also closes the
         * given stream.
         */
        public static Iterator extractTag(InputStream is) {
            InputStreamReader isReader = new InputStreamReader(is);
            Iterator it = EmptyIterator.iterator;

            try {
                it = extractTag(isReader);
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            } finally {
                if (isReader != null) {
                    try {
                        isReader.close();
                    } catch (IOException e) {
                    }
                }
            }

            return it;
        }

        /**
         * An open or read error is swallowed, and the empty iterator is returned in its place.
         */
        public static Iterator extractTag(java.io.File file) {
            Iterator it = EmptyIterator.iterator;
            FileReader fr = null;
            try {

                fr = new FileReader(file);
                it = extractTag(fr);

            } catch (IOException e) {
            } finally {
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                    }
                }
            }
            return it;
        }

        /**
         * Tags are collected in file order, and duplicates are kept.
         */
        private static Iterator extractTag(InputStreamReader isReader) throws IOException {
            ArrayList aList = new ArrayList();
            BufferedReader br = new BufferedReader(isReader);
            String line;
            while ((line = br.readLine()) != null) {
                processLine(line, aList);
            }

            return aList.iterator();
        }

        // Adds every keyword enclosed between two delimiter characters within a token.
        private static void processLine(String line, ArrayList aList) {
            // Tokens split on whitespace, so a keyword cannot contain a space; "%a b%" yields
            // nothing.
            StringTokenizer st = new StringTokenizer(line);

            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                char[] cArray = token.toCharArray();
                boolean fTag = false;
                for (int i = 0; i < cArray.length; i++) {
                    char c = cArray[i];

                    // A delimiter toggles tag mode, so "%%" opens and closes without adding a tag.
                    if (c == delimiter) {
                        if (fTag) {
                            fTag = false;
                        } else {
                            fTag = true;
                        }
                        continue;
                    }

                    if (fTag) {
                        char cNext = c;
                        StringBuffer sTag = new StringBuffer();
                        sTag.append(cNext);
                        // Collects characters up to the next delimiter, e.g. token "x%name%y"
                        // gives "name", and "%a%%b%" gives "a" then "b".
                        for (i++; i < cArray.length; i++) {
                            cNext = cArray[i];
                            if (cNext == delimiter) {
                                break;
                            }
                            sTag.append(cNext);
                        }
                        // An unclosed tag such as "%abc" runs to the end of the token without
                        // reaching a delimiter, so it is not added.
                        if (cNext == delimiter) {
                            aList.add(sTag.toString());
                        }
                        fTag = false;
                    }
                }
            }
        }
    }
}
