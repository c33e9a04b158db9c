/*
 * Adapts the JDK's standard Base64 coder to the Encoder interface: each region or string is coded
 * in one piece, and the whole result is written to the stream.
 */
package com.beltatro.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Base64编码解码（标准字母表，以=补齐，不换行）
 * 
 */
public class Base64 implements Encoder {

	/**
	 * Base64编码
	 * 
	 * @param data
	 *            原始字节
	 * @return 编码后的字节
	 */
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	@Override
	public int encode(byte[] in, int inPos, int inAvail, OutputStream out) throws IOException {
		// Only the slice from inPos to inPos+inAvail is coded. The count returned is the number of
		// bytes written, so 4 input bytes give 8.
		byte[] encoded = encode(Arrays.copyOfRange(in, inPos, inPos + inAvail));
		out.write(encoded);
		return encoded.length;
	}

	@Override
	public int decode(byte[] in, int inPos, int inAvail, OutputStream out) throws IOException {
		// The JDK decoder throws IllegalArgumentException on malformed input, so nothing is
		// written to the stream in that case.
		byte[] decoded = java.util.Base64.getDecoder().decode(Arrays.copyOfRange(in, inPos, inPos + inAvail));
		out.write(decoded);
		return decoded.length;
	}

	@Override
	public int decode(String str, OutputStream out) throws IOException {
		byte[] in = str.getBytes("US-ASCII");
		return decode(in, 0, in.length, out);
	}
}
