// Stand-in for the vendor's signing device (a USB key holding certificates and private keys behind a
// password) and its native software; stubs/native.c hands every native call of the library here.
// The device's contents are stubs/rsa.p12 and stubs/sm2.p12. A failure gives null or false.
package stub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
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
			SubjectPublicKeyInfo key = cert.getSubjectPublicKeyInfo();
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
				return cert.getSubject().toString();
			case 20:
				return names.getAlgorithmName(key.getAlgorithm()) + " " + Hex.toHexString(key.getPublicKeyData().getBytes());
			case 21:
				return key.getAlgorithm().getAlgorithm().getId();
			case 22:
				return names.getAlgorithmName(key.getAlgorithm());
			case 23:
				return Hex.toHexString(key.getPublicKeyData().getBytes());
			case 31:
				return cert.getIssuer().toString();
			case 42:
			case 43:
			case 44:
			case 45:
				return extensions(cert, itemNo);
			default:
				if (itemNo >= 13 && itemNo <= 18) {
					return field(cert.getSubject(), DN_FIELDS[itemNo - 13]);
				}
				return itemNo >= 32 && itemNo <= 37 ? field(cert.getIssuer(), DN_FIELDS[itemNo - 32]) : null;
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

	static String field(X500Name dn, ASN1ObjectIdentifier type) {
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
