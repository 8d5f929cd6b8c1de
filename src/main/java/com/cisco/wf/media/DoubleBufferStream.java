package com.cisco.wf.media;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

/**
 * Stream backed by two alternating read-ahead buffers.
 */
public class DoubleBufferStream implements LogLevels, Mnemonics {
        static final int DEFAULT_BUFSIZE = 8*1024;

        /**
         * trace log handle for debugging messages
         */
	protected Log jtapiLog = RTPStreamManager.getTracingLog();
        protected int bufferSize = 0;
        protected int packetSize = 30;

        protected ReadAheadBuffer buffer1 = null;
        protected ReadAheadBuffer buffer2 = null;
	/**
	 * Stays null until a subclass selects a buffer, through switchCurrentBuffers or its own reset.
	 */
	protected ReadAheadBuffer buffer = null;
        // buffer array used for reading data
        protected byte[] readBuf = null;
        // Index of the currently operating buffer
        protected int currentReadBuffer = 0;
        /**
         * Thread that fills the buffers.
         */
        protected ReadAheadThread readAheadThread = null;
        /**
         * Is true when end of file (or stream) occurs
         */
        protected boolean endOfFile = false;


        /**
         * Constructs a DoubleBufferStream instance with a given name with generic buffer size
         *
         * @param name  	Name of the stream, used for debugging purposes
         */
        public DoubleBufferStream(String name)
        {
                this(name, DEFAULT_BUFSIZE);
        }

        /**
         * Constructs a stream instance with a given name and buffer size
         *
         * @param name          Name of the stream, used for debugging purposes
         * @param bufSize       Desired size of the stream buffer (in bytes)
         */
        public DoubleBufferStream(String name, int bufSize)
        {
                bufferSize = bufSize;

                // create the two buffers
                buffer1 = new ReadAheadBuffer((name + "-1"),this, bufferSize);
                // Both buffers get the same size; the -1 and -2 suffixes tell them apart in logs.
                buffer2 = new ReadAheadBuffer((name + "-2"),this, bufferSize);

                // declare an array in order to avoid unnecessary creation / Destruction of buffers
                readBuf = new byte[bufferSize];
        }

	/**
	 * Not supported; always returns -1.
	 */
	public int read(byte[] buf, int bufferOffset, int size) {
	    return -1;
	}
        /**
         * Changes the size of the packet to the specified value.
         *
         * @param val - the new size for the packet.
         */
	public void setPacketSize(int val) {
		packetSize = val;
	}

        /**
         * Returns size of the packet.
         *
         * @return int - the current size of a packet.
         */
	public int getPacketSize() {
		return packetSize;
	}

	/**
	 * switches the current reading buffer to start consuming from a different buffer
	 */
	public void switchCurrentBuffers()
	{
	    // Any value other than 1, including the initial 0, selects buffer1, so the first switch on
	    // a fresh stream reads from buffer1.
	    if(currentReadBuffer==1)
	    {
		currentReadBuffer = 2;
		buffer = buffer2;
	    }
	    else
	    {
		currentReadBuffer = 1;
		buffer = buffer1;
	    }
	}
}
