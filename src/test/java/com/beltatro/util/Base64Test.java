/*
 * Checks the Base64 wrapper against the RFC 4648 vectors, on slices taken from the middle of
 * padded arrays, and on a round trip of GBK-encoded bytes.
 */
package com.beltatro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class Base64Test {

	@Test
	public void encodesTheRfc4648Vectors() {
		String[] plain = { "", "f", "fo", "foo", "foob", "fooba", "foobar" };
		String[] encoded = { "", "Zg==", "Zm8=", "Zm9v", "Zm9vYg==", "Zm9vYmE=", "Zm9vYmFy" };
		for (int i = 0; i < plain.length; i++) {
			assertEquals(encoded[i], new String(Base64.encode(plain[i].getBytes())));
		}
	}

	@Test
	public void regionsAreReadAloneAndCountWhatIsWritten() throws Exception {
		Base64 base64 = new Base64();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes 2 to 5 are "foob". The x's around them must not leak in, and the 8 returned is the
		// length of Zm9vYg==.
		assertEquals(8, base64.encode("xxfoobxx".getBytes(), 2, 4, out));
		assertEquals("Zm9vYg==", out.toString());
		out.reset();
		// Only the four chars Zm9v between the # marks are decoded, giving the 3 bytes of "foo".
		assertEquals(3, base64.decode("##Zm9v##".getBytes(), 2, 4, out));
		assertEquals("foo", out.toString());
		out.reset();
		assertEquals(6, base64.decode("Zm9vYmFy", out));
		assertEquals("foobar", out.toString());
	}

	@Test
	public void gbkBytesOfChineseSurvive() throws Exception {
		byte[] gbk = "盖章后.pdf".getBytes("gbk");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Base64().decode(new String(Base64.encode(gbk)), out);
		assertArrayEquals(gbk, out.toByteArray());
	}
}
