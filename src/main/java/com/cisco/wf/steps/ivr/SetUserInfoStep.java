package com.cisco.wf.steps.ivr;

import com.cisco.audio.WrongAudioFormatException;
import com.cisco.dialog.RTPPort;
import com.cisco.dialog.RTPProperties;
import com.cisco.doc.Document;
import com.cisco.expression.Expression;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.user.SpokenNameCapability;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.user.UserNotFoundException;
import com.cisco.user.steps.Constants;
import com.cisco.user.steps.CoreUserStep;
import com.cisco.user.steps.Mnemonics;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SetUserInfoStep - Set User Information
 */
public class SetUserInfoStep extends CoreUserStep implements Mnemonics, Constants, LogLevels
{
    /**
     * The fixed UID keeps older saved steps readable. Format changes are handled by the version
     * long that readObject and writeObject put at the start of the stream.
     */
    private static final long serialVersionUID = 7783519787881538712L;

    static final String STEP_NAME = "Set User Info";

    /**
     * Shared index into ATT_NAMES, attributeValues and the validator array, so all three must keep
     * the same order.
     */
    static final int SPOKEN_NAME_ATT = 0;

    static final String[] ATT_NAMES =
        new String[] {
            "Spoken Name"
        };

    /**
     * Built on first use and shared by the step and the customizer.
     */
    private static ExpressionValidator[] attValueValidators = null;

    static ExpressionValidator[] getAttValueValidator()
    {
        if (attValueValidators == null)
        {
            // Entry i checks attributeValues[i]. The expression must yield a Document or be left
            // empty.
            attValueValidators =
                new ExpressionValidator[] {
                    new ExpressionValidator(new Class[] {
                        Document.class,
                        Expression.Empty.class
                    }, false, false)
                };
        }
        return attValueValidators;
    }

    /**
     * Labels for outputs 0 and 1, in the order the output constants give.
     */
    static final String SUCCESS = "Success";
    static final String FAIL = "Unsuccessful";

    // The name of the variable containing the
    // user object.
    private String userVarName = "";

    // The index of the variable containing the
    // user object.
    private transient int userIndex = -1;

    /**
     * Null until a setter or deserialization fills it. preprocess, compile and execute index it
     * with no null check.
     */
    private TextExpression[] attributeValues = null;

    // Output point constants
    static final int SETUSERPREFS_SUCCESSFUL_OUTPUT = 0;
    static final int SETUSERPREFS_UNSUCCESSFUL_OUTPUT = 1;

    // Log
    private transient Log mcLog;

    private static final int CURRENT_VERSION = 3;

    /**
    Set the steps outputs to be exactly 2
    */
    public SetUserInfoStep()
    {
        // Output 0 is Success and output 1 is Unsuccessful, matching SETUSERPREFS_*_OUTPUT.
        setNumberOfOutputPoints(2);
        setOutputLabelAt(SETUSERPREFS_SUCCESSFUL_OUTPUT, SUCCESS);
        setOutputLabelAt(SETUSERPREFS_UNSUCCESSFUL_OUTPUT, FAIL);
    }

    /**
    Look up the user and upload the spoken name document, if one is given.

        @return the index of the output point to continue on
    */
    public int execute(WFWorkflowTask task) throws WFExecutionException
    {
        WFContext context = task.getContext();
        ExpressionContext exprContextWEO = new WFExpressionContext(context, Expression.Empty.VALUE);
        User user = null;

        // -1 means no user variable was configured. preprocess must run first, because userIndex
        // and mcLog are transient and only set there.
        if (userIndex == -1)
        {
            if (mcLog.isEnabled(DEBUG))
                mcLog.debug("SetUserInfoStep: No user ID variable available");

            return SETUSERPREFS_UNSUCCESSFUL_OUTPUT;
        }

        // Retrieve the user from the variable
        // This may hold either a user ID String
        // or a User object.
        Object obj = context.getValue(userIndex);
        // A String is treated as a user id and looked up. Any other type, including null, ends on
        // Unsuccessful.
        if (obj instanceof String)
        {
            String userId = (String)obj;

            // Create the user object
            try
            {
                user = User.getUserById(userId);
            }
            catch (UserNotFoundException unfe)
            {
                if (mcLog.isEnabled(DEBUG))
                    mcLog.debug("SetUserInfoStep: The user with id = " + userId + " does not exist");

                mcLog.log("SPOKEN_NAME_UPLOAD_ERROR", new Object[] {unfe});
                return SETUSERPREFS_UNSUCCESSFUL_OUTPUT;
            }
            catch (UserException ue)
            {
                if (mcLog.isEnabled(DEBUG))
                    mcLog.debug("SetUserInfoStep: An error occured while searching the datastore for the user with id = " + userId);

                mcLog.log("SPOKEN_NAME_UPLOAD_ERROR", new Object[] {ue});
                return SETUSERPREFS_UNSUCCESSFUL_OUTPUT;
            }
        }
        else if (obj instanceof User)
        {
            user = (User)obj;
        }
        else
        {
            if (mcLog.isEnabled(DEBUG))
                mcLog.debug("SetUserInfoStep: Wrong user ID variable type");

            return SETUSERPREFS_UNSUCCESSFUL_OUTPUT;
        }

        // Upload spoken name document only if the spoken name expression is not empty
        // Otherwise just return the success output!
        if (!attributeValues[SPOKEN_NAME_ATT].isEmpty())
        {
            // Evaluate the expression
            Document doc = (Document)attributeValues[SPOKEN_NAME_ATT].evaluate(exprContextWEO);

            // The cast relies on the validator allowing only Document or empty. A null result
            // fails rather than clearing the spoken name.
            if (doc == null)
            {
                if (mcLog.isEnabled(DEBUG))
                    mcLog.debug("SetUserInfoStep: Spoken name document is null");

                return SETUSERPREFS_UNSUCCESSFUL_OUTPUT;
            }

            if (!uploadSpokenName(user, doc))
                return SETUSERPREFS_UNSUCCESSFUL_OUTPUT;
        }

        // Also reached when the spoken name expression is empty, but only after the user was
        // resolved.
        return SETUSERPREFS_SUCCESSFUL_OUTPUT;
    }

    /**
    Make sure the var names are legal
    */
    public void preprocess() throws WFPreprocessException
    {
        // Rebuilds the transient fields after deserialization. execute depends on this having run.
        mcLog = Log.getLog("STEPS_USER");

        // An empty variable name maps to -1, so execute goes straight to Unsuccessful.
        if (!userVarName.equals(""))
            userIndex = preprocessPublic(userVarName);
        else
            userIndex = -1;

        WFContextDefinition context = getContainer().getContextDefinition();

        ExpressionContext exprContextWEO = new WFExpressionContext(context, Expression.Empty.VALUE);

        try
        {
            for (int i = 0; i < attributeValues.length; i++)
                attributeValues[i].preprocess(exprContextWEO, getAttValueValidator()[i]);
        }
        catch (Exception e)
        {
            // Parse or validation failures of any expression abort preprocessing with the cause
            // attached.
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    /**
    Check that the user variable is defined and that all the expressions
    parse; report a compile error for each one that does not.
    */
    public void compile(CompilationReport report)
    {
        WFContextDefinition context = getContainer().getContextDefinition();

        ExpressionContext exprContextWEO = new WFExpressionContext(context, Expression.Empty.VALUE);

        if (!userVarName.equals(""))
        {
            // Only a non-empty name is checked. An empty one compiles cleanly but fails at run
            // time.
            if (!context.contains(userVarName))
                report.addCompileError("Set User Info: Variable '" + userVarName + "' is not defined", 1);
        }

        for (int i = 0; i < attributeValues.length; i++)
        {
            try
            {
                attributeValues[i].parse(exprContextWEO, getAttValueValidator()[i]);
            }
            catch (ExpressionException e)
            {
                // For example: "Set User Info: Invalid spoken name: <expression>".
                report.addCompileError("Set User Info: Invalid " + ATT_NAMES[i].toLowerCase() + ": " + attributeValues[i], e, 1);
            }
        }
    }

    /**
    Try to upload the spoken name
    */
    private boolean uploadSpokenName(User user, Document doc)
    {
        try
        {
            // Get the RTP Payload and audio format
            // This is used for uploading the spoken name
            int[] installedPayloads = RTPPort.getRTPPayload();
            // 1 marks "no audio payload found". The loop keeps the first installed payload that
            // converts to an audio format.
            int payload = 1; // aka not set

            // Filter for audio only payloads
            for(int i = 0; i < installedPayloads.length; i++)
            {
                try
                {
                    // The conversion is only a test: its result is discarded, and a
                    // WrongAudioFormatException skips that payload.
                    RTPProperties.Payload.toAudioFormat(installedPayloads[i]);
                }
                catch(WrongAudioFormatException ex)
                {
                    continue;
                }

                payload = installedPayloads[i];
                break;
            }

            // No audio payload installed. Make a log entry
            // and fail.
            if (payload == 1)
            {
                if (mcLog.isEnabled(DEBUG))
                    mcLog.log("SetUserInfoStep: uploadSpokenName(): Unable to get system installed payload type.");

                return false;
            }

            // Set the spoken name
            SpokenNameCapability spokenNC = (SpokenNameCapability)user.getCapability(SpokenNameCapability.class);

            // The name only persists after commit. Any exception from either call is caught below
            // and the method returns false.
            spokenNC.setName(payload, doc);

            // Save the spoken name right away
            spokenNC.commit();

            // Everything was successful!
            // Return true so that the step can exit on "Success"
            return true;
        }
        catch (Exception e)
        {
            // Every failure here, including a missing capability, is logged as
            // SPOKEN_NAME_UPLOAD_ERROR and ends on Unsuccessful.
            if (mcLog.isEnabled(DEBUG))
                mcLog.log("SetUserInfoStep::uploadSpokenName(): An error occured while attempting to upload the spoken name for user with Id = " +
                    user.getId());

            mcLog.log("SPOKEN_NAME_UPLOAD_ERROR", new Object[] {e});
        }

        return false;
    }

    /**
    Set the var name that represents the user who's data we
    want to set.

        @param value the variable name.
    */
    public void setUserVarName(String value)
    {
        userVarName = value;
    }

    /**
    Get the var name that represents the user who's data we
    want to set.
    */
    public String getUserVarName()
    {
        return userVarName;
    }

    /**
    Set the variable that contains document that represents the spoken name
    to upload to the current user.
    */
    public void setSpokenNameAttrb(String value)
    {
        // Null becomes an empty expression, so the array always holds exactly one entry after this
        // call.
        if (value != null)
            attributeValues = new TextExpression[] {new TextExpression(value)};
        else
            attributeValues = new TextExpression[] {new TextExpression("")};
    }

    /**
    Same as setSpokenNameAttrb; used when reading older versions.
    */
    public void setDocVarName(String value)
    {
        setSpokenNameAttrb(value);
    }

    public TextExpression[] getAttributeValues()
    {
        return attributeValues;
    }

    /**
     * Called by the customizer. The array is stored as given.
     */
    void setAttributeValues(TextExpression[] atts)
    {
        this.attributeValues = atts;
    }

    public String getDescription()
    {
        String desc = STEP_NAME;
        // For example, userVarName "caller" gives "Set User Info (caller)".
        if (!userVarName.equals(""))
            desc += " (" + userVarName + ")";
        return desc;
    }

    public String getCompanyName()
    {
        return "Example Corp";
    }

    //serialization code

    private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
    {
        //read in the version number
        long objectVersion = in.readLong();
        // Version 3 is the current layout. Versions 1 and 2 go through the legacy reader.
        if (objectVersion == getVersionID())
            readObjectCurrentVersion(in);
        else
            readObjectIncompatibleVersion(objectVersion, in);
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        //write out the version number
        out.writeLong(getVersionID());
        // Layout: long 3, then userVarName, then the attributeValues array.
        writeObjectCurrentVersion(out);
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws java.io.IOException
    {
        stream.writeObject(userVarName);
        stream.writeObject(attributeValues);
    }
    private void readObjectCurrentVersion(ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException
    {
        userVarName = (String)stream.readObject();
        attributeValues = (TextExpression[])stream.readObject();
    }
    /**
     * Old layout: three strings after the version. The second and third both set the spoken name
     * expression, so the third one is what remains.
     */
    private void readObjectVersionOneAndTwo(ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException
    {
        userVarName = (String)stream.readObject();
        setSpokenNameAttrb((String)stream.readObject());
        setDocVarName((String)stream.readObject());
        setOutputLabelAt(SETUSERPREFS_UNSUCCESSFUL_OUTPUT, FAIL);
    }

    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException
    {
        // Only versions 1 and 2 are read here. Any other version reads nothing more from the
        // stream.
        switch ((int)versionID)
        {
        case 1:
        case 2:
            readObjectVersionOneAndTwo(stream);
            break;
        default:
            break;
        }
    }


    /**
       The major version of this step.
    */
    public int getMajorVersion() {return 1;}
    /**
       The minor version of this step.
    */
    public int getMinorVersion() {return 0;}

    /**
     * Must equal the long written by writeObject. Changing it sends existing saved steps to the
     * legacy path.
     */
    private int getVersionID() {return 3;}
}
