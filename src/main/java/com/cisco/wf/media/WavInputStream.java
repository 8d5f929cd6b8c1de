/*
 * Exposes the audio data of a WAV file as an InputStream. WavFileParser supplies the format, the
 * data length and the stream to read from. currentPosition counts bytes delivered, and every read
 * and skip is capped so no more than dataLength bytes are returned. The constructor that takes a
 * target format closes the stream and throws when the file's format differs. Mark and reset are
 * no-ops.
 */
package com.cisco.wf.media;

import com.cisco.audio.AudioFormat;
import com.cisco.audio.WrongAudioFormatException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WavInputStream extends InputStream
{
	String			filename= null;
	AudioFormat		audioFormat		= null;
	WavFileParser	wavFileParser	= null;
	InputStream		inputStream		= null;
	/**
	 * Data length from the parser; reads stop here even if the underlying stream has more bytes.
	 */
	int				dataLength		= 0;
	int				currentPosition	= 0;

	/**
	 * Private so a stream cannot exist without a file and parsed format.
	 */
	@SuppressWarnings("unused")
	private WavInputStream()
	{
		// disable
	}

	public WavInputStream(String filename) throws FileNotFoundException
	{
		init(filename);
	}

	public WavInputStream(String filename, AudioFormat targetFormat)
			throws FileNotFoundException, WrongAudioFormatException
	{
		init(filename);
		if (!audioFormat.equals(targetFormat)) {
			try {
				// Closed before throwing because the caller never receives this object to close
				// it.
				inputStream.close();
			} catch (IOException e) {
				// ignore, the format error is reported instead
			}
			throw new WrongAudioFormatException("No support for format: "
					+ audioFormat.toString());
		}
	}

	private void init(String filename) throws FileNotFoundException
	{
		this.filename=filename;
		wavFileParser = new WavFileParser(this.filename);
		audioFormat = wavFileParser.getAudioFormat();
		dataLength = wavFileParser.getDataLength();
		currentPosition = 0;
		inputStream = wavFileParser.getInputStream();
	}

	/**
	 * Reports the underlying stream's count, which is not capped at dataLength.
	 */
	public int available() throws IOException
	{
		return inputStream.available();
	}

	public void close() throws IOException
	{
		inputStream.close();
	}

	public synchronized void mark(int readlimit)
	{
		// no support of marking
	}

	public boolean markSupported()
	{
		return false;
	}

	public int read() throws IOException
	{
		// Returns -1 once dataLength bytes are delivered, regardless of the underlying stream.
		if (currentPosition >= dataLength)
			return -1;

		int byteRead = inputStream.read();
		if (byteRead >= 0)
			currentPosition++;
		return byteRead;
	}

	public int read(byte[] buffer) throws IOException
	{

		if (currentPosition >= dataLength)
			return -1;

		int bytesRead = 0;
		int bytesToRead = buffer.length;

		// calculate real bytes to read
		if (currentPosition + bytesToRead > dataLength) {
			// For example, dataLength 1000, position 900 and a 256-byte buffer gives a read of
			// only 100 bytes.
			bytesToRead = dataLength - currentPosition;
		}

		bytesRead = inputStream.read(buffer, 0, bytesToRead);
		// Only positive counts advance the position; 0 or -1 is returned unchanged.
		if (bytesRead > 0)
			currentPosition += bytesRead;
		return bytesRead;
	}

	public int read(byte[] buffer, int offset, int length) throws IOException
	{

		if (currentPosition >= dataLength)
			return -1;

		int bytesRead = 0;
		int bytesToRead = length;

		// calculate real bytes to read
		if (currentPosition + bytesToRead > dataLength) {
			// Same clamp as above, applied to the caller's length starting at offset.
			bytesToRead = dataLength - currentPosition;
		}

		bytesRead = inputStream.read(buffer, offset, bytesToRead);
		if (bytesRead > 0)
			currentPosition += bytesRead;
		return bytesRead;
	}

	public synchronized void reset() throws IOException
	{
		// no support of resetting
	}

	/**
	 * n is clamped to the remaining data. The position advances by what the underlying stream
	 * actually skipped, which may be less.
	 */
	public long skip(long n) throws IOException
	{

		if (currentPosition + n > dataLength) {
			n = dataLength - currentPosition;
		}

		long bytesSkipped = inputStream.skip(n);
		currentPosition += bytesSkipped;
		return bytesSkipped;
	}
}
