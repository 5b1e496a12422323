/*
 * Plugs one-byte atoms into CharacterEncoder, writing two hex digits per byte with no line suffix.
 */
package com.prilalix.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 把字节编码成小写十六进制字符串，每个字节两个字符，不分行
 */
public class ByteStringEncoder extends CharacterEncoder {

	@Override
	protected int bytesPerAtom() {
		return 1;
	}

	@Override
	protected int bytesPerLine() {
		return 1024;
	}

	@Override
	protected void encodeAtom(OutputStream outStream, byte[] tmpBuffer, int start, int numBytes) throws IOException {
		// High nibble first. The & 0xF undoes sign extension, so byte 0xA5 gives 'a' then '5'.
		outStream.write(Character.forDigit((tmpBuffer[start] >> 4) & 0xF, 16));
		outStream.write(Character.forDigit(tmpBuffer[start] & 0xF, 16));
	}

	@Override
	protected void encodeLineSuffix(OutputStream aStream) {
	}
}
