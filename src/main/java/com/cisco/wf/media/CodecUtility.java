package com.cisco.wf.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class CodecUtility {

	public static int checkAudioFormatForInputStream(InputStream inputStream) throws IOException {
		// Layout of the start of a WAV input stream:

		// 12-15: Chunk ID: Contains the letters "fmt " (0x666d7420 big-endian
		// form).
		// 16-19: ChunkSize: This is the size of the rest of the Subchunk
		// 20-21: Audio Format: PCM = 1 (i.e. Linear quantization),ALAW=6,ULAW=7
		// Values other than 1 indicate some form of compression.
		// all the data following are specific to the format itself, let alone
		// the STD PCM
		// 22-23: NumChannels: Mono = 1, Stereo = 2, etc.
		// 24-27: SampleRate: 8000, 44100, etc.
		// 28-31: ByteRate == SampleRate * NumChannels * BitsPerSample/8
		// 32-33: BlockAlign = NumChannels * BitsPerSample/8 (number of bytes
		// for one sample including all channels)
		// 34-35: BitsPerSample: 8 bits = 8, 16 bits = 16, etc.

		final int NUM_OF_BYTES = 22;
		final int AUDIO_FORMAT_LOW_BYTE_OFFSET = 20;
		final int AUDIO_FORMAT_HIGH_BYTE_OFFSET = 21;
		final int SIGN_BIT_MASK = 127;
		final int SIGN_BIT = 128;

		byte[] buf = new byte[NUM_OF_BYTES];

		// One read call only: a stream that delivers fewer than 22 bytes in that call, or is empty
		// (-1), is rejected. The bytes read are consumed, so the caller must reopen or reset the
		// stream before using it again.
		int retVal = inputStream.read(buf, 0, buf.length);

		if (retVal < buf.length) {
			throw new IOException("Insufficient bytes to check the audio format of the InputStream");
		}

		int audioFormat = 0;
		// Masking with 127 and 128 and adding the results gives the unsigned byte value 0-255.
		// Bytes 06 00 at offsets 20-21 yield 6.
		audioFormat += ((short) ((((int) buf[AUDIO_FORMAT_LOW_BYTE_OFFSET]) & SIGN_BIT_MASK) + (((int) buf[AUDIO_FORMAT_LOW_BYTE_OFFSET])
				& SIGN_BIT)));
		// The sum is shifted as a whole because + binds tighter than <<. The short cast makes a
		// high byte of 0x80 or more give a negative result, e.g. 0x80 gives -32768.
		audioFormat += ((short) ((((int) buf[AUDIO_FORMAT_HIGH_BYTE_OFFSET]) & SIGN_BIT_MASK)
				+ (((int) buf[AUDIO_FORMAT_HIGH_BYTE_OFFSET]) & SIGN_BIT) << 8));

		return audioFormat;
	}

	public static byte[] convertAlawInputStreamToUlawBytes(InputStream in) throws UnsupportedAudioFileException,
			IOException {

		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			// The input is decoded to signed PCM first, then encoded to u-law; the result is a
			// complete WAVE file, header included, held in memory.
			try (AudioInputStream ulawAudioInputStream = AudioSystem.getAudioInputStream(AudioFormat.Encoding.ULAW,
					AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED,
							AudioSystem.getAudioInputStream(in)))) {
				// AudioSystem.write returns the number of bytes written; zero is treated as
				// failure.
				if (AudioSystem.write(ulawAudioInputStream, AudioFileFormat.Type.WAVE, baos) == 0) {
					throw new IOException("Conversion of Raw format to ULaw is failed");
				}
				return baos.toByteArray();
			}
		} finally {
			if (baos != null) {
				baos.close();
			}
		}
	}
}
