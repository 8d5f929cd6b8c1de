/*
 * Checks an evaluated expression result so it can be used as an expanded call variable name, and
 * serializes with a leading version number. Node and Selection results pass untouched. A String
 * result must be non-empty, start with a letter or underscore, and continue with letters, digits,
 * underscores or periods. Any other result type, including null, is accepted without checks. An
 * unexpected exception during checking is rewrapped as an ExpressionVetoException.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.expression.Expression;
import com.cisco.expression.ExpressionVetoException;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.Node;
import com.cisco.expression.Selection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class EccVarNameVetoer implements ExpressionVetoer, Serializable
{
    /**
     * Fixed serial class ID; format changes are tracked separately by the version int that
     * writeObject writes first.
     */
    static final long serialVersionUID = -2743982348234636432L;

    /*-------------------------------------------------------------------------
     * Implementation
     * -----------------------------------------------------------------------*/

    @Override
    public void veto(Expression expr, Object result) throws ExpressionVetoException
    {
        // Node and Selection results are accepted as they are; only String results are validated
        // below.
        if ((result instanceof Node) || (result instanceof Selection)) {
            return;
        }

        try {
            if (result instanceof String) {
                String string = (String) result;

                // The empty string is rejected here, before charAt(0) would throw on it.
                if (string.length() <= 0) {
                    throw new ExpressionVetoException("String cannot be empty");
                }

                char firstChar = string.charAt(0);
                // For example "_abc" and "x1" pass this test, while "1abc" fails and names the
                // offending character. Periods are allowed only after the first character.
                if (!Character.isLetter(firstChar) && firstChar != '_') {
                    throw new ExpressionVetoException("invalid first character: " + firstChar);
                }

                // Starts at 1 because the first character was checked with stricter rules; "a.b_2"
                // passes, "a-b" fails.
                for (int i = 1; i < string.length(); i++) {
                    char c = string.charAt(i);
                    if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
                        throw new ExpressionVetoException("Expanded call variable name must contain only " +
                                                          "letters, numbers, underscore or period: " +
                                                          string);
                    }
                }
            }
        } catch (ExpressionVetoException ex) {
            // Veto exceptions are re-thrown unchanged so the general catch below does not wrap
            // them.
            throw ex;
        } catch (Exception ex) {
            // Any other failure while checking becomes a veto that carries the cause.
            throw new ExpressionVetoException("Unable to validate result", ex);
        }
    }

    private static final int CURRENT_VERSION = 1;

    private static int getVersionID()
    {
        return CURRENT_VERSION;
    }

    /*-------------------------------------------------------------------------
     * Serialization methods
     * -----------------------------------------------------------------------*/

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // The stream starts with the version int written by writeObject; only a matching version
        // is read normally.
        int v = in.readInt();
        if (v == getVersionID()) {
            readObjectCurrentVersion(in);
        } else {
            readObjectIncompatibleVersion(v, in);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * The class has no instance state, so the current version carries nothing after the version
     * int.
     */
    private void readObjectCurrentVersion(ObjectInputStream in) throws IOException,
        ClassNotFoundException
    {
    }

    private void writeObjectCurrentVersion(ObjectOutputStream out) throws IOException
    {
    }

    private void readObjectIncompatibleVersion(int version, ObjectInputStream in) throws
        IOException, ClassNotFoundException
    {
        // readObject sends only non-current versions here, and every one of them fails
        // deserialization.
        switch (version) {
        default:
            throw new IOException("unsupported version format: " + version);
        }
    }

}
