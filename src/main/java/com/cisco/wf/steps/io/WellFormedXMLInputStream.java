package com.cisco.wf.steps.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This delegates to a wrapped input stream.
 * The purpose is provide the capability to check if
 * the document underlying the inputStream is empty.
 * Extract from it the well formed XML document.
 * If the XML declaration is embedded within spaces, new lines etc
 * and is beyond the <code> maxCheckLength </code>
 * then it will be an malformed document.
 */
public class WellFormedXMLInputStream extends BufferedInputStream {

    /**
     * this variable holds the number of characters read while
     * skipping the leading whitespace of the input stream.
     */
    protected int declaration_offset = 0;
    // flag to indicate whether this is the first time read is being
    // called
    private boolean readFirst = true;
    // hold character read at declaration_offset.
    private int firstchar;
    /**
     * The maximum amount (in bytes) of leading whitespace that will be
     * skipped. Value of this integer is 2048.
     */
    public static final int maxCheckLength = 2048;

    /**
     * Creates a wrapper input stream around <code>in</code> with
     * a maximum check length of <code>maxCheckLength</code>.
     */
    public WellFormedXMLInputStream(InputStream in)
            throws java.io.IOException {

        super(in);
        // move to beginning of declaration.   If error backup to
        // beginning of stream.
        // if EOF reached, this will not be successful.
        moveToDeclaration(maxCheckLength);
    }

    /**
     * This constructor creates a wrapper input stream around <code>in</code>
     * with a buffer of the given size. The check length is the smaller of
     * <code>size</code> and <code>maxCheckLength</code>.
     * @param in the wrapped input stream
     * @param size the size of the buffer to use
     */
    public WellFormedXMLInputStream(InputStream in, int size)
            throws java.io.IOException, java.lang.IllegalArgumentException {
        super(in, size);
        // move to beginning of declaration.   If error backup to
        // beginning of stream.
        // if EOF reached, this will not be successful.
        moveToDeclaration(size);
    }

    /**
     * <p>private method to move past any leading whitespace.
     * Ensure that the raw stream is cached.
     * Initialize declaration_offset variable.
     * Used internally by the constructors.
     */
    private void moveToDeclaration(int size)
            throws java.io.IOException {
        int ch = -1; // current character.
        int checkLength = maxCheckLength;
        if (size < maxCheckLength) {
            checkLength = size;
        }
        super.mark(checkLength);

        // after while loop, ch will have first non-whitespace character,
        // at position declaration_offset, or if whitespace extends to
        // check limit or EOF, ch will be -1 or whitespace char at the check
        // limit,
        // declaration_offset will indicate the next position in stream 
        // for remaining  substance.
        do {
            ch = super.read();
            declaration_offset++;
        } while ((ch != -1) &&
                Character.isWhitespace((char) ch) &&
                declaration_offset < checkLength); // loop ends if EOF

        if ((ch == -1) || ((declaration_offset >= checkLength) &&
                Character.isWhitespace((char) ch))) {
            super.reset();
            readFirst = false; // no stored first character; read from the start.
        } else {
            //will be at first non-whitespace character of substance.
            if (!Character.isWhitespace((char) ch)) {
                this.firstchar = ch; // store in firstChar instance member.
            }
        }
        if (((ch == -1) && (declaration_offset <= 1))) {
            // the stream ended before any character could be read
            throw new java.io.IOException(" The file is Empty. ");
        }
    }

    /** 
     * Read a byte of data from this input stream.
     * The first call returns the first non-whitespace character
     * found while skipping the leading whitespace.
     * @return     the next byte of data, or <code>-1</code> if the end of the
     *             stream is reached.
     * @exception  IOException  if an I/O error occurs.
     */
    public int read() throws IOException {
        int ch = -1;
        if (readFirst == true) { //ensures the first call to read below fetches the firstchar
            readFirst = false;
            return this.firstchar;
        }
        ch = super.read();
        return ch;
    }

    /**
     * Reads bytes from this byte-input stream into the specified byte array,
     * starting at the given offset.
     *
     * <p> This method implements the general contract of the corresponding
     * <code>{@link java.io.InputStream#read(byte[], int, int) read}</code> method of
     * the <code>{@link java.io.InputStream}</code> class.  As an additional
     * convenience, it attempts to read as many bytes as possible by repeatedly
     * invoking the <code>read</code> method of the underlying stream.  This
     * iterated <code>read</code> continues until one of the following
     * conditions becomes true: <ul>
     *
     *   <li> The specified number of bytes have been read,
     *
     *   <li> The <code>read</code> method of the underlying stream returns
     *   <code>-1</code>, indicating end-of-file, or
     *
     *   <li> The <code>available</code> method of the underlying stream
     *   returns zero, indicating that further input requests would block.
     *
     * </ul> If the first <code>read</code> on the underlying stream returns
     * <code>-1</code> to indicate end-of-file then this method returns
     * <code>-1</code>.  Otherwise this method returns the number of bytes
     * actually read.
     *
     * @param b     destination buffer.
     * @param off   offset at which to start storing bytes.
     * @param len   maximum number of bytes to read.
     * @return      the number of bytes read, or <code>-1</code> if the end of
     *         the stream has been reached.
     * @exception  IOException  if an I/O error occurs.
     */
    public int read(byte b[], int off, int len)
            throws IOException {
        int readBytes = 0;
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        if (readFirst == true) {
            readFirst = false;
            b[off] = (byte) this.firstchar;
            readBytes = super.read(b, off + 1, len - 1);
            return (readBytes < 0 ? 0 : readBytes) + 1;
        } else {
            return super.read(b, off, len);
        }
    }

    /**
     * Repositioning is not supported by this stream.
     *
     * @exception  IOException  always.
     */
    public void reset() throws IOException {
        // throw exception
        throw new IOException("mark/reset not supported");
    }

    /**
     * Marking is not supported by this stream; this method does nothing.
     * @param readAheadLimit ignored
     */
    public void mark(int readAheadLimit) {
    }

    /**
     * Mark and reset are not supported by this stream.
     * @return always <code>false</code>.
     */
    public boolean markSupported() {
        return false;
    }
}
