/*
 * Wraps a Jasmin Call as an ICDCall. getCallId delegates to the wrapped call and gives null when
 * there is none; getCall returns the wrapped call as it is.
 */
package com.cisco.wf.subsystems.rmcm.jasmin;

import com.cisco.jasmin.Call;
import com.cisco.wf.subsystems.rmcm.ICDCall;

public class ICDJasminCall
    implements ICDCall
{
    private Call                  call;

    public ICDJasminCall(Call call)
    {
        super();
        this.call = call;
    }

    public Object getCallId()
    {
        if (call != null)
            return call.getCallId();
        else
            return null;
    }

    public Object getCall()
    {
        return call;
    }
}
