package com.cisco.wf.media;

import com.cisco.audio.AudioFormat;
import com.cisco.audio.WrongAudioFormatException;
import com.cisco.doc.AbstractDocument;
import com.cisco.doc.AudioDocument;
import com.cisco.doc.FileDocument;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.services.Services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;

public class AudioDocumentImpl extends AbstractDocument implements AudioDocument, FileDocument {

  /**
   * Document name.
   */
  protected File filePath = null;

  /**
   * Temporary Document name.
   */
  protected File tempFilePath = null;

  /**
   * Document content type.
   */
  protected String contentType = null;

  /**
   * AudioFormat of the source of the recording session. This audio format is used to determine the format of the audio
   * that is assigned to this document.
   */
  protected AudioFormat sourceFormat = null;

  /**
   * Format tag of the Audio file to be created for this document.
   */
  protected int targetFormat = 0;

  /**
   * OutputStream used by recorder to write the audio data.
   */
  protected FileOutputStream fileOutStream = null;

  /**
   * Document Size;
   */
  private int size = 0;

  // Trace log
  protected static Log traceLog = null;

  // Temporary directory
  public static final String TMP_DIR = "temp";

  // Temporary directory already exists
  private static boolean dirExists = false;

  // Location of the Temporary Directory
  private static File tmpDir = null;

  /**
   * Constructor
   *
   * @param targetFormat
   *          <code>Target format tag</code> for the audio file associated with this document.
   *
   * @pre <code> targetFormat </code> is the wave format tag (4)
   *
   * @exception WrongAudioFormatException.
   *              The exception is thrown if audio format is not supported.
   *
   */
  public AudioDocumentImpl(int targetFormat) throws WrongAudioFormatException {
    // traceLog is static and is reassigned by every constructor, so all instances share the last
    // log obtained.
    traceLog = RTPStreamManager.getTracingLog();
    if (traceLog.isEnabled(LogLevels.DEBUG)) {
      traceLog.debug("AudioDocument: Beginning Constructor. Temp file path is " + tmpDir);
    }

    this.targetFormat = targetFormat;
    // Only tag 4 is accepted; any other value throws, so a constructed instance always has a
    // non-null contentType.
    switch (targetFormat) {
    case 4:
      contentType = "audio/x-wav";
      break;
    default:
      traceLog.log("AudioDocumentImpl: Constructed with wrong target format (" + targetFormat
          + ". Only wave files are allowed.");
      throw new WrongAudioFormatException("AudioDocument: Audio Target Format " + targetFormat
          + " currently not supported.");
    }
  }

  /**
   * Default constructor. Target Audio format tag is by default WAVE.
   */
  public AudioDocumentImpl() throws WrongAudioFormatException {
    this(4);
  }

  /**
   * Returns the file the document refers to.
   *
   * @return a file. Returns null, if the document was never initialized.
   *
   * @see initialize
   */
  public File getFile() {
    return filePath;
  }

  /**
   * Returns the audio format of meta-document.
   */
  public AudioFormat getAudioFormat() {
    return sourceFormat;
  }

  /**
   * Returns an InputStream for reading the Audio document contents.
   * 
   * @exception IOException
   *              if the document has not been initialized.
   */
  public InputStream getInputStream() throws IOException {
    if (filePath == null) {
      throw new IOException("AudioDocumentImpl:: not initialized");
    }

    return new FileInputStream(filePath) {
    };
  }

  /**
   * Returns a reader to read the document's content.
   * 
   * @exception IOException
   *              if the document has not been initialized.
   */
  public Reader getReader() throws IOException {
    if (filePath == null) {
      throw new IOException("AudioDocumentImpl:: not initialized");
    }

    return new FileReader(filePath) {
    };
  }

  /**
   * Returns the MIME content-type of the document.
   */

  public String getContentType() {
    return contentType;
  }

  /**
   * Returns length of the content in the document or <b>-1</b> if the length of the document cannot be determined.
   */
  public long getContentLength() {
    // Return length of file or -1 if not initialized or file does
    // not exist.
    File file = filePath;
    long retVal = -1L;

    if (file != null) {
      // File.length gives 0 for a missing file, so the exists check is what separates a missing
      // file (-1) from an empty one (0).
      long length = file.length();

      if (file.exists()) {
        retVal = length;
      }
    }
    return retVal;
  }

  /**
   * Returns the content's last-modified date or <b>0</b> if it cannot be determined.
   */
  public long getLastModified() {
    File file = filePath;
    return file != null ? file.lastModified() : 0L;
  }

  /**
   * Initialize audio format and audio content of the document. Temporary file name is created. If a file with the
   * provided name exists it will be overwritten. Audio attributes of the file are written in the header of the file.
   *
   * @param sourceFormat
   *          the audio format of the source of the recording session.
   *
   * @exception IOException
   * @exception WrongAudioFormatException
   */
  @Override
  public void initialize(AudioFormat sourceFormat) throws IOException, WrongAudioFormatException {
    initialize(sourceFormat, true);
  }

  public void initialize(AudioFormat sourceFormat, boolean writeHeader) throws IOException, WrongAudioFormatException {
    // Must run first because it sets the static tmpDir that the new file is placed in.
    createTmpDir();
    // The tag is checked before anything is closed or deleted, so a rejected format leaves the
    // current stream and files untouched.
    if ((sourceFormat.getFormatTag() == 7) || (sourceFormat.getFormatTag() == 6)
        || (sourceFormat.getFormatTag() == 307)) {
      this.sourceFormat = sourceFormat;
    } else {
      traceLog.log("AudioFormatImpl initialize(), AudioDocument does not support source format "
          + sourceFormat.getFormatTag());
      throw new WrongAudioFormatException("AudioDocument does not support source format "
          + sourceFormat.getFormatTag());
    }

    // If there is an open stream, close it.
    if (fileOutStream != null) {
      try {
        fileOutStream.close();
      } catch (IOException e) {
      }
      fileOutStream = null;
    }
    size = 0;
    // If there exists an old file, delete it.
    if (filePath != null) {
      if (filePath.isFile()) {
        filePath.delete();
      }
      filePath = null;
    }
    if (tempFilePath != null) {
      if (tempFilePath.isFile()) {
        tempFilePath.delete();
      }
      tempFilePath = null;
    }

    /*
     * Generate a file name from the current system time and the hash part (after '@') of the base document's string
     * form (class@hash), which subclasses' toString does not change.
     */
    int index = super.toString().lastIndexOf("@");
    long time = System.currentTimeMillis();
    String fileName = Long.toString(time) + super.toString().substring(index) + ".wav";
    tempFilePath = new File(tmpDir, fileName);

    if (traceLog.isEnabled(LogLevels.DEBUG)) {
      traceLog.debug("AudioDocument: Beginning Constructor.");
      traceLog.debug("AudioDocument initialize: New file created " + fileName);
    }

    // Opening the stream truncates any existing file of the same name.
    fileOutStream = new FileOutputStream(tempFilePath);

    // Writing the file header, unless the caller writes it later.
    if (writeHeader) {
      writeHeader(fileOutStream);
    } // if
  }

  /**
   * Append bytes to the meta document.
   */
  @Override
  public synchronized void append(byte[] data, int off, int len) throws IOException {
    // Data appended before initialize or after close is dropped silently and not counted in size.
    if (fileOutStream == null) {
      return;
    }
    fileOutStream.write(data, off, len);
    // size counts appended bytes only, never the header, and initialize resets it.
    size += len;
  }

  /**
   * Flush any produced data to the document and release resources held by the component. Concrete class should update
   * the audio header with appropriate audio attributes.
   *
   * @see #append
   */
  public void close() throws IOException {
    close(true);
  }

  public int getSize() {
    return size;
  }

  synchronized public void close(boolean updateHeader) throws IOException {
    traceLog.debug("AudioDocumentImpl::close upd=" + updateHeader + " size=" + size + " fileOutStream="
        + fileOutStream);
    // No open stream means initialize never ran, did not finish, or close already ran. A file
    // already published by close is kept as is. Otherwise a new file holding only the header is
    // started. If initialize never ran, sourceFormat is null; the resulting
    // exception is caught here and close returns without a file.
    if (fileOutStream == null && filePath != null) {
      return;
    }
    if (fileOutStream == null) {
      try {
        initialize(new AudioFormat(sourceFormat.getFormatTag()));
      } catch (Exception e) {
        traceLog.debug("initialize() inside close cause", e);
        return;
      }
    }
    fileOutStream.flush();
    fileOutStream.close();
    fileOutStream = null;
    // update the header to include correct chunk size and data chunk size after
    // all data has been written.
    if (updateHeader) {
      updateHeader(tempFilePath);
    }

    // The file becomes visible to getFile, getInputStream and getContentLength only here, after
    // the stream is closed and the header patched.
    filePath = tempFilePath;
  }

  // Deletes the closed audio file when this document is garbage collected.
  @Override
  protected void finalize() throws Throwable {
    try {
      if (traceLog.isEnabled(LogLevels.DEBUG)) {
        traceLog.debug("AudioDocumentImpl: Finalize.");
      }
      // Only the file published by close is deleted; a temp file still being written stays on
      // disk.
      if ((filePath != null) && (filePath.isFile())) {
        filePath.delete();
        if (traceLog.isEnabled(LogLevels.DEBUG)) {
          traceLog.debug("AudioDocumentImpl: Finalize: deleted temp file:" + filePath);
        }
      }
    } catch (Throwable t) {
      traceLog.log("AudioDocumentImpl: Finalize: error occured " + t);
    }
    super.finalize();
  }

  /**
   * Writes the wave header matching the source audio format to the output file.
   *
   * @param fOutStream
   *          the stream of the file that is associated with this document
   *
   */
  private void writeHeader(FileOutputStream fOutStream) throws IOException {
    if (sourceFormat.getFormatTag() == 307) {
      fileOutStream.write(AudioFormat.getHeader(307));
    } else if (sourceFormat.getFormatTag() == 6) {
      fileOutStream.write(AudioFormat.getHeader(6));
    } else if (sourceFormat.getFormatTag() == 7) {
      fileOutStream.write(AudioFormat.getHeader(7));
    } else {
      fileOutStream.write(AudioFormat.getHeader(7));
    }
  }

  /**
   * Updates the header of the file after the recording session is completed. To be more particular, the <chunk size>
   * attribute and the length of the <data> chunk are updated.
   *
   * @param aFile
   *          is the file that is associated with this document
   *
   */
  private void updateHeader(File aFile) throws IOException {
    RandomAccessFile raf = null;

    try {
      raf = new RandomAccessFile(aFile, "rw");
      // Offsets count from the start of the file. The 4 bytes at offset 4 receive the file length
      // minus 8. Exceptions while patching are only logged, so close still publishes the file;
      // only a failure to close the RandomAccessFile is rethrown.
      raf.skipBytes(4);
      // The (int) cast keeps only the low 32 bits of the length, which is all a 4-byte field
      // holds.
      raf.write(intToLE((int) (raf.length() - 8L))); // fileChunkSize

      // Format tag 307 has a longer header, so its offsets differ.
      if (sourceFormat.getFormatTag() == 307) {
        // After the first write the position is 8, so skipping 42 and then 4 places the writes at
        // offsets 50 and 58. The subtraction assumes a 62-byte header: with 1000 appended bytes,
        // both fields get 1000.
        raf.skipBytes(42);
        raf.write(intToLE((int) (raf.length() - 62L))); // dataChunkSize
        raf.skipBytes(4);
        raf.write(intToLE((int) (raf.length() - 62L))); // frameSize[4]
      } // other formats
      else {
        // From position 8, skipping 38 and then 4 places the writes at offsets 46 and 54, and the
        // subtraction assumes a 58-byte header. A 1058-byte file gives 1050 at offset 4 and 1000
        // at offsets 46 and 54.
        raf.skipBytes(38);
        raf.write(intToLE((int) (raf.length() - 58L))); // dataChunkSize
        raf.skipBytes(4);
        raf.write(intToLE((int) (raf.length() - 58L))); // frameSize[4]
      }
    } catch (Exception e) {
      traceLog.log("AudioDocumentImpl, updateHeader exception (1):" + e);
    } finally {
      try {
        raf.close();
      } catch (IOException e) {
        traceLog.log("AudioDocumentImpl, updateHeader exception (2):" + e);
        throw e;
      }
    }
  }

  private byte[] intToLE(int i) throws IOException {
    // Least significant byte first: 0x12345678 becomes the bytes 78 56 34 12.
    byte[] b = new byte[4];
    b[0] = (byte) i;
    b[1] = (byte) (i >> 8);
    b[2] = (byte) (i >> 16);
    b[3] = (byte) (i >> 24);
    return b;
  }

  private byte[] shortToLE(short i) throws IOException {
    byte[] b = new byte[2];
    b[0] = (byte) i;
    b[1] = (byte) (i >> 8);
    return b;
  }

  /**
   * Creates temp directory for all audio files if it does not exist.
   */
  private static synchronized void createTmpDir() throws IOException {
    // After the first success the directory is never checked again in this JVM. A failed mkdirs
    // leaves dirExists false, so the next call retries.
    if (dirExists == true) {
      return;
    }
    tmpDir = new File(Services.getServices().getRoot(), TMP_DIR + File.separator);
    if (!tmpDir.exists()) {
      dirExists = tmpDir.mkdirs();
      if (!dirExists) {
        throw new IOException("failed to create temporary directory " + tmpDir);
      }
    }
    dirExists = true;
  }
}
