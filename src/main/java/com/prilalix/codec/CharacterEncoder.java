package com.prilalix.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * 字符编码器
 */
public abstract class CharacterEncoder {

	/**
	 * Stream that places the encoded characters.
	 */
	protected PrintStream printStream;

	/**
	 * Give the number of bytes that are encoded at a time.
	 */
	protected abstract int bytesPerAtom();

	/**
	 * Reads up to buf.length bytes from the input stream into buf and returns
	 * the number of bytes read.
	 */
	protected int readBytes(InputStream is, byte[] buf) throws IOException {
		// Reads one byte at a time, so fewer than buf.length bytes come back only at end of
		// stream. A result of 0 means the stream was already empty, and that ends encodeBuffer.
		int i;
		for (i = 0; i < buf.length; ++i) {
			int q = is.read();
			if (q == -1)
				break;
			buf[i] = (byte) q;
		}
		return i;
	}

	/**
	 * Encode the bytes in the specified byte array
	 * 
	 * 
	 * @return String containing the encoded data
	 * @param bytes
	 *            the byte array to be encoded
	 */
	public String encode(byte[] bytes) {
		String encodedString = null;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ByteArrayInputStream bIn = new ByteArrayInputStream(bytes);
		try {
			encodeBuffer(bIn, bOut);
			// ISO-8859-1 maps each byte 0-255 to the char with the same value, so the encoded
			// bytes become a String one to one.
			encodedString = bOut.toString("8859_1");
		} catch (Exception e) {
			// Any exception from the in-memory streams is rethrown as an Error, so callers handle
			// no checked exception.
			throw new Error("CharacterEncoder.encode internal error");
		}
		return (encodedString);
	}

	/**
	 * Encode bytes from the input stream, and write them as text characters to
	 * the output stream. This method will run until it exhausts the input
	 * stream, but does not print the line suffix for a final line that is
	 * shorter than bytesPerLine().
	 */
	public void encodeBuffer(InputStream inStream, OutputStream outStream)
			throws IOException {
		int j;
		int numBytes;
		// One buffer holds exactly one line of input bytes.
		byte[] tmpbuffer = new byte[bytesPerLine()];

		setOutputStream(outStream);

		for (;;) {
			numBytes = readBytes(inStream, tmpbuffer);
			if (numBytes == 0) {
				break;
			}
			encodeLinePrefix(outStream, numBytes);
			// The last atom of a line may be partial. With 3 bytes per atom and a 10-byte chunk,
			// atoms take 3, 3, 3 and then 1 byte.
			for (j = 0; j < numBytes; j += bytesPerAtom()) {
				if ((j + bytesPerAtom()) <= numBytes) {
					encodeAtom(outStream, tmpbuffer, j, bytesPerAtom());
				} else {
					encodeAtom(outStream, tmpbuffer, j, (numBytes) - j);
				}
			}
			// A short chunk means the input ended, so it gets no suffix. When the input length is
			// an exact multiple of bytesPerLine, the last full line gets a suffix and the next
			// read returns 0.
			if (numBytes < bytesPerLine()) {
				break;
			} else {
				encodeLineSuffix(outStream);
			}
		}
		encodeEnd(outStream);
	}

	/**
	 * Sets the output stream.
	 */
	protected void setOutputStream(OutputStream newOStream) {
		// A new PrintStream is built on every encodeBuffer call, so encodeLineSuffix writes to the
		// stream passed most recently.
		printStream = new PrintStream(newOStream);
	}

	/**
	 * This method should do whatever formatting and encoding is necessary for
	 * each atom.
	 * 
	 * @param outStream
	 *            the output stream.
	 * @param tmpBuffer
	 *            the byte array to be encoded
	 * @param start
	 *            the index of the first byte to be encoded
	 * @param numBytes
	 *            How many bytes to encode in this atom
	 */
	protected abstract void encodeAtom(OutputStream outStream, byte[] tmpBuffer,
			int start, int numBytes) throws IOException;

	/**
	 * The number of bytes per line.
	 */
	protected abstract int bytesPerLine();

	/**
	 * This method is called just before encodeAtom to encode the prefix
	 * printable at the beginning of a buffer of (numBytes) bytes.
	 * 
	 * @param aStream
	 *            the output stream.
	 * @param numBytes
	 *            How many bytes to encode in this atom
	 */
	protected void encodeLinePrefix(OutputStream aStream, int numBytes) {
	}

	/**
	 * This method is called after a full buffer of bytesPerLine() bytes has
	 * been processed. It is not called for a final, shorter buffer.
	 * 
	 * @param aStream
	 *            the output stream.
	 */
	protected void encodeLineSuffix(OutputStream aStream) {
		printStream.println();
	}

	/**
	 * This method is called after all the text has been handled to write any
	 * stored data.
	 * 
	 * @param aStream
	 *            the output stream.
	 */
	protected void encodeEnd(OutputStream aStream) {
	}
}
