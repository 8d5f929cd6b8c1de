package com.cisco.Ged188.io;

import java.io.IOException;
import java.util.Date;

/**
 * The statistics of the queue and summary statistics confirmations, in this order: the CSQ ID
 * (queue) or the number of CSQs (summary), the agent counts (logged in, in session, available,
 * unavailable, in work, selected), the calls in priority queues 1-10, start and end time (TIME),
 * total calls, oldest call in queue, handled today, abandoned, [dequeued: queue only], average
 * talk, average wait, longest talk, longest wait; all but the times UINT.
 */
abstract class CRACTIQueueStatistics extends CRACTIInvokeMessage
{
    /** The UINT values in wire order; the times go between value 17 and value 18. */
    final int[] values;
    public final Date startTime;
    public final Date endTime;

    CRACTIQueueStatistics(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final int count)
    throws IOException
    {
        super(mhdr, in);
        values = new int[count];
        for(int i = 0; i < 17; i++) values[i] = in.readUINT();
        startTime = in.readTIME();
        endTime = in.readTIME();
        for(int i = 17; i < count; i++) values[i] = in.readUINT();
    }

    CRACTIQueueStatistics(final int type, final long invokeId, final int[] values, final Date startTime, final Date endTime)
    {
        super(new CRACTIMessageHeader(type), invokeId);
        this.values = values;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        for(int i = 0; i < 17; i++) out.writeUINT(values[i]);
        out.writeTIME(startTime);
        out.writeTIME(endTime);
        for(int i = 17; i < values.length; i++) out.writeUINT(values[i]);
    }

    public String paramString()
    {
        return super.paramString() + ",values=" + java.util.Arrays.toString(values) + ",startTime=" + startTime
            + ",endTime=" + endTime;
    }
}
