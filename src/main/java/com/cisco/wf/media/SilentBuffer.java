package com.cisco.wf.media;

public class SilentBuffer extends Buffer
{

	// byte value used as "silence"
	protected static byte SILENCE = (byte) 0x7f; 
	
	protected static int SILENT_DATA_SIZE = 480; // plenty of silence, if needed 

	protected static byte[] lotsOfSilence = new byte[SILENT_DATA_SIZE];

	static {
		for (int i = 0; i < lotsOfSilence.length; i++)
			lotsOfSilence[i] = SILENCE;
	}

	/**
	 * Builds length bytes all set to SILENCE. Up to 480 bytes are copied from the prefilled array
	 * and the rest are set one by one; for example, 600 gives 480 copied and 120 set.
	 */
	public SilentBuffer(int length) {
		byte data[] = new byte[length];
	
		if (length <= lotsOfSilence.length) { 
			// we have all the silence we need
			System.arraycopy(lotsOfSilence, 0, data, 0, length);
		} else { 
			// need more than 480 bytes of silence for longer packets
			int i;
			int count = lotsOfSilence.length;
			System.arraycopy(lotsOfSilence, 0, data, 0, count);
			for (i = count; i < length; i++) {
				data[i] = SILENCE;
			}
		}
		this.data = data;
		this.length = length;
	}
}
