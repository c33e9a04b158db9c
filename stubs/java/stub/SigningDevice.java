// Stand-in for the vendor's signing device (a USB key holding certificates and private keys behind a
// password) and its native software, PDF sealing included; stubs/native.c hands every native call here.
// The device's contents are stubs/rsa.p12 and stubs/sm2.p12. A failure gives null or false.
package stub;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.*;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.*;
import org.apache.pdfbox.pdmodel.interactive.annotation.*;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.*;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.text.*;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.*;
import org.bouncycastle.asn1.x500.style.*;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.*;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.jcajce.*;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;

public class SigningDevice {
	static final String[] STORES = { "stubs/rsa.p12", "stubs/sm2.p12" };
	static final String[] SIGNERS = { "SHA256withRSA", "SM3withSM2" };
	static final String[] PUBLIC_CIPHERS = { "RSA/ECB/PKCS1Padding", "SM2" };
	static final String[] FILE_CIPHERS = { "AES", "SM4" };
	static final ASN1ObjectIdentifier[] DN_FIELDS = { BCStyle.C, BCStyle.ST, BCStyle.L, BCStyle.O, BCStyle.OU, BCStyle.CN };
	static final SecureRandom RANDOM = new SecureRandom();
	static PrivateKey[] keys;
	static X509CertificateHolder[] certs;

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	public static boolean initPassword(String pwd) {
		keys = null;
		certs = null;
		try {
			PrivateKey[] openKeys = new PrivateKey[STORES.length];
			X509CertificateHolder[] openCerts = new X509CertificateHolder[STORES.length];
			for (int i = 0; i < STORES.length; i++) {
				KeyStore store = KeyStore.getInstance("PKCS12", "BC");
				store.load(new ByteArrayInputStream(Files.readAllBytes(Paths.get(STORES[i]))), pwd.toCharArray());
				String alias = store.aliases().nextElement();
				openKeys[i] = (PrivateKey) store.getKey(alias, pwd.toCharArray());
				openCerts[i] = new X509CertificateHolder(store.getCertificate(alias).getEncoded());
			}
			keys = openKeys;
			certs = openCerts;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean clearPassword() {
		keys = null;
		certs = null;
		return true;
	}

	public static String getCertificate(String pwd) {
		if (certs == null) {
			return null;
		}
		try {
			StringBuilder list = new StringBuilder();
			for (X509CertificateHolder cert : certs) {
				list.append(list.length() == 0 ? "" : "@@@").append(Base64.getEncoder().encodeToString(cert.getEncoded()));
			}
			return list.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getCertDetail(String strCert, int itemNo) {
		try {
			X509CertificateHolder cert = new X509CertificateHolder(Base64.getDecoder().decode(strCert));
			X500Name dn = itemNo > 30 ? cert.getIssuer() : cert.getSubject();
			SubjectPublicKeyInfo key = cert.getSubjectPublicKeyInfo();
			String keyValue = Hex.toHexString(key.getPublicKeyData().getBytes());
			DefaultAlgorithmNameFinder names = new DefaultAlgorithmNameFinder();
			switch (itemNo) {
			case 1:
				return "V" + cert.getVersionNumber();
			case 2:
			case 5:
				return cert.getSerialNumber().toString(16);
			case 3:
				return cert.getSignatureAlgorithm().getAlgorithm().getId();
			case 4:
				return names.getAlgorithmName(cert.getSignatureAlgorithm());
			case 9:
				return date(cert.getNotBefore()) + " - " + date(cert.getNotAfter());
			case 10:
				return date(cert.getNotBefore());
			case 11:
				return date(cert.getNotAfter());
			case 12:
			case 31:
				return dn.toString();
			case 20:
				return names.getAlgorithmName(key.getAlgorithm()) + " " + keyValue;
			case 21:
				return key.getAlgorithm().getAlgorithm().getId();
			case 22:
				return names.getAlgorithmName(key.getAlgorithm());
			case 23:
				return keyValue;
			case 42:
			case 43:
			case 44:
			case 45:
				return extensions(cert, itemNo);
			default:
				int field = itemNo - (itemNo > 30 ? 32 : 13);
				return field >= 0 && field < DN_FIELDS.length ? rdn(dn, DN_FIELDS[field]) : null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static String genRandomKey() {
		return Base64.getEncoder().encodeToString(random(16));
	}

	public static String signData(int signAlgorithm, String strOriginData, int isContainOriginData) {
		try {
			return Base64.getEncoder().encodeToString(sign(signAlgorithm, strOriginData.getBytes(StandardCharsets.UTF_8), isContainOriginData == 1));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean verifySignData(int signAlgorithm, String strOriginData, String strSignData, String strCert) {
		try {
			CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(strOriginData.getBytes(StandardCharsets.UTF_8)), Base64.getDecoder().decode(strSignData));
			X509CertificateHolder cert = new X509CertificateHolder(Base64.getDecoder().decode(strCert));
			return verify(signed, cert);
		} catch (Exception e) {
			return false;
		}
	}

	public static String encryptPubKey(int alg, String strOriginData, String strCert) {
		try {
			Cipher cipher = Cipher.getInstance(PUBLIC_CIPHERS[alg], "BC");
			cipher.init(Cipher.ENCRYPT_MODE, new JcaX509CertificateConverter().setProvider("BC").getCertificate(new X509CertificateHolder(Base64.getDecoder().decode(strCert))));
			return Base64.getEncoder().encodeToString(cipher.doFinal(strOriginData.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	public static String decryptPriKey(int alg, String strEncData) {
		try {
			Cipher cipher = Cipher.getInstance(PUBLIC_CIPHERS[alg], "BC");
			cipher.init(Cipher.DECRYPT_MODE, keys[alg]);
			return new String(cipher.doFinal(Base64.getDecoder().decode(strEncData)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean encryptFile(int alg, String sourceFilePath, String encryptFilePath, String strRandomKey) {
		return cryptFile(true, alg, sourceFilePath, encryptFilePath, strRandomKey);
	}

	public static boolean decryptFile(int alg, String encryptFilePath, String plainTextFilePath, String strRandomKey) {
		return cryptFile(false, alg, encryptFilePath, plainTextFilePath, strRandomKey);
	}

	public static String generateSealData(String sealString) {
		return signData(0, sealString, 1);
	}

	public static boolean sealPdf(String pwd, String pdfFilePath, String keyword, int[] pageNums, int pageNumSize, float dx, float dy, int sealMode) {
		try {
			if (!initPassword(pwd)) {
				return false;
			}
			Path file = Paths.get(new String(Base64.getDecoder().decode(pdfFilePath), "GBK"));
			byte[] pdf = Files.readAllBytes(file);
			List<float[]> seals = new ArrayList<>();
			try (PDDocument doc = Loader.loadPDF(pdf)) {
				List<Integer> pages = new ArrayList<>();
				for (int i = 0; i < pageNumSize; i++) {
					if (pageNums[i] < 1 || pageNums[i] > doc.getNumberOfPages()) {
						return false;
					}
					pages.add(pageNums[i]);
				}
				if (keyword == null || keyword.isEmpty()) {
					for (int page : pages) {
						seals.add(new float[] { page, dx, dy });
					}
				} else {
					for (int page = 1; pageNumSize == 0 && page <= doc.getNumberOfPages(); page++) {
						pages.add(page);
					}
					String word = new String(Base64.getDecoder().decode(keyword), "GBK");
					for (int i = 0; i < pages.size() && seals.isEmpty(); i++) {
						float[] at = find(doc, pages.get(i), word);
						if (at != null) {
							seals.add(new float[] { pages.get(i), at[0], at[1] });
						}
					}
				}
			}
			if (seals.isEmpty()) {
				return false;
			}
			for (float[] seal : seals) {
				pdf = seal(pdf, (int) seal[0], seal[1], seal[2]);
			}
			Files.write(file, pdf);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getSignInfos(String filePath) {
		try {
			byte[] pdf = Files.readAllBytes(Paths.get(filePath));
			StringBuilder list = new StringBuilder();
			try (PDDocument doc = Loader.loadPDF(pdf)) {
				for (PDSignature signature : doc.getSignatureDictionaries()) {
					CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(pdf)), new ByteArrayInputStream(signature.getContents(pdf)));
					SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
					X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
					list.append(list.length() == 0 ? "" : "@@@").append(rdn(cert.getSubject(), BCStyle.CN)).append(',')
							.append(date(signature.getSignDate().getTime())).append(',').append(verify(signed, cert));
				}
			}
			return list.toString();
		} catch (Exception e) {
			return null;
		}
	}

	// Where the word first stands on the page, in PDF points.
	static float[] find(PDDocument doc, int page, String word) throws Exception {
		StringBuilder text = new StringBuilder();
		List<TextPosition> positions = new ArrayList<>();
		PDFTextStripper stripper = new PDFTextStripper() {
			@Override
			protected void writeString(String string, List<TextPosition> textPositions) {
				for (TextPosition position : textPositions) {
					for (char c : position.getUnicode().toCharArray()) {
						text.append(c);
						positions.add(position);
					}
				}
				text.append(' ');
				positions.add(null);
			}
		};
		stripper.setStartPage(page);
		stripper.setEndPage(page);
		stripper.getText(doc);
		int index = text.indexOf(word);
		return index < 0 ? null : new float[] { positions.get(index).getTextMatrix().getTranslateX(), positions.get(index).getTextMatrix().getTranslateY() };
	}

	// Signs the PDF with the RSA key (detached PKCS#7), its seal a red circle with the signer's CN
	// centred at (x, y) on the page, and saves it incrementally.
	static byte[] seal(byte[] pdf, int page, float x, float y) throws Exception {
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			String name = rdn(certs[0].getSubject(), BCStyle.CN);
			PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			signature.setName(name);
			signature.setSignDate(Calendar.getInstance());
			SignatureOptions options = new SignatureOptions();
			options.setPage(page - 1);
			doc.addSignature(signature, content -> {
				try {
					return sign(0, IOUtils.toByteArray(content), false);
				} catch (Exception e) {
					throw new IOException(e);
				}
			}, options);
			List<PDSignatureField> fields = doc.getSignatureFields();
			PDAnnotationWidget widget = fields.get(fields.size() - 1).getWidgets().get(0);
			float r = 40, k = 0.552f * r;
			widget.setRectangle(new PDRectangle(x - r, y - r, 2 * r, 2 * r));
			PDAppearanceStream appearance = new PDAppearanceStream(doc);
			appearance.setBBox(new PDRectangle(2 * r, 2 * r));
			appearance.setResources(new PDResources());
			try (PDPageContentStream stream = new PDPageContentStream(doc, appearance)) {
				stream.setStrokingColor(1f, 0f, 0f);
				stream.setNonStrokingColor(1f, 0f, 0f);
				stream.setLineWidth(2);
				stream.moveTo(2 * r, r);
				stream.curveTo(2 * r, r + k, r + k, 2 * r, r, 2 * r);
				stream.curveTo(r - k, 2 * r, 0, r + k, 0, r);
				stream.curveTo(0, r - k, r - k, 0, r, 0);
				stream.curveTo(r + k, 0, 2 * r, r - k, 2 * r, r);
				stream.stroke();
				PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
				stream.beginText();
				stream.setFont(font, 8);
				stream.newLineAtOffset(r - font.getStringWidth(name) / 250, r - 3);
				stream.showText(name);
				stream.endText();
			}
			widget.setAppearance(new PDAppearanceDictionary());
			widget.getAppearance().setNormalAppearance(appearance);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.saveIncremental(out);
			return out.toByteArray();
		}
	}

	// AES or SM4 in GCM, so that a wrong key is always found out; the 12-byte IV leads the encrypted file.
	static boolean cryptFile(boolean encrypt, int alg, String source, String target, String key) {
		try {
			byte[] in = Files.readAllBytes(Paths.get(source));
			byte[] iv = encrypt ? random(12) : Arrays.copyOf(in, 12);
			Cipher cipher = Cipher.getInstance(FILE_CIPHERS[alg] + "/GCM/NoPadding", "BC");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), FILE_CIPHERS[alg]), new GCMParameterSpec(128, iv));
			Files.write(Paths.get(target), encrypt ? Arrays.concatenate(iv, cipher.doFinal(in)) : cipher.doFinal(in, 12, in.length - 12));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// PKCS#7 SignedData over data, made with the open store's key of the algorithm.
	static byte[] sign(int alg, byte[] data, boolean attach) throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
				.build(new JcaContentSignerBuilder(SIGNERS[alg]).setProvider("BC").build(keys[alg]), certs[alg]));
		generator.addCertificate(certs[alg]);
		return generator.generate(new CMSProcessableByteArray(data), attach).getEncoded();
	}

	static boolean verify(CMSSignedData signed, X509CertificateHolder cert) {
		try {
			SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
			return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert));
		} catch (Exception e) {
			return false;
		}
	}

	static String extensions(X509CertificateHolder cert, int itemNo) throws Exception {
		StringBuilder list = new StringBuilder();
		for (Object extension : cert.getExtensionOIDs()) {
			ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) extension;
			String name = oid.getId();
			for (java.lang.reflect.Field constant : Extension.class.getFields()) {
				name = oid.equals(constant.get(null)) ? constant.getName() : name;
			}
			String[] item = { name, oid.getId(), Hex.toHexString(cert.getExtension(oid).getExtnValue().getOctets()) };
			list.append(list.length() == 0 ? "" : ";").append(itemNo == 42 ? String.join(",", item) : item[itemNo - 43]);
		}
		return list.toString();
	}

	static String rdn(X500Name dn, ASN1ObjectIdentifier type) {
		RDN[] rdns = dn.getRDNs(type);
		return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}

	static String date(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	static byte[] random(int size) {
		byte[] bytes = new byte[size];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}
