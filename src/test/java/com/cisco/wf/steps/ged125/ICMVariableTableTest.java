/*
 * Writes a serialized table of two call variables, one scalar and one array, to ICMECC.DAT in a
 * temporary directory. It then opens the editor's table model, which loads that file, edits one
 * row, adds another and saves. Reading the file back checks the edited description, the untouched
 * array entry and the new entry. user.dir points at the temporary directory while the test runs,
 * because the model reads and writes ICMECC.DAT there, and it is restored in finally so that later
 * tests see the original value.
 */
package com.cisco.wf.steps.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.wf.subsystems.ged125.ExpCallVarArrayObject;
import com.cisco.wf.subsystems.ged125.ExpCallVarObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Editor side: the expanded call variable table opens with the variables of ICMECC.DAT,
 * and an edit and an added variable are saved back to it.
 */
public class ICMVariableTableTest {

    @Test
    public void tableOpensWithStoredVariablesAndSavesAnEdit() throws Exception {
        File dir = Files.createTempDirectory("icmecc").toFile();
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.getPath());
        try {
            ExpCallVarTable stored = new ExpCallVarTable();
            stored.put("user.acct", new ExpCallVarObject("user.acct", "account"));
            stored.put("user.items", new ExpCallVarArrayObject("user.items", "items"));
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "ICMECC.DAT")))) {
                out.writeObject(stored);
            }

            ICMVariableTableModel model = new ICMVariableTableModel();
            // Column 1 shows the kind of each stored object: a plain ExpCallVarObject reads as
            // "Scalar" and an ExpCallVarArrayObject as "Array".
            assertEquals(2, model.getRowCount());
            assertEquals("user.acct", model.getValueAt(0, 0));
            assertEquals("Scalar", model.getValueAt(0, 1));
            assertEquals("Array", model.getValueAt(1, 1));

            ICMVariable acct = (ICMVariable) model.variables.elementAt(0);
            // setVarModified names the row being edited before the MODIFYACTION on row 0. It is
            // reset to null before the NEWACTION, which has no existing variable and takes index
            // -1.
            model.setVarModified(acct.getName());
            model.setVariable(acct, new ICMVariable("user.acct", "Scalar", "account number"), 0,
                    ICMViewTableTypes.MODIFYACTION);
            model.setVarModified(null);
            model.setVariable(null, new ICMVariable("user.lang", "Scalar", "language"), -1,
                    ICMViewTableTypes.NEWACTION);
            // serialize writes the whole model back over the same ICMECC.DAT that the constructor
            // read.
            model.serialize();

            ExpCallVarTable saved;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "ICMECC.DAT")))) {
                saved = (ExpCallVarTable) in.readObject();
            }
            // Three entries: the two stored plus the added user.lang. The array entry keeps its
            // array type although only the scalar was edited.
            assertEquals(3, saved.size());
            assertEquals("account number", saved.get("user.acct").getDescription());
            assertTrue(saved.get("user.items") instanceof ExpCallVarArrayObject);
            assertEquals("language", saved.get("user.lang").getDescription());
        } finally {
            System.setProperty("user.dir", userDir);
        }
    }
}
