/*
 * JUnit tests of ZCJBUtil.sealPdf against a fresh two-page PDF written to a temporary folder
 * before each test. Seals placed by keyword and by page must both be listed and verify. Bad
 * arguments must throw PKIException. Seals that cannot be placed must leave the file byte-for-byte
 * unchanged. Editing a signed byte must turn the result to false. JniUtil.GetSignInfos reads the
 * results: one entry per signature, joined by "@@@", each ending in the verification flag.
 */
package com.beltatro.jni;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.beltatro.exception.PKIException;

public class PdfSealTest {
	static final String PASSWORD = "00000000";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	ZCJBUtil zcjb = new ZCJBUtil();
	String path;

	// Two pages, each with the line "Contract page N", content left uncompressed.
	@Before
	public void writePdf() throws Exception {
		// The folder and file names are not ASCII, so every seal call in these tests passes a
		// non-ASCII path.
		path = new File(folder.newFolder("印章测试"), "合同.pdf").getPath();
		try (PDDocument doc = new PDDocument()) {
			for (int i = 1; i <= 2; i++) {
				PDPage page = new PDPage();
				doc.addPage(page);
				// Compression is off (the last argument is false), so the page text stays as plain
				// bytes in the file; aChangedByteFailsTheSignature relies on this to find it.
				try (PDPageContentStream stream = new PDPageContentStream(doc, page, AppendMode.OVERWRITE, false)) {
					stream.beginText();
					stream.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
					stream.newLineAtOffset(100, 700);
					stream.showText("Contract page " + i);
					stream.endText();
				}
			}
			doc.save(path);
		}
	}

	@Test
	public void sealNeedsPasswordAndKeywordOrPages() throws Exception {
		try {
			zcjb.sealPdf("", path, "Contract", null, 0, 0);
			fail("empty password");
		} catch (PKIException expected) {
		}
		try {
			zcjb.sealPdf(PASSWORD, path, null, new int[0], 0, 0);
			fail("neither keyword nor pages");
		} catch (PKIException expected) {
		}
	}

	@Test
	public void sealsByKeywordAndByPageBothVerify() throws Exception {
		assertTrue(zcjb.sealPdf(PASSWORD, path, "page 2", null, 0, 0));
		// This second seal goes onto an already sealed file, so the list must then hold two
		// entries.
		assertTrue(zcjb.sealPdf(PASSWORD, path, null, new int[] { 1 }, 300, 400));
		String[] infos = new JniUtil().GetSignInfos(path).split("@@@");
		assertEquals(2, infos.length);
		for (String info : infos) {
			assertTrue(info, info.startsWith("Beltatro RSA,") && info.endsWith(",true"));
		}
	}

	@Test
	public void failedSealsLeaveTheFileAsItWas() throws Exception {
		byte[] before = Files.readAllBytes(new File(path).toPath());
		assertFalse(zcjb.sealPdf(PASSWORD, path, "Invoice", null, 0, 0));
		// Page 3 does not exist in the two-page file, and 12345678 is not the password.
		assertFalse(zcjb.sealPdf(PASSWORD, path, null, new int[] { 3 }, 300, 400));
		assertFalse(zcjb.sealPdf("12345678", path, "Contract", null, 0, 0));
		assertArrayEquals(before, Files.readAllBytes(new File(path).toPath()));
		// An unsigned file must give an empty string rather than null.
		assertEquals("", new JniUtil().GetSignInfos(path));
	}

	@Test
	public void aChangedByteFailsTheSignature() throws Exception {
		assertTrue(zcjb.sealPdf(PASSWORD, path, "Contract", null, 0, 0));
		byte[] pdf = Files.readAllBytes(new File(path).toPath());
		// ISO-8859-1 maps each byte to exactly one char, so the string index equals the byte
		// offset in the file.
		int at = new String(pdf, "ISO-8859-1").indexOf("Contract page 1");
		pdf[at] = 'K';
		Files.write(new File(path).toPath(), pdf);
		assertTrue(new JniUtil().GetSignInfos(path).endsWith(",false"));
	}
}
