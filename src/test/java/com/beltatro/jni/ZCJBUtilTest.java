/*
 * JUnit tests of the ZCJBUtil wrapper. Each test starts from init with the right password and the
 * certificate list that follows. The tests expect two certificates in algorithm order: index 0
 * named as RSA and index 1 as SM2. Detail items 18 and 37 must give that name, and item 11 the end
 * date. Signatures must fail on changed text or on the other certificate. Public-key and file
 * encryption must round-trip. Seal data must verify as an algorithm-0 signature of its string.
 */
package com.beltatro.jni;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.beltatro.exception.PKIException;

public class ZCJBUtilTest {
	static final String PASSWORD = "00000000";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	ZCJBUtil zcjb = new ZCJBUtil();
	String[] certs;

	@Before
	public void openDevice() throws Exception {
		assertTrue(zcjb.init(PASSWORD));
		certs = zcjb.getCertificate();
	}

	@Test
	public void initTakesOnlyTheRightPassword() throws Exception {
		// A wrong password must give false, and the right one must still succeed afterwards.
		assertFalse(zcjb.init("12345678"));
		assertTrue(zcjb.init(PASSWORD));
	}

	/**
	 * An AssertionError from the first two lines is not a PKIException, so this test passes only
	 * if they hold and getCertificate then throws after clear.
	 */
	@Test(expected = PKIException.class)
	public void certificatesAreListedUntilCleared() throws Exception {
		assertEquals(2, certs.length);
		assertTrue(zcjb.clear());
		zcjb.getCertificate();
	}

	@Test
	public void certDetailsGiveNamesAndEndDate() throws Exception {
		String[] names = { "Beltatro RSA", "Beltatro SM2" };
		for (int i = 0; i < 2; i++) {
			assertEquals(names[i], zcjb.getCertDetail(certs[i], 18));
			assertEquals(names[i], zcjb.getCertDetail(certs[i], 37));
			assertTrue(zcjb.getCertDetail(certs[i], 11).startsWith("2046-12"));
		}
		try {
			zcjb.getCertDetail(certs[0], 19);
			throw new AssertionError("item 19 is not in the table");
		} catch (PKIException expected) {
		}
	}

	@Test
	public void signaturesVerifyOnlyOverTheirText() throws Exception {
		for (int alg = 0; alg < 2; alg++) {
			for (int contain = 0; contain < 2; contain++) {
				String sign = zcjb.signData(alg, "签名原文", contain);
				assertTrue(zcjb.verifySignData(alg, "签名原文", sign, certs[alg]));
				assertFalse(zcjb.verifySignData(alg, "签名原文.", sign, certs[alg]));
				// 1 - alg picks the other certificate: index 0 gives 1, and 1 gives 0.
				assertFalse(zcjb.verifySignData(alg, "签名原文", sign, certs[1 - alg]));
			}
		}
	}

	@Test
	public void privateKeyDecryptsWhatThePublicKeyEncrypts() throws Exception {
		for (int alg = 0; alg < 2; alg++) {
			assertEquals("加密原文", zcjb.decryptPriKey(alg, zcjb.encryptPubKey(alg, "加密原文", certs[alg])));
		}
	}

	@Test
	public void filesComeBackOnlyWithTheirKey() throws Exception {
		File plain = folder.newFile();
		File encrypted = new File(folder.getRoot(), "enc");
		File decrypted = new File(folder.getRoot(), "dec");
		Files.write(plain.toPath(), "文件内容".getBytes("UTF-8"));
		for (int alg = 0; alg < 2; alg++) {
			String key = zcjb.genRandomKey();
			assertTrue(zcjb.encryptFile(alg, plain.getPath(), encrypted.getPath(), key));
			// Decrypting with another freshly generated key must return false before the right key
			// is tried.
			assertFalse(zcjb.decryptFile(alg, encrypted.getPath(), decrypted.getPath(), zcjb.genRandomKey()));
			assertTrue(zcjb.decryptFile(alg, encrypted.getPath(), decrypted.getPath(), key));
			assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(decrypted.toPath()));
		}
	}

	@Test
	public void sealDataIsASignatureOfTheSealString() throws Exception {
		String sealData = new GuoBanUtil().generateSealData("印章");
		assertTrue(zcjb.verifySignData(0, "印章", sealData, certs[0]));
	}
}
